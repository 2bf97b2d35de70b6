package com.cn.teldavio;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Puts the game's statics back as at a new start, gives every sound a short length under
 * Robolectric and records the players that MyService makes.
 */
class Sounds {
	static final List<ShadowMediaPlayer> players = new ArrayList<>();

	/**
	 * Runs before each test because the game's statics survive from one test to the next.
	 */
	static void install() {
		players.clear();
		MemoryCards.score = 0;
		MemoryCards.leveNum = 1;
		MemoryCards.saveCardFirst = null;
		// Every sound reports a 100 ms length, so playback completes within a short idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The raw resource of the last sound made, once it has been started; else 0. */
	static int last() {
		if (players.isEmpty()) return 0;
		ShadowMediaPlayer p = players.get(players.size() - 1);
		ShadowMediaPlayer.State state = p.getState();
		// A player only created or prepared counts as no sound.
		return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
				? p.getSourceResId() : 0;
	}
}
