/*
 * Robolectric tests for SystemTools. They check the permissions of the temp.apk that
 * installApkFromAssets leaves in the cache folder, wifi detection against shadow network states,
 * line breaking in drawText, and readEncryptFile on plain and tagged input. The drawText test
 * records each drawn line through a Canvas subclass instead of drawing it. The tagged-file test
 * builds its input with the XOR layout that it expects readEncryptFile to undo.
 */
package com.cyratix.utils.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renterix.encyclopedia.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aBundledPackageIsLeftReadableButNotWritableByOtherApps() throws Exception {
		// Any asset serves as the package content; the test checks only the copied file and its
		// mode.
		assertTrue(SystemTools.installApkFromAssets(context, "animal/cat_s.png", "com.renterix.none"));
		Set<PosixFilePermission> mode = Files.getPosixFilePermissions(Paths.get(context.getCacheDir().getPath(), "temp.apk"));
		assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
		assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void wifiIsReportedOnlyWhileItIsConnected() {
		// Marks the mobile network connected as well, so the result depends on the wifi state
		// alone.
		Device.network(context, true);
		wifi(NetworkInfo.State.CONNECTED);
		assertTrue(SystemTools.isWifiAvailable(context));
		wifi(NetworkInfo.State.DISCONNECTED);
		assertFalse(SystemTools.isWifiAvailable(context));
	}

	/**
	 * Registers a wifi NetworkInfo with the given state on the shadow ConnectivityManager; the
	 * type name is set by reflection, as Device.network does for mobile.
	 */
	private void wifi(NetworkInfo.State state) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	@Test
	public void multiLineTextBreaksSoEveryLineFitsTheArea() {
		final List<String> lines = new ArrayList<String>();
		// Overrides drawText so that each call appends its string to lines, capturing the drawn
		// lines in order.
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		};
		Paint paint = new Paint();
		String text = "The little cat sleeps in the warm sun all day long.";
		// The area is ten widths of "a" wide, so the 51-character sentence must be split across
		// several lines within the 200 pixels of height.
		Rect area = new Rect(0, 0, 10 * (int) paint.measureText("a"), 200);
		SystemTools.drawText(canvas, area, text, paint, true);
		// Joining with no separator must give back the original, so breaking neither drops nor
		// adds characters, spaces included.
		assertEquals(text, String.join("", lines));
		// Each captured line must measure no wider than the area.
		for (String line : lines)
			assertTrue(line, paint.measureText(line) <= area.width());
	}

	@Test
	public void untaggedFileComesBackUnchanged() {
		byte[] plain = "<Case name=\"动物\"/>".getBytes(StandardCharsets.UTF_8);
		// Untagged bytes come back as read for both length arguments tried here.
		assertArrayEquals(plain, SystemTools.readEncryptFile(new ByteArrayInputStream(plain), -1));
		assertArrayEquals(plain, SystemTools.readEncryptFile(new ByteArrayInputStream(plain), plain.length));
	}

	@Test
	public void taggedFileLosesTheTagAndGetsItsTextBack() throws Exception {
		byte[] text = "<Case name=\"水果\"><Item itemId=\"1\"/></Case>".getBytes(StandardCharsets.UTF_8);
		// Key bytes follow i * 7 + 3 cast to byte, for example key[0] is 3 and key[1] is 10.
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (i * 7 + 3);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The tagged layout built here is the ASCII tag, then each text byte XORed with key[i %
		// 32], then the 32 key bytes.
		file.write("CYRATIX_FILE".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < text.length; i++)
			file.write(text[i] ^ key[i % key.length]);
		file.write(key);
		byte[] tagged = file.toByteArray();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(text);
		expected.write(key);
		// The expected output is the restored text with the key still appended and the tag
		// removed.
		assertArrayEquals(expected.toByteArray(), SystemTools.readEncryptFile(new ByteArrayInputStream(tagged), -1));
		assertArrayEquals(expected.toByteArray(),
				SystemTools.readEncryptFile(new ByteArrayInputStream(tagged), tagged.length));
	}
}
