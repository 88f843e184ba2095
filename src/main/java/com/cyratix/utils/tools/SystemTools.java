/*
 * Gathers static Android helpers that an app calls directly. They cover the external storage path,
 * music volume with a saved level for un-muting, vibration, screenshots saved as PNG, network and
 * wifi checks, wrapped text drawing, a single shared toast, reading files that may carry a tag and
 * an XOR-masked body, copying and installing an apk from assets, launching apps, and filling
 * RpcConfig with device details. Shared static state includes a cached storage path, a wifi flag
 * set as a side effect of the network scan, and one reused Toast. Tagged files all pass through
 * readEncryptFile(InputStream, int), which the File, path, stream and asset variants feed.
 * Installing from assets first runs copyApkFromAssetsToCacheAndCheckVersion, which uses
 * copyFileFromAssets, chmod and the package lookups, before installApk is called directly or from
 * a dialog button.
 */
package com.cyratix.utils.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyratix.utils.net.rpc.RpcConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemTools {
	/**
	 * Marker compared with the first TAG_DATA.length bytes of a stream to tell tagged files from
	 * plain ones. Both sides are encoded in the platform default charset.
	 */
	private final static String FILE_TAG = "CYRATIX_FILE";
	/**
	 * Size of the key stored as the last bytes of a tagged body; xorKey leaves keys of any other
	 * length unmasked.
	 */
	private final static int KEY_LENGTH = 32;
	/**
	 * Mask applied byte by byte to the stored key before that key unmasks the body.
	 */
	private final static byte[] KEY_XOR_KEY = { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final static byte[] TAG_DATA = FILE_TAG.getBytes();
	/**
	 * Cached storage root with a trailing separator. It stays empty until storage has been seen
	 * mounted, so each later call tries again.
	 */
	private static String sdcardPath = "";

	public static final String SDCARD_ROOT_FOLDER = "babycare/";

	/**
	 * Preference file and key under which setSilent keeps the music volume from before muting.
	 */
	private static final String KEY_MY_VOLUME = "MY_VOLMUE";
	private static final String KEY_VOLUME_FILE = "volumnFile";

	public static final String COMMON_APK_NAME = "BabycareCommon.apk";

	public static final String COMMON_APK_PACKAGE_NAME = "com.cyratix.common";

	/**
	 * While storage is not mounted this returns an empty string, so getSDCardPJPath then yields
	 * only the relative folder name.
	 */
	public static String getSDCardPath() {
		if ("".equals(sdcardPath)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sdcardPath = Environment.getExternalStorageDirectory()
						.getPath();
				// The trailing separator lets callers append folder names such as
				// SDCARD_ROOT_FOLDER directly.
				if (!sdcardPath.endsWith(File.separator)) {
					sdcardPath += File.separator;
				}
			}
		}

		return sdcardPath;
	}

	public static String getSDCardPJPath() {
		return getSDCardPath() + SDCARD_ROOT_FOLDER;
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static void volumeUp(Activity activity) {
		// Binding the activity's volume keys to the music stream makes the hardware keys and this
		// one-step change act on the same stream; FLAG_SHOW_UI shows the system volume panel.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AudioManager audioMa = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		audioMa.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public static void volumeDown(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioMa = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		audioMa.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * volume is an index in the music stream's own range, not a percentage, and FLAG_PLAY_SOUND
	 * plays the feedback tone.
	 */
	public static void setVolume(Context context, int volume) {
		AudioManager audioMa = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioMa.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_PLAY_SOUND);
	}

	public static int getVolume(Context context) {
		AudioManager audioMa = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Level used when un-muting finds no saved level, or a saved level of zero or less.
	 */
	public final static int DEFAULT_VOLUME = 5;

	/**
	 * Muting saves the current level and sets 0; un-muting reads the level back. Example: at level
	 * 7, setSilent(true) stores 7 and returns 0, and setSilent(false) restores and returns 7.
	 * Muting twice stores 0 the second time, so un-muting falls back to 5 through the check below.
	 */
	public static int setSilent(Context context, boolean isSilent) {
		int volume = 0;
		if (isSilent) {
			volume = getVolume(context);
			SharedPreferences settings = context.getSharedPreferences(
					KEY_VOLUME_FILE, Activity.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(KEY_MY_VOLUME, volume);
			// commit writes synchronously, so the saved level is stored before the volume drops to
			// zero.
			editor.commit();
			volume = 0;
		} else {
			SharedPreferences settings = context.getSharedPreferences(
					KEY_VOLUME_FILE, Activity.MODE_PRIVATE);
			volume = settings.getInt(KEY_MY_VOLUME, DEFAULT_VOLUME);
			if (volume <= 0) {
				volume = DEFAULT_VOLUME;
			}
		}
		setVolume(context, volume);
		return volume;
	}

	public static void vibrate(Context virbateContext) {
		// Waits 10 ms, then vibrates for 100 ms, and does not repeat.
		long[] pattern = { 10, 100 };
		vibrate(virbateContext, pattern, false);
	}

	/**
	 * 给用户相应的震动提示
	 * 
	 * @param pattern
	 *            {startDelay,stopDelay,startDelay,stopDelay}单位是毫秒
	 * @param isRepeat
	 *            是否反复震动，如果是true，反复震动，如果是false，只震动一次
	 */
	public static void vibrate(Context virbateContext, long[] pattern,
			boolean isRepeat) {
		Vibrator vibrator = (Vibrator) virbateContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (isRepeat) {
			// A repeat index of 0 loops the pattern from its start until the vibrator is
			// cancelled; -1 plays it once.
			vibrator.vibrate(pattern, 0);
		} else {
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * 抓取整个窗口的截图。
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// The decor view covers the whole window, status bar area included, so its drawing cache
		// is the full screen image.
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		System.out.println(statusBarHeight);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		// The cached bitmap is drawn into a new ARGB_8888 bitmap the size of the display, so the
		// result does not depend on the cache that is destroyed next.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawBitmap(b1, 0, 0, null);
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * Errors are only printed, so the caller cannot tell whether the file was written.
	 */
	public static void savePic(Bitmap b, String strFileName) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(strFileName),
					SystemTools.BUFFER);

			if (bos != null) {
				// PNG is lossless, so the quality value 90 does not change the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, bos);// 将图片压缩到流中
			}
		} catch (FileNotFoundException nf) {
			nf.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();// 关闭流
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	public static boolean emptyOrNullString(String str) {
		return (str == null || "".equals(str));
	}

	/**
	 * Returns true when any network reports CONNECTED. The scan stops at the first connected wifi
	 * network, which also sets isWifiAvailable; a connected non-wifi network sets the result but
	 * the scan goes on. The flag is never cleared here.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null) {
				NetworkInfo[] info = connect.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						Log.i("SystemTools",
								"network name:" + info[i].getTypeName());
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							result = true;
							// The type name is lower-cased, so names such as WIFI match too.
							if (info[i].getTypeName().toLowerCase()
									.equals("wifi")) {
								isWifiAvailable = true;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Set true only by isNetworkAvailable and reset only by isWifiAvailable(Context); it is a
	 * plain static field shared by every caller.
	 */
	protected static boolean isWifiAvailable = false;

	public static boolean isWifiAvailable(Context context) {
		// Called only for its side effect on isWifiAvailable, which is cleared first so that only
		// a wifi network connected now sets it.
		isWifiAvailable = false;
		isNetworkAvailable(context);
		Log.i("SystemTools", " is wifi available:" + isWifiAvailable);
		return isWifiAvailable;
	}

	public static void openWifiSetting(Activity activity) {
		// The settings activity is named explicitly, and request code 0 reports back to the
		// calling activity's onActivityResult.
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");
		activity.startActivityForResult(mIntent, 0);
	}

	/**
	 * 画文字,多行时自动换行,单行放不下时以...结尾
	 */
	public static void drawText(Canvas canvas, Rect rcArea, String text,
			Paint textPaint, boolean isMultiLine) {
		// Nothing is drawn for a null canvas or area, an area of zero width or height, or empty
		// text. A null paint is replaced with an anti-aliased 18 px paint.
		if (canvas == null || rcArea == null || rcArea.width() == 0
				|| rcArea.height() == 0 || emptyOrNullString(text)) {
			return;
		}
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(18);
		}
		// The text size serves as the line height. The first baseline sits one text size below
		// rcArea.top, and each further line one text size lower.
		int nSize = (int) textPaint.getTextSize();
		int nWidth = rcArea.width();

		ArrayList<Integer> breakIndex = new ArrayList<Integer>();

		int i;
		int beginIndex = 0;
		// Records where each line must break. A break falls at the first index i where
		// text[beginIndex, i] measures wider than the area, so the line ends before i and the next
		// starts at i. The last index is added at the end so the final partial line is drawn.
		for (i = 0; i < text.length(); i++) {
			int len = (int) textPaint.measureText(text, beginIndex, i + 1);
			// The i > beginIndex test keeps at least one character per line, so a character wider
			// than the area still stays on its own line. Example: width 100, each character 30
			// wide, text of 5 characters: index 3 measures 120, so breaks are 3 and then 5, giving
			// lines of 3 and 2 characters. In single-line mode the loop stops at 3, giving two
			// characters plus "...".
			if (len > nWidth && i > beginIndex) {
				if (isMultiLine) {
					breakIndex.add(i);
					beginIndex = i;
				} else {
					break;
				}
			}
		}
		// In single-line mode, beginIndex stays 0. If the loop broke early, i is the first index
		// that overflows and the text is cut to i-1 characters plus "...".
		if (beginIndex != i) {
			breakIndex.add(i);
		}
		if (breakIndex.size() == 0) {
			canvas.drawText(text, rcArea.left, rcArea.top + nSize, textPaint);
			return;
		}
		if (!isMultiLine) {
			String strTemp = text;
			// The ellipsis is used only when the loop broke, so a text that fits is drawn whole.
			if (i < text.length()) {
				strTemp = text.substring(0, i - 1) + "...";
			}

			canvas.drawText(strTemp, rcArea.left, rcArea.top + nSize, textPaint);
			return;
		} else {
			// Example: size 18 and height 40 draw baselines at 18 and 36; a third line at 54 would
			// pass the bottom, so drawing stops and all later lines are dropped.
			int nHeight = 0;
			beginIndex = 0;
			for (int j = 0; j < breakIndex.size(); j++) {
				nHeight += nSize;
				if (nHeight > rcArea.height()) {
					return; // 没画完，放不下
				} else {
					canvas.drawText(
							text.substring(beginIndex,
									breakIndex.get(j).intValue()), rcArea.left,
							rcArea.top + nHeight, textPaint);

					// Each break index is both the end of one line and the start of the next, so
					// no character is skipped or repeated.
					beginIndex = breakIndex.get(j).intValue();
				}
			}
		}

	}

	/**
	 * 存储activity高度
	 */
	private static int sActivityHeight = 0;

	public static int getActivityHeight(Context context) {

		// The resources' display metrics give the screen size, not the activity's content area,
		// and the cached field is overwritten on each call.
		sActivityHeight = context.getResources().getDisplayMetrics().heightPixels;

		return sActivityHeight;
	}

	/**
	 * 存储activity宽度
	 */
	private static int sActivityWidth = 0;

	public static int getActivityWidth(Context context) {

		sActivityWidth = context.getResources().getDisplayMetrics().widthPixels;

		return sActivityWidth;
	}

	/**
	 * A single Toast is shared so a new message replaces the one on screen instead of queueing. It
	 * keeps the application Context of its first call, never an Activity.
	 */
	private static Toast toast = null;

	// 只显示一个toast
	public static void ShowToastText(Context c, CharSequence text, int duration) {

		if (toast == null) {

			// The application context is taken so the shared toast keeps no Activity alive.
			toast = Toast.makeText(c.getApplicationContext(), text, duration);

		} else {

			// Cancelling before reuse lets the new text and duration show at once rather than
			// after the old toast ends.
			toast.cancel();

			toast.setText(text);
			toast.setDuration(duration);
		}

		toast.show();

	}

	public static void ShowToastText(Context c, int id, int duration) {
		// getText keeps any styling in the resource string, since the CharSequence overload is
		// used.
		ShowToastText(c, c.getResources().getText(id), duration);

	}

	public static void CancelShowToastText() {
		if (toast != null)
			toast.cancel();
	}

	/**
	 * XORs length bytes starting at offset, in place, with the key index starting at 0 whatever
	 * the offset. Example: a 32-byte key over 40 bytes uses key[0..7] again for bytes 32 to 39.
	 * Applying it twice with the same key restores the input. A null array is ignored; a
	 * zero-length key throws ArithmeticException once any byte is processed.
	 */
	public static void xorData(byte[] data, int offset, int length, byte[] key) {
		if (data == null || key == null) {
			return;
		}
		int keyLen = key.length;
		for (int i = offset, idx = 0; i < offset + length; i++, idx++) {
			data[i] = (byte) (data[i] ^ key[idx % keyLen]);
		}
	}

	/**
	 * Changes the key in place, so the caller's array holds the masked key afterward.
	 */
	private static void xorKey(byte[] key) {
		if (key == null || key.length != KEY_LENGTH) {
			return;
		}
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (key[i] ^ KEY_XOR_KEY[i % KEY_XOR_KEY.length]);
		}
	}

	public static byte[] readEncryptFile(File file) {
		byte[] data = null;
		if (file != null && file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				// The file size, cast to int, is passed as the total length, so the stream variant
				// reads exactly that many bytes after the tag. A null or missing file gives null.
				data = readEncryptFile(in, (int) file.length());
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return data;
	}

	public static byte[] readEncryptFile(String path) {
		byte[] bs = null;
		if (path != null) {
			File file = new File(path);
			bs = SystemTools.readEncryptFile(file);
		}
		return bs;
	}

	public static InputStream readEncryptFileToStream(File file) {
		// The whole file is read into memory, and the returned stream reads from that copy.
		byte[] data = readEncryptFile(file);
		return data != null ? new ByteArrayInputStream(data) : null;
	}

	public static InputStream readEncryptFileToStream(String path) {
		InputStream stream = null;
		if (path != null) {
			File file = new File(path);
			stream = SystemTools.readEncryptFileToStream(file);
		}
		return stream;
	}

	public static InputStream readEncryptFileToStreamFormAssets(Context context,
			String path) {
		if (context == null || path == null) {
			return null;
		}
		InputStream result = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			if (in != null) {
				// in.available() is passed as the length, so if it is zero the reader falls back
				// to reading until end of stream.
				byte[] data = readEncryptFile(in, in.available());
				if (data != null) {
					// Returning inside the try still runs the finally block, which closes the
					// asset stream.
					return result = new ByteArrayInputStream(data);
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Reads a stream that may start with the FILE_TAG bytes. Tagged data has its tag dropped, and
	 * its last KEY_LENGTH bytes act as the key. That key is first XORed with KEY_XOR_KEY, then
	 * used to XOR everything before it, then written back in place. Untagged data is returned
	 * unchanged, with its first bytes restored. When length is positive it is the total size
	 * including the tag, so tagged output is length minus TAG_DATA.length bytes; zero or less
	 * means read until the stream ends. Any failure is printed and gives null.
	 */
	public static byte[] readEncryptFile(InputStream in, int length) {
		byte[] data = null;
		try {
			if (in != null) {
				byte[] key = new byte[KEY_LENGTH];

				byte[] tmpTag = new byte[TAG_DATA.length];
				BufferedInputStream bis = new BufferedInputStream(in,
						SystemTools.BUFFER);
				// The buffered stream wraps the caller's stream, and a single read fills the tag
				// buffer before the comparison.
				bis.read(tmpTag);
				String tag = new String(tmpTag);
				if (FILE_TAG.equals(tag)) {
					if (length <= 0) {
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
						byte[] buff = new byte[1024];
						int rc = 0;
						while ((rc = bis.read(buff, 0, buff.length)) > 0) {
							swapStream.write(buff, 0, rc);
						}
						data = swapStream.toByteArray();
						swapStream.close();
					} else {
						// Example: with a 12-byte tag and length 112, the body is 100 bytes; bytes
						// 68 to 99 form the key, and bytes 0 to 67 are unmasked with it.
						data = new byte[length - TAG_DATA.length];
						bis.read(data);
					}
					// A tagged body shorter than KEY_LENGTH gives a negative source index, so
					// arraycopy throws and the catch returns null.
					System.arraycopy(data, data.length - key.length, key, 0,
							key.length);
					xorKey(key);
					xorData(data, 0, data.length - key.length, key);
					System.arraycopy(key, 0, data, data.length - key.length,
							key.length);
				} else {
					if (length <= 0) {
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
						// The first bytes were already consumed for the tag check, so they are
						// written back first to keep untagged data whole.
						swapStream.write(tmpTag);
						byte[] buff = new byte[SystemTools.BUFFER];
						int rc = 0;
						while ((rc = bis.read(buff, 0, buff.length)) > 0) {
							swapStream.write(buff, 0, rc);
						}
						data = swapStream.toByteArray();
						swapStream.close();
					} else {
						data = new byte[length];
						System.arraycopy(tmpTag, 0, data, 0, tmpTag.length);
						bis.read(data, tmpTag.length, data.length
								- tmpTag.length);
					}
				}
				// Closing the buffered stream also closes the caller's stream.
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	public static String getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);

		// availMem is in bytes, and formatFileSize turns it into a short readable size string.
		return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
	}

	 /**  
     * 从字节数组获取图片  
     */    
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {    
		if (bytes != null) {    
			// Returns null for a null array, and also when BitmapFactory cannot decode the bytes.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);    
		}    
		return null;    
	}
	
	/** 
	     * 把流转换byte数组
	     * @param inStream 流
	     * @return 数组
	     */  
	    public static byte[] readStream(InputStream inStream) { 
	    	byte[] data = null;
	        try{  
	            ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	            byte[] buffer = new byte[1024];  
	            int len = -1;  
	            // Reads until the stream returns -1 and closes it only on success. On error the
	            // stream is left open and null is returned.
	            while( (len = inStream.read(buffer)) != -1 ){  
	                outStream.write(buffer, 0, len);  
	            }  
	            data = outStream.toByteArray();           
	            outStream.close();  
	            inStream.close();  
	        }catch(Exception e){  
	            e.printStackTrace();
	        }  
	        return data;
	    }
		
	public static int getFileSize(String path) {
		File file = new File(path);
		// new File throws NullPointerException for a null path.
		return getFileSize(file);
	}

	public static int getFileSize(File file) {
		int size = 0;
		if (file.exists() && file.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// available() on a fresh stream of a regular file gives its full length, cast to
				// int. A missing file or a directory gives 0.
				size = fis.available();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("FileNotFoundException", e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", e.getMessage());
			}
		}
		return size;
	}

	public static boolean isFileExistInAssets(Context context, String path) {
		AssetFileDescriptor fd;
		boolean exist = false;
		try {
			// openFd works only for assets stored uncompressed, so a compressed asset also reports
			// false here.
			fd = context.getAssets().openFd(path);
			if (fd != null) {
				exist = true;
				fd.close();
			}
		} catch (IOException e) {

		}
		return exist;
	}
	
	
	/**
     * This function creates a new bitmap image of the given dimensions, and
     * then uses the 'src' bitmap to paint repeated copies within this image.
     * When getting close to the limit of a dimension, the 'src' image is
     * properly cropped in order to fill this remaining space.
     * @param width the width of the repeated bitmap.
     * @param height the height of the repeated bitmap
     * @param src the source image that is used within the repetition.
     * @return a new bitmap that represents the repeated image. 
     */
    public static Bitmap createRepeat(int width, int height, Bitmap src) {
       // Tile counts use ceiling division. Example: a 30-pixel-wide source and width 100 give (30
       // + 99) / 30 = 4 columns; the last tile starts at 90 and is clipped at the bitmap edge. A
       // source of width or height 0 throws ArithmeticException.
       int countWidth = (src.getWidth() + width - 1) / src.getWidth();
       int countHeight = (src.getHeight() + height - 1) / src.getHeight();
       Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       Canvas canvas = new Canvas(bitmap);
       
       for(int xdx = 0; xdx < countWidth; xdx++){
          for (int ydy = 0; ydy < countHeight; ydy++) {
             canvas.drawBitmap(src, (xdx * src.getWidth()), (ydy * src.getHeight()), null);
          }
       }
       // The source is recycled here, so the caller must not draw it again.
       src.recycle();
       return bitmap;
    }
    
    public static boolean isAppExist(Context context, String packageName) {
    	PackageInfo info = getPackageInfoByName(context, packageName);
    	// Relies on the full scan below, so the package name match ignores case.
    	return (info != null);
    }
    
    public static PackageInfo getPackageInfoByName(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// Walks every installed package and returns the first whose name matches ignoring case, or
		// null.
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		for (PackageInfo info: list) {
			if ((info != null) && (info.packageName.equalsIgnoreCase(packageName))) {
				return info;
			}
		}
	    return null;
	}
    
    public static PackageInfo getApkFileInfo(Context context, String fileName) {
		PackageManager packageManager = context.getPackageManager();
		// getPackageArchiveInfo returns null when the archive cannot be parsed.
		return packageManager.getPackageArchiveInfo(fileName, PackageManager.GET_META_DATA);
	}
    
    public static boolean checkAndInstallCommonApk(Context context) {
    	return SystemTools.installApkFromAssetsWithAlter(context,
				COMMON_APK_NAME, COMMON_APK_PACKAGE_NAME, ALERT_TITLE, ALERT_MSG);
    }

	/**
	 * Copies the asset apk afresh to cache/temp.apk, readable by the installer but writable only by
	 * this app. It returns null when the copy fails, or when the
	 * package is installed and its version code is at least the asset's version code. A package
	 * that is not installed, or an archive that cannot be parsed, still returns the path.
	 */
	private static String copyApkFromAssetsToCacheAndCheckVersion(Context context, 
			String apkName, String packageName) {
		String cacheDir = context.getCacheDir().getAbsolutePath();
		String cachePath = cacheDir + "/temp.apk";
		boolean isOK = false;
		try {
			// The same cache file name is reused on every call. Deleting it first makes
			// copyFileFromAssets copy again rather than keep an old file of the same size.
			new File(cachePath).delete();
			isOK = SystemTools.copyFileFromAssets(context, apkName, cachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOK) {
			SystemTools.chmod(CHMOD_CMD_644, cachePath);
			PackageInfo info = null;
			if ((info = SystemTools.getPackageInfoByName(context, packageName)) != null) {
				PackageInfo apkInfo = SystemTools.getApkFileInfo(context, cachePath);
				// Example: installed version 5 with an asset of version 5 gives null; an asset of
				// version 6 keeps the path.
				if ((apkInfo != null) && (apkInfo.versionCode <= info.versionCode)) {
					cachePath = null;
				}
			}
		} else {
			cachePath = null;
		}
		return cachePath;
	}
    
    public static boolean installApkFromAssetsWithAlter(final Context context, 
			String apkName, String packageName, String alterTitle, String alterMsg) {
		boolean result = false;
		// Returns true when the dialog is shown, not when the install runs; installation starts
		// only if the user presses the positive button.
		final String cachePath = copyApkFromAssetsToCacheAndCheckVersion(context, apkName, packageName);
		if (cachePath != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(alterTitle);
			alertDialog.setMessage(alterMsg);
			alertDialog.setPositiveButton(ALERT_BUTTON, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface arg0, int arg1) {
					// cachePath is final so the click listener can use it after this method has
					// returned.
					SystemTools.installApk(context, cachePath);
                }
            });
			alertDialog.show();
			result = true;
		}
		return result;
	}
    
    /**
     * 安装assets最新版apk
     */
    public static boolean installApkFromAssets(Context context, String apkName, String packageName) {
    	boolean result = false;
    	// Unlike the dialog variant, this starts the installer without asking the user first.
    	String cachePath = copyApkFromAssetsToCacheAndCheckVersion(context, apkName, packageName);
    	if (cachePath != null) {
    		installApk(context, cachePath);
    		result = true;
    	}
    	return result;
    }
    
    /**
     * 安装apk
     */
    public static void installApk(Context context, String path) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the installer.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("file://"+path);
		intent.setDataAndType(uri, APK_TYPE);
		context.startActivity(intent);
    }
    
	/** 
     * copy assets文件到路径
     */
    public static boolean copyFileFromAssets(Context context, String src, String dst) throws Exception {
    	boolean flag = false; 
    	BufferedInputStream bis = null;
    	BufferedOutputStream bos = null;
    	AssetFileDescriptor fileInfo = null;
    	try {
    		// An openFd failure is ignored. fileInfo then stays null and the copy uses open(),
    		// which also handles compressed assets.
    		fileInfo = context.getAssets().openFd(src);
    	} catch (Exception ex) {
    	}
		File file = new File(dst);
		if (file.exists()) {
			// An existing destination whose length equals the asset's is kept and counts as
			// success. Any other existing file, including every one when the length is unknown, is
			// deleted.
			if (fileInfo != null && fileInfo.getLength() == file.length()) {
				flag = true;
			} else {
				file.delete();
			}
		} 
		if (!flag) {
			try {
				if (fileInfo != null) {
					bis = new BufferedInputStream(fileInfo.createInputStream(), SystemTools.BUFFER);
				} else {
					bis = new BufferedInputStream(context.getAssets().open(src), SystemTools.BUFFER);
				}
				// If createNewFile returns false, for example because the old file could not be
				// deleted, nothing is copied and false is returned.
				boolean isOK = file.createNewFile();
				if (bis != null && isOK) {
					bos = new BufferedOutputStream(new FileOutputStream(file), SystemTools.BUFFER);
					byte[] buffer = new byte[SystemTools.BUFFER];
					int read = 0;
					while ((read = bis.read(buffer)) > 0) {
						bos.write(buffer, 0, read);
					}
					flag = true;
				}
			}catch (IOException ioe) {
				// I/O errors reach the caller only after the finally block has closed every stream
				// and the asset descriptor.
				throw ioe;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				if (fileInfo != null) {
					try {
						fileInfo.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		} 
		return flag;
    }
    public final static String CHMOD_CMD_777 = "777"; 
    public final static String CHMOD_CMD_644 = "644";
    /** 
     * 改变属性
     */
    public static void chmod(String mode, String path) {
		// Runtime.exec splits this string on whitespace, so the mode and path must not contain
		// spaces.
		String cmd = "chmod " + mode + " " + path;
		try {
			// The command is waited for, so the file has its mode before it is used, and the
			// process and its streams are released.
			Process process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /** 
     * 卸载apk
     */  
    public static void uninstallApk(Context context, String packageName) {
	    // This opens the system uninstall screen for the package; NEW_TASK lets a context that is
	    // not an Activity start it.
	    Uri packageURI = Uri.parse("package:" + packageName);
	    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(uninstallIntent);
	}
    
    public static void fullScreen(Activity activity) {
		// requestWindowFeature has to be called before the activity sets its content view, so this
		// belongs early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    
	public static void startApp(Context context, String packageName) {
		try {
			// A missing package throws NameNotFoundException, which is only printed.
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {
				// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent   
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
				resolveIntent.setPackage(pi.packageName);  
				// 通过getPackageManager()的queryIntentActivities方法遍历   
				List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
				// The query is limited to MAIN and LAUNCHER activities of this package, and the
				// first match is started; a package with no launcher activity is not started.
				ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next(); 
				if (ri != null ) { 
					String className = ri.activityInfo.name; // LAUNCHER Activity   
					// 创建一个ComponentName，因为context.startActivity()方法需要一个ComponentName  
					Intent launchIntent = new Intent(Intent.ACTION_MAIN);  
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
					ComponentName cn = new ComponentName(packageName, className);  
					launchIntent.setComponent(cn);  
					context.startActivity(launchIntent);  
				}
			} 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} 
	}
 

	public static void initDeviceInfo(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		String versionName = "1.0";
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null", replacing the default.
			versionName = String.valueOf(pi.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		RpcConfig.productVersion = versionName;
		RpcConfig.osVersion = Build.VERSION.RELEASE;
		// The resolution is always written as portrait width by height. Example: landscape metrics
		// of 1280 by 720 are written as 720x1280.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			RpcConfig.resolution = width + "x" + height;
		} else {
			RpcConfig.resolution = height + "x" + width;	
		}
		RpcConfig.model = Build.MODEL;
	}
	
	/**
	 * Size in bytes of the stream buffers and copy chunks used across this class.
	 */
	public static final int BUFFER = 10240;
	public static final String APK_TYPE = "application/vnd.android.package-archive";
	/**
	 * Texts for the dialog shown by checkAndInstallCommonApk before installing the bundled apk.
	 */
	private static final String ALERT_TITLE = "温馨提示";
	private static final String ALERT_MSG = "    为了更好的管理您的登录帐号与相关的亲子产品，请安装“亲子产品管理中心”！如果不安装，将无法统一关联您的登录帐号，也无法自动更新程序！确定后开始安装！";
	private static final String ALERT_BUTTON = "确定(OK)";
}
