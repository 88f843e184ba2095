package com.renterix.encyclopedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (SD card mounted, 480x854 screen), waits for the loading, saves
 * the main screen to target/main-screen.png and prints the cases it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		MainActivity main = Device.startMain();
		// The screenshot has real pixels only because the class runs in NATIVE graphics mode.
		Device.screenshot(main, "target/main-screen.png");
		System.out.println("Main screen saved to target/main-screen.png");
		// This prints one line per case page, then swipes to the next. A swipe on the last page
		// stays there.
		for (int page = 0; page < MainActivity.CASE_FOLDERS.length; page++) {
			System.out.println("Case page " + (page + 1) + ": " + Device.texts(main.slideView.mGallery));
			Device.swipe(main, 400, 80, 300);
		}
	}
}
