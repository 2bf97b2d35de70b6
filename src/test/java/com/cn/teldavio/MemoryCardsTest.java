/*
 * Robolectric tests that play MemoryCards boards and check timers, sounds, dialogs and level
 * changes, with a real MyService created so sound broadcasts reach a player. Before each test,
 * Sounds.install resets the game's statics and records every player. Helpers find views by
 * position: child 0 of the content is the card grid, and child 1 is the bar, whose child 1 shows
 * the time left, child 3 the flip count and child 4 the score. Time moves only when the paused
 * main looper is idled, which drives timers, animations and delayed dialogs.
 */
package com.cn.teldavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The card game's play, driven through MemoryCards, TranslateInfo, Login and a running MyService. */
@RunWith(RobolectricTestRunner.class)
public class MemoryCardsTest {

	/**
	 * This is kept so a test can destroy the service and check that its last player is released.
	 */
	private ServiceController<MyService> service;

	@Before
	public void startService() {
		// Statics are reset and player creation is hooked before the service exists, so no state
		// or player from an earlier test leaks in.
		Sounds.install();
		service = Robolectric.buildService(MyService.class).create();
	}

	private static MemoryCards board(Intent intent) {
		// setup runs create, start and resume, so the board is built and laid out before the test
		// touches it.
		return Robolectric.buildActivity(MemoryCards.class, intent).setup().get();
	}

	/**
	 * The level travels as the Intent action string. Null gives the level-1 board.
	 */
	private static MemoryCards board(String leve) {
		return board(new Intent(RuntimeEnvironment.getApplication(), MemoryCards.class).setAction(leve));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ViewGroup content(MemoryCards m) {
		return (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<ImageView> cards(MemoryCards m) {
		ViewGroup grid = (ViewGroup) content(m).getChildAt(0);
		List<ImageView> list = new ArrayList<>();
		// The grid holds only card ImageViews, in layout order.
		for (int i = 0; i < grid.getChildCount(); i++) list.add((ImageView) grid.getChildAt(i));
		return list;
	}

	private static View bar(MemoryCards m, int i) {
		// Bar indexes as used below: 1 is the seconds left, 2 is a view that animates on each tap,
		// 3 is the flip count and 4 is the score.
		return ((ViewGroup) content(m).getChildAt(1)).getChildAt(i);
	}

	private static String text(MemoryCards m, int i) {
		return ((TextView) bar(m, i)).getText().toString();
	}

	private static int face(View card) {
		// This is the card's face resource, read by reflection whether the card is face up or
		// down.
		return ReflectionHelpers.callInstanceMethod(card, "getImgResId");
	}

	private static int shown(ImageView card) {
		// This is the drawable now on screen: the face resource when open, the back resource when
		// covered.
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	/** The other card with the same face. */
	private static ImageView twin(MemoryCards m, ImageView card) {
		// The search relies on each face appearing exactly twice, which the board-building test
		// checks.
		for (ImageView c : cards(m))
			if (c != card && face(c) == face(card)) return c;
		throw new AssertionError("no twin");
	}

	/** Opens every pair in turn, as a player who knows the board would. */
	private static void clearBoard(MemoryCards m) {
		for (ImageView c : cards(m)) {
			// Skips cards already opened as the twin of an earlier card in the loop, since tapping
			// an open card does nothing.
			if (shown(c) == face(c)) continue;
			c.performClick();
			twin(m, c).performClick();
			// 500 ms lets the opened pair settle before the next pair is tapped.
			idle(500);
		}
	}

	/** Presses one of the dialog's buttons and returns its label. */
	private static String press(AlertDialog d, int which) {
		Button button = d.getButton(which);
		button.performClick();
		// Idling runs the work the click posted, such as the dialog's handler and any broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		return button.getText().toString();
	}

	private static AlertDialog dialog() {
		// This can be null when no dialog has been shown yet, which the time-out test relies on.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static String label(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void tappingCardsOpensPairsAndCoversMismatches() {
		MemoryCards m = board((String) null);
		List<ImageView> cards = cards(m);
		ImageView first = cards.get(0);
		first.performClick();
		assertEquals("翻开的墙砖数:1", text(m, 3));
		// Each tap restarts the animation on bar view 2.
		assertNotNull(bar(m, 2).getAnimation());
		idle(500);
		assertEquals(R.raw.click, Sounds.last());
		assertEquals(face(first), shown(first));

		// Tapping a card that is already open adds no flip, so the count stays 1.
		first.performClick();
		assertEquals("翻开的墙砖数:1", text(m, 3));

		ImageView second = twin(m, first);
		second.performClick();
		idle(1000);
		// One matched pair adds 100 to the score.
		assertEquals("累计得分:100.0", text(m, 4));
		assertEquals(face(second), shown(second));
		assertEquals(face(first), shown(first));

		// third is any other card, and other is one with a different face, so this pair is a
		// mismatch.
		ImageView third = null, other = null;
		for (ImageView c : cards)
			if (c != first && c != second) {
				if (third == null) third = c;
				else if (face(c) != face(third)) { other = c; break; }
			}
		third.performClick();
		idle(500);
		other.performClick();
		assertNotNull(other.getAnimation());
		ImageView next = null;
		for (ImageView c : cards)
			if (face(c) != face(first) && face(c) != face(third) && face(c) != face(other)) { next = c; break; }
		next.performClick();
		idle(1000);
		// Counts by tap: first 1, second 2, third 3, other 4, next 5. After 1000 ms the mismatch
		// is covered again, but next stays open as the newest card.
		assertEquals("翻开的墙砖数:5", text(m, 3));
		assertEquals("累计得分:100.0", text(m, 4));
		assertEquals(R.drawable.imageback, shown(third));
		assertEquals(R.drawable.imageback, shown(other));
		assertEquals(face(first), shown(first));
		assertEquals(face(next), shown(next));
		twin(m, next).performClick();
		assertEquals("累计得分:200.0", text(m, 4));
		third.performClick();
		// Reopening a covered card counts again, giving twin(next) 6 and third 7.
		assertEquals("翻开的墙砖数:7", text(m, 3));
	}

	@Test
	public void eachLevelBuildsItsBoardAndAnyOtherBuildsLevelOne() {
		// Each row gives rows, columns and the time plus one for levels 1 to 7. Level 7 repeats
		// level 1 because any other level builds level one.
		int[][] table = {{3, 4, 60}, {6, 2, 55}, {4, 4, 100}, {4, 4, 110}, {5, 4, 160}, {4, 5, 150}, {3, 4, 60}};
		List<Integer> faces1 = Arrays.asList(R.drawable.image1, R.drawable.image2, R.drawable.image3,
				R.drawable.image4, R.drawable.image5, R.drawable.image6, R.drawable.image7, R.drawable.image8);
		List<Integer> faces2 = Arrays.asList(R.drawable.image1_nextleve, R.drawable.image2_nextleve,
				R.drawable.image3_nextleve, R.drawable.image4_nextleve, R.drawable.image5_nextleve,
				R.drawable.image6_nextleve, R.drawable.image7_nextleve, R.drawable.image8_nextleve,
				R.drawable.image9_nextleve, R.drawable.image10_nextleve);
		for (int leve = 1; leve <= 7; leve++) {
			MemoryCards m = board(String.valueOf(leve));
			int rows = table[leve - 1][0], columns = table[leve - 1][1];
			// Levels 1–3 and 7 use imageback with the image1… faces. Levels 4–6 use imageback2
			// with the _nextleve faces.
			boolean early = leve <= 3 || leve == 7;
			assertEquals(leve == 7 ? 1 : leve, MemoryCards.leveNum);
			// The time shows one less than the third column, e.g. "59" for level 1 and "54" for
			// level 2.
			assertEquals(String.valueOf(table[leve - 1][2] - 1), text(m, 1));
			Set<Integer> xs = new HashSet<>(), ys = new HashSet<>();
			Map<Integer, Integer> pairs = new HashMap<>();
			int left = Integer.MAX_VALUE;
			for (ImageView c : cards(m)) {
				AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) c.getLayoutParams();
				xs.add(p.x);
				ys.add(p.y);
				left = Math.min(left, p.x);
				pairs.merge(face(c), 1, Integer::sum);
				assertEquals(early ? R.drawable.imageback : R.drawable.imageback2, shown(c));
			}
			assertEquals(rows * columns, cards(m).size());
			assertEquals(rows, ys.size());
			assertEquals(columns, xs.size());
			// Only the first half-the-card-count faces are used. For example, 3×4 has 12 cards, so
			// it uses image1 to image6.
			assertEquals(new HashSet<>((early ? faces1 : faces2).subList(0, rows * columns / 2)), pairs.keySet());
			// Every used face appears exactly twice.
			assertEquals(Set.of(2), new HashSet<>(pairs.values()));
			int width = m.getWindowManager().getDefaultDisplay().getWidth();
			// The grid is centred with 70 px per column. For example, on a 320-wide display with 4
			// columns, left would be (320−280)/2 = 20.
			assertEquals(width - columns * 70, 2 * left, 1);
		}
	}

	@Test
	public void clearingALevelGoesThroughTheLevelScreenToTheNextBoard() {
		MemoryCards m = board((String) null);
		clearBoard(m);
		assertEquals(R.raw.win, Sounds.last());
		AlertDialog d = dialog();
		// Level 1 has 6 pairs at 100 each, so the winning message ends with 600.0.
		assertEquals(label(R.string.dialog_msgs_win) + 600.0, message(d));
		String time = text(m, 1);
		// The time shown stays the same after five seconds, so winning stops the countdown.
		idle(5000);
		assertEquals(time, text(m, 1));

		assertEquals("下一关", press(d, DialogInterface.BUTTON_POSITIVE));
		ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(2, request.intent.getIntExtra("LEVENUM", 0));
		// A cancelled result shows the error toast and leaves the board open.
		shadowOf(m).receiveResult(request.intent, MemoryCards.RESULT_CANCELED, null);
		assertEquals("出错啦！", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());

		TranslateInfo info = Robolectric.buildActivity(TranslateInfo.class, request.intent).setup().get();
		// 3000 ms lets the fade end, so TranslateInfo sets its result and finishes.
		idle(3000);
		// Feeding that result back finishes the board and starts level 2.
		shadowOf(m).receiveResult(request.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(m.isFinishing());
		MemoryCards level2 = board(shadowOf(m).getNextStartedActivity());
		assertEquals(2, MemoryCards.leveNum);
		assertEquals(12, cards(level2).size());
		assertEquals("54", text(level2, 1));
	}

	@Test
	public void timeOutOffersARestartOfTheSameLevel() {
		MemoryCards m = board("2");
		int before = Integer.parseInt(text(m, 1));
		idle(1000);
		assertEquals(String.valueOf(before - 1), text(m, 1));
		// The loop is bounded at 60 ticks, so a stalled timer fails the assertions instead of
		// looping forever.
		for (int i = 0; i < 60 && !text(m, 1).equals("0"); i++) idle(1000);
		// At "0" there is no dialog yet. The failure sound and dialog come one tick later.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(1000);
		assertEquals(R.raw.fail, Sounds.last());
		AlertDialog d = dialog();
		assertEquals(label(R.string.dialog_msgs_over) + 0.0, message(d));

		assertEquals(label(R.string.dialog_bu_ok), press(d, DialogInterface.BUTTON_POSITIVE));
		assertTrue(m.isFinishing());
		// The restart carries no LEVENUM, so TranslateInfo shows and starts the level still held
		// in MemoryCards.leveNum.
		Intent next = shadowOf(m).getNextStartedActivity();
		assertFalse(next.hasExtra("LEVENUM"));
		TranslateInfo info = Robolectric.buildActivity(TranslateInfo.class, next).setup().get();
		idle(3000);
		MemoryCards again = board(shadowOf(info).getNextStartedActivity());
		assertEquals(2, MemoryCards.leveNum);
		assertEquals("54", text(again, 1));
	}

	@Test
	public void clearingTheLastLevelPlaysTheFinalTrackAndStopsTheService() {
		// Level 6 is 5×4, which gives 10 pairs and 1000 points, so this ends at 4800 – the total
		// MyServiceTest shows is needed for the final track.
		MemoryCards.score = 3800;
		MemoryCards m = board("6");
		clearBoard(m);
		AlertDialog d = dialog();
		assertEquals(label(R.string.finshall), message(d));
		// The final track starts one second later, and afterwards the score and level are back to
		// 0 and 1.
		idle(1000);
		assertEquals(R.raw.tellyouwithslight, Sounds.last());
		assertEquals(0.0, MemoryCards.score, 0);
		assertEquals(1, MemoryCards.leveNum);

		assertEquals(label(R.string.dialog_bu_finash), press(d, DialogInterface.BUTTON_POSITIVE));
		assertTrue(m.isFinishing());
		// Login, started from the finish button, finishes on create and stops MyService.
		Login login = Robolectric.buildActivity(Login.class, shadowOf(m).getNextStartedActivity()).create().get();
		assertTrue(login.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		// Destroying the service leaves its last player in the END state.
		assertEquals(ShadowMediaPlayer.State.END, Sounds.players.get(Sounds.players.size() - 1).getState());
	}

	@Test
	public void quitButtonStopsTheGameAndBackKeyEndsTheBoard() {
		MemoryCards m = board((String) null);
		// 62000 ms passes level 1's 60 seconds, so the game-over dialog is showing.
		idle(62000);
		assertEquals(label(R.string.dialog_bu_cancle), press(dialog(), DialogInterface.BUTTON_NEGATIVE));
		assertTrue(m.isFinishing());
		Intent stop = shadowOf(m).getNextStartedActivity();
		assertEquals(Login.class.getName(), stop.getComponent().getClassName());
		// The quit route sends this action to Login, which stops the service.
		assertEquals("YOUSHOULEDSTOPSERVICE!", stop.getAction());

		MemoryCards left = board((String) null);
		left.onBackPressed();
		assertTrue(left.isFinishing());
		int sounds = Sounds.players.size();
		idle(62000);
		// No new player appears after the board is closed with Back, so its timer no longer fires
		// sounds.
		assertEquals(sounds, Sounds.players.size());
	}
}
