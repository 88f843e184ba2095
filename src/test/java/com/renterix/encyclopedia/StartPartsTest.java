/*
 * Tests the loading dots, the main screen's page hint and an empty SlideView. The loading test
 * checks that the number of lit dots grows with the percent given and never drops. The hint test
 * checks that exactly one dot shows the pressed bitmap, that it follows page swipes, and that
 * out-of-range indexes are ignored.
 */
package com.renterix.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class StartPartsTest {

	/**
	 * Renders the dots as a string, * for selected and . for not, for example "***." when the
	 * first three are lit.
	 */
	private static String litDots(Loading loading) {
		StringBuilder lit = new StringBuilder();
		for (int i = 0; i < loading.pointsView.length; i++)
			lit.append(loading.pointsView[i].isSelected() ? '*' : '.');
		return lit.toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real scaling, which keeps a bitmap that is already the size asked
	public void loadingLightsDotsByPercentAndNeverUnlightsOne() {
		Loading loading = new Loading(RuntimeEnvironment.getApplication());
		assertFalse(loading.normalPointBitmap.isRecycled() || loading.pressPointBitmap.isRecycled());
		loading.setPressPointByPercent(0);
		// idle(0) runs the update that the setter posted to the main looper, so the check sees it.
		Device.idle(0);
		// Percent 0 already lights the first dot.
		assertEquals("*...", litDots(loading));
		loading.setPressPointByPercent(5);
		Device.idle(0);
		assertEquals("***.", litDots(loading));
		// Going back to 0 leaves three dots lit.
		loading.setPressPointByPercent(0);
		Device.idle(0);
		assertEquals("***.", litDots(loading));
		loading.setPressPointByPercent(10);
		Device.idle(0);
		assertEquals("****", litDots(loading));

		Loading past = new Loading(RuntimeEnvironment.getApplication());
		// On a fresh instance, a percent past the last step lights all four dots at once.
		past.setPressPointByPercent(25);
		Device.idle(0);
		assertEquals("****", litDots(past));
	}

	/**
	 * Finds the pressed dot by bitmap identity with defaultPressBitmap; the inner assertion fails
	 * if a second dot matches, and -1 means no dot is pressed.
	 */
	private static int pressedHint(PointHint hint) {
		int pressed = -1;
		for (int i = 0; i < hint.hintViews.length; i++) {
			Bitmap shown = ((BitmapDrawable) hint.hintViews[i].getDrawable()).getBitmap();
			if (shown == hint.defaultPressBitmap) {
				assertEquals("one dot pressed", -1, pressed);
				pressed = i;
			}
		}
		return pressed;
	}

	@Test
	public void mainScreenDotFollowsTheSlideAndIgnoresOutOfRange() {
		MainActivity main = Device.startMain();
		PointHint hint = main.slideView.hintView;
		View last = hint.hintViews[hint.hintViews.length - 1];
		// The reported content width must span from the first dot's left edge to the last dot's
		// right edge minus its right padding.
		assertEquals(last.getRight() - last.getPaddingRight() - hint.hintViews[0].getLeft(), hint.getContentWidth());
		assertEquals(0, pressedHint(hint));
		Device.swipe(main, 400, 80, 300);
		assertEquals(1, pressedHint(hint));
		Device.swipe(main, 400, 80, 300);
		// A second left swipe from the last page keeps the last dot pressed.
		assertEquals("no page past the last", 1, pressedHint(hint));
		Device.swipe(main, 80, 400, 300);
		assertEquals(0, pressedHint(hint));

		// Both an index past the last dot and -1 are expected to be ignored, leaving dot 0
		// pressed.
		hint.setPressIndex(2);
		hint.setPressIndex(-1);
		assertEquals(0, pressedHint(hint));
	}

	@Test
	public void aSlideViewWithNoPagesStaysAtTheStartAndTakesNoTouch() {
		// Given an adapter with no items, the view must report position 0 and return false for a
		// touch down, so it does not take the touch.
		SlideView empty = new SlideView(RuntimeEnvironment.getApplication(),
				new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0));
		assertEquals(0, empty.getCurPos());
		assertFalse(empty.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}
}
