/*
 * Checks that the main screen shows one case name per page and that clicking a page opens
 * WordActivity on that case's folder at item 0. It also checks that a left swipe moves to the
 * fruit page and that the second child of the slide view's parent opens SettingActivity.
 */
package com.renterix.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renterix.encyclopedia.setting.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class MainActivityTest {

	@Test
	public void showsBothBundledCasesAndOpensThem() {
		MainActivity main = Device.startMain();
		// Only the current page's case name is visible in the gallery.
		assertEquals("[动物]", Device.texts(main.slideView.mGallery).toString());

		main.slideView.mGallery.getChildAt(0).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("animal/", opened.getStringExtra("resAbsoluteFolderPath"));
		assertEquals(0, opened.getIntExtra("itemSelectedIndex", -1));

		// A swipe from x 400 to x 80 moves to the next page.
		Device.swipe(main, 400, 80, 300);
		assertEquals("[水果]", Device.texts(main.slideView.mGallery).toString());
		assertEquals(1, main.slideView.getCurPos());
		main.slideView.mGallery.getChildAt(0).performClick();
		assertEquals("fruit/", shadowOf(main).getNextStartedActivity().getStringExtra("resAbsoluteFolderPath"));

		// The settings button is found by position, as child 1 of the slide view's parent, so
		// reordering that layout's children changes what this clicks.
		android.view.ViewGroup screen = (android.view.ViewGroup) main.slideView.getParent();
		screen.getChildAt(1).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
