package com.renterix.encyclopedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Does the device's part for the tests: SD card, start, waiting, touches and screenshots. */
public class Device {

	public static MainActivity startMain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long deadline = System.currentTimeMillis() + 20000;
		while (main.slideView == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
		if (main.slideView == null)
			throw new AssertionError("the main screen did not show");
		return main;
	}

	/** Runs what the main thread has due after ms milliseconds. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger from (fromX, y) to (toX, y) on the activity's window. */
	public static void swipe(Activity activity, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		touch(activity, t, MotionEvent.ACTION_DOWN, fromX, y);
		touch(activity, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
		touch(activity, t + 100, MotionEvent.ACTION_UP, toX, y);
		idle(600);
	}

	private static void touch(Activity activity, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
