package com.renterix.encyclopedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renterix.encyclopedia.setting.view.SettingActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Does the device's part for the tests: SD card, start, waiting, touches and screenshots. */
public class Device {

	public static MainActivity startMain() {
		// The storage must read as mounted before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Loading runs off the main thread, so this waits in real time, up to 20 s, for slideView
		// to appear.
		long deadline = System.currentTimeMillis() + 20000;
		while (main.slideView == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		if (main.slideView == null)
			throw new AssertionError("the main screen did not show");
		return main;
	}

	/** Runs what the main thread has due after ms milliseconds. */
	public static void idle(long ms) {
		// idleFor advances the paused main clock, so posted delays and animations fire without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger from (fromX, y) to (toX, y) on the activity's window. */
	public static void swipe(Activity activity, float fromX, float toX, float y) {
		// Down, one midway move and up, 50 ms apart. The 600 ms idle lets the slide settle.
		long t = SystemClock.uptimeMillis();
		touch(activity, t, MotionEvent.ACTION_DOWN, fromX, y);
		touch(activity, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
		touch(activity, t + 100, MotionEvent.ACTION_UP, toX, y);
		idle(600);
	}

	private static void touch(Activity activity, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// The event comes from the MotionEvent pool and goes back to it once dispatched.
		event.recycle();
	}

	/** Opens settings from the main screen's settings button, as the app does, on a mobile network. */
	public static SettingActivity openSettings(MainActivity main) {
		// This relies on the settings button being the first ImageButton found, depth first.
		views(main.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		// Robolectric records the started intent but does not start it, so the activity is built
		// from the intent here.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		network(settings, true);
		return settings;
	}

	/** The device's mobile network, named as a phone names it (Robolectric's has no name), on or off. */
	public static void network(Context context, boolean connected) {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				mobile);
	}

	/** Lets other threads (the loader, the account service's worker) answer, in real time, so the
	 * main clock stays short of the views' 10 s timeouts. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("waited in vain");
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			// Each poll sleeps 10 ms, giving the other threads time to run.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The search is depth first, with each parent listed before its children.
	 */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Visibility is checked on each view alone, so the text of a child in a hidden group is
		// still collected. Buttons are TextViews and count too.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out, because createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
