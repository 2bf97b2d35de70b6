/*
 * Tests MyService by broadcasting Login's shared intent with a DATAKEY and reading which raw sound
 * the newest player holds. Keys 0 to 4 each map to one sound, and each new sound releases the
 * previous player. The final track needs both level 6 and the full score, and neither check here
 * resets the statics. Once the service is destroyed, a broadcast makes no player.
 */
package com.cn.teldavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music service: one sound a DATAKEY, and the final track only after the last level. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	private ServiceController<MyService> service;

	@Before
	public void startService() {
		Sounds.install();
		service = Robolectric.buildService(MyService.class).create();
	}

	/**
	 * This mirrors the way TranslateInfo sends its sound. Idling delivers the broadcast to the
	 * service's receiver.
	 */
	private static void send(int key) {
		Login.bun.clear();
		Login.bun.putInt(Login.KEY, key);
		Login.sendIntent.replaceExtras(Login.bun);
		RuntimeEnvironment.getApplication().sendBroadcast(Login.sendIntent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachKeyPlaysItsSoundAndReleasesThePrevious() {
		// The index is the key, e.g. key 1 plays R.raw.nextleve and key 2 plays R.raw.click.
		int[] sounds = {R.raw.star, R.raw.nextleve, R.raw.click, R.raw.win, R.raw.fail};
		for (int key = 0; key < sounds.length; key++) {
			send(key);
			assertEquals(sounds[key], Sounds.last());
		}
		assertEquals(sounds.length, Sounds.players.size());
		// Five sounds give five players, and the first has reached END because it was released
		// when the second played.
		assertEquals(ShadowMediaPlayer.State.END, Sounds.players.get(0).getState());
	}

	@Test
	public void finalTrackNeedsFullScoreOnLevelSix() {
		// The score is full but the level is 5, so only the win sound plays.
		MemoryCards.score = 4800;
		MemoryCards.leveNum = 5;
		send(MemoryCards.WINMUSIC);
		// One second covers the delay after which the final track would start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.raw.win, Sounds.last());
		MemoryCards.score = 4700;
		MemoryCards.leveNum = 6;
		send(MemoryCards.WINMUSIC);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.raw.win, Sounds.last());
		// The statics are kept, because only the final-track path resets them.
		assertEquals(4700, MemoryCards.score, 0);
		assertEquals(6, MemoryCards.leveNum);
	}

	@Test
	public void destroyedBeforeAnySoundStopsListening() {
		service.destroy();
		send(MemoryCards.CLICKIMAGEMUSIC);
		// No player is created, so the destroyed service no longer receives the broadcast.
		assertTrue(Sounds.players.isEmpty());
	}
}
