/*
 * Follows a launcher start through the splash, the level screen and the first board, building each
 * next activity from the Intent the previous one started. Login asks for MyService and broadcasts
 * the LOGIN sound. After three seconds it hands over to TranslateInfo, which fades and opens a
 * level-1 board with 12 cards.
 */
package com.cn.teldavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The app's start, as the launcher starts it: splash, level screen, level-1 board. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsSplashThenLevelOneBoard() {
		// The static level must be 1 here, so the level screen with no LEVENUM shows level one.
		Sounds.install();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// Robolectric records startService calls without running them, so the service is created
		// here to receive the sound broadcast.
		Robolectric.buildService(MyService.class).create();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, Login.class);
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();

		assertEquals(MyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		Intent sound = shadowApp.getBroadcastIntents().get(0);
		assertEquals(MyService.mPlayAction, sound.getAction());
		// The first broadcast carries Login.LOGIN, which the service plays as R.raw.star.
		assertEquals(Login.LOGIN, sound.getIntExtra(Login.KEY, -1));
		assertEquals(R.raw.star, Sounds.last());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(login.isFinishing());
		// The splash starts TranslateInfo without LEVENUM, so it takes the start-the-board route.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TranslateInfo.class.getName(), next.getComponent().getClassName());

		TranslateInfo info = Robolectric.buildActivity(TranslateInfo.class, next).setup().get();
		// The fade ends within three seconds, after which the level screen finishes and starts
		// MemoryCards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(info.isFinishing());
		Intent board = shadowOf(info).getNextStartedActivity();
		assertEquals(MemoryCards.class.getName(), board.getComponent().getClassName());

		MemoryCards cards = Robolectric.buildActivity(MemoryCards.class, board).setup().get();
		FrameLayout content = (FrameLayout) ((ViewGroup) cards.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(12, ((ViewGroup) content.getChildAt(0)).getChildCount());
		TextView time = (TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
		// The board shows 59 seconds, as for level 1 in MemoryCardsTest.
		assertEquals("59", time.getText().toString());
	}
}
