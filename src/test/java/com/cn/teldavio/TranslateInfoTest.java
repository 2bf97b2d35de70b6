/*
 * Runs TranslateInfo as the "下一关" button does, with LEVENUM set to 2. It checks the label, the
 * next-level sound request, and that the level returns as a result instead of starting a board.
 */
package com.cn.teldavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level screen's next-level route, as the "下一关" button starts it. */
@RunWith(RobolectricTestRunner.class)
public class TranslateInfoTest {

	@Test
	public void nextLevelAsksForItsSoundAndReturnsTheLevel() {
		// A LEVENUM extra is what selects the next-level route.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateInfo.class).putExtra("LEVENUM", 2);
		TranslateInfo info = Robolectric.buildActivity(TranslateInfo.class, intent).setup().get();
		TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("第2关", text.getText().toString());
		Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(MyService.mPlayAction, sound.getAction());
		// Key 1 is TranslateInfo.NEXTLEVEMUSIC, the sound the service plays for a new level.
		assertEquals(1, sound.getIntExtra(Login.KEY, -1));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The returned "NEXTLEVE" equals the LEVENUM passed in.
		assertEquals(2, shadowOf(info).getResultIntent().getExtras().getInt("NEXTLEVE"));
		// On this route the caller builds the next board, so no activity is started here.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
