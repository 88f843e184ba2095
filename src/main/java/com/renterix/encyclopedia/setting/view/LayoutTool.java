/*
 * Static helpers shared by the setting views: fitting text sizes; decoding, downsampling, cropping
 * and rotating bitmaps; saving and restoring the activity's volume stream; reading storage sizes
 * and asset streams; and building title bars and pressed-state drawables. In the bitmap path,
 * checkAndGetBitmap picks a sample size from the image bounds and hands the result to scaleBitmap,
 * which yields a maxSize square. The user helpers keep UserInfoDAO and the cur_user_email
 * preference in step, and createInitUser also keeps the static SettingActivity and RpcConfig
 * fields in step, using an anonymity user when no other record applies. createTop reads
 * SettingActivity.screen_height and backgroundDrawable, so both must be set before any view builds
 * its title.
 */
package com.renterix.encyclopedia.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;
import com.cyratix.utils.crypt.Crypt;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadImage;
import com.cyratix.utils.tools.SystemTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LayoutTool {
	/**
	 * 根据字符串的个数和宽度设置适合的字体大小
	 */
	public static int getFontSize(int text_size, String wordNum, int width) {
		// Starts from text_size, or 50 when it is 0, and lowers it by 2 until the measured width
		// of wordNum fits within width, re-measuring at each step; a size that already fits comes
		// back unchanged.
		float wordNumSize = 0;
		Paint paint = new Paint();
		// 默认50大小
		if (text_size == 0) {
			text_size = 50;
		}
		paint.setTextSize(text_size);
		wordNumSize = paint.measureText(wordNum);
		while (wordNumSize > width) {
			text_size -= 2;
			paint.setTextSize(text_size);
			wordNumSize = paint.measureText(wordNum);
		}
		return text_size;
	}

	/**
	 * Loads a drawable by resource name from another installed package; returns null when the
	 * package is not found or the name resolves to id 0.
	 */
	public static Bitmap getOtherPackageImage(Context context, String packageName, String filename) {
		Bitmap image = null;
		Context otherContext;
		try {
			otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			int resId = otherContext.getResources().getIdentifier(filename, "drawable", otherContext.getPackageName());
			if (resId > 0) {
				image = LoadImage.loadImage(otherContext.getResources(), resId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return image;
	}

	public static void setMediaVoice(Activity mActivity) {
		try {
			// Saves the current volume control stream under the voice preference before switching
			// to the music stream; the order matters, since saving afterwards would store the
			// music stream, and setDefaultVoice reads the saved value back.
			SharedPreferences sharedPre = mActivity.getSharedPreferences("voice", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putInt("voice", mActivity.getVolumeControlStream());
			editor.commit();
		} catch (Exception ex) {

		}
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}


	public static byte[] bitmapToByte(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 100 and returns the resulting bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] content = baos.toByteArray();
		baos.flush();
		baos.close();
		return content;
	}

	public static void setDefaultVoice(Activity mActivity) {
		try {
			// Restores the stream saved by setMediaVoice, or the ring stream when nothing was
			// saved; any exception is ignored.
			SharedPreferences sharedPre = mActivity.getSharedPreferences("voice", Activity.MODE_PRIVATE);
			int voiceStyle = sharedPre.getInt("voice", AudioManager.STREAM_RING);
			mActivity.setVolumeControlStream(voiceStyle);
		} catch (Exception ex) {

		}
	}

	public static Bitmap checkAndGetBitmap(byte[] data, int maxSize) {
		// Two-pass decode: the first pass reads only the bounds, and when either side exceeds
		// maxSize the sample size becomes the smaller side divided by maxSize. For 1200x900 and
		// maxSize 150 that is 900 / 150 = 6; for 1200x100 it is 100 / 150 = 0, reset to 1. The
		// decoded bitmap then goes through scaleBitmap to a maxSize square.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inJustDecodeBounds = false;
		int be = 1;

		if ((maxSize < opts.outHeight) || (maxSize < opts.outWidth)) {
			be = opts.outHeight > opts.outWidth ? opts.outWidth : opts.outHeight;
			be = be / maxSize;
		}
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		return scaleBitmap(tmpBitmap, maxSize);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateToDegrees) {
		// Rotates about the centre; on success the input bitmap is recycled and the new one
		// returned, so callers must use only the return value. With 0 degrees, a null bitmap or an
		// OutOfMemoryError the input comes back unrotated.
		if (rotateToDegrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(rotateToDegrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != bmp2) {
					bitmap.recycle();
					bitmap = bmp2;
				}
			} catch (OutOfMemoryError ex) {
				/*
				 * No really good way to recover from this other than to catch
				 * it and return the bitmap un-rotated.
				 */
			}
		}
		return bitmap;
	}

	public static Bitmap checkAndGetBitmap(String filePath, int maxSize) {
		// Same bounds-then-sample decode as the byte array overload, but reading from a file path.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		int be = 1;
		if ((maxSize < opts.outHeight) || (maxSize < opts.outWidth)) {
			be = opts.outHeight > opts.outWidth ? opts.outWidth : opts.outHeight;
			be = be / maxSize;
		}
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		Bitmap tmpBitmap = BitmapFactory.decodeFile(filePath, opts);
		return scaleBitmap(tmpBitmap, maxSize);
	}

	public static Bitmap scaleBitmap(Bitmap myBitmap, int maxSize) {
		// Any bitmap that is not square, or is larger than maxSize, is scaled so its shorter side
		// equals maxSize and then cropped to a maxSize square at its top-left corner. A 300x600
		// bitmap with maxSize 150 is scaled by 0.5 to 150x300 and cropped to its top 150x150, and
		// smaller images are enlarged the same way. Only a square no larger than maxSize is
		// returned as it is.
		if (myBitmap.getWidth() != myBitmap.getHeight() || myBitmap.getWidth() > maxSize || myBitmap.getHeight() > maxSize) {
			int smallSide = (myBitmap.getWidth() > myBitmap.getHeight() ? myBitmap.getHeight() : myBitmap.getWidth());
			float scale = (float) maxSize / smallSide;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, maxSize, maxSize);

		}
		return myBitmap;
	}

	public static UserInfo getDBUserInfo(Activity mActivity) {
		// Picks the user whose email matches the cur_user_email preference, sets that user's photo
		// path to <uid>.jpg in the SD card setting_photo folder and saves it. With no match,
		// including when no email is saved, the anonymity user is returned. If the DAO yields no
		// list, a new anonymity user is built and added. The chosen user's email is then written
		// back to the preference.
		UserInfo userInfo = null;
		UserInfoDAO.getInstance().init(mActivity);
		SharedPreferences setting = mActivity.getSharedPreferences("cur_user_email", Context.MODE_PRIVATE);
		String photoPath = SystemTools.getSDCardPJPath() + "setting_photo/";
		ArrayList<UserInfo> userInfoList = UserInfoDAO.getInstance().getUserInfoList();
		if (userInfoList != null) {
			final String email = setting.getString("cur_user_email", null);
			for (int i = 0; i < userInfoList.size(); i++) {
				if (userInfoList.get(i).getEmail().equals(email)) {
					userInfo = userInfoList.get(i);
					userInfo.setPhotoPath(photoPath + userInfoList.get(i).getUid() + ".jpg");
					UserInfoDAO.getInstance().updateUserInfo(userInfo);
					break;
				}
			}
			// If the anonymity row is missing it is created; a user matched above stays the choice.
			if (UserInfoDAO.getInstance().getUserInfo(UserInfo.ANONYMITY) == null) {
				UserInfo anonymity = new UserInfo("anonymity", "", "", Crypt.Hash("123456"), "anonymity", "", 0, 0, 0, "");
				anonymity.initAnonymity();
				UserInfoDAO.getInstance().addUserInfo(anonymity);
			}
			if (userInfo == null) {
				userInfo = UserInfoDAO.getInstance().getUserInfo(UserInfo.ANONYMITY);
			}
		} else {
			userInfo = new UserInfo("anonymity", "", "", Crypt.Hash("123456"), "anonymity", "", 0, 0, 0, "");
			userInfo.initAnonymity();
			UserInfoDAO.getInstance().addUserInfo(userInfo);
		}

		SharedPreferences.Editor edit = setting.edit();
		edit.putString("cur_user_email", userInfo.getEmail());
		edit.commit();
		return userInfo;
	}

	public static Bitmap scaleBitmapby(Bitmap bitTmp, int low, int high) {

		// 按比例缩放
		float scaleRate = 1f;
		if (bitTmp.getWidth() > bitTmp.getHeight()) {
			if (bitTmp.getWidth() * scaleRate < low) {
				for (; bitTmp.getWidth() * scaleRate < low;) {
					scaleRate = (float) (scaleRate + 0.1);
				}
			} else if (bitTmp.getWidth() * scaleRate > high) {
				for (; bitTmp.getWidth() * scaleRate > high;) {
					scaleRate = (float) (scaleRate - 0.1);
				}
			}
		} else {
			if (bitTmp.getHeight() * scaleRate < low) {
				for (; bitTmp.getHeight() * scaleRate < low;) {
					scaleRate = (float) (scaleRate + 0.1);
				}
			} else if (bitTmp.getHeight() * scaleRate > high) {
				for (; bitTmp.getHeight() * scaleRate > high;) {
					scaleRate = (float) (scaleRate - 0.1);
				}
			}
		}
		return LoadImage.ScaleBitmap(bitTmp, (int) (bitTmp.getWidth() * scaleRate), (int) (bitTmp.getHeight() * scaleRate));
	}

	public static void preventNotFlash(Context context) {
		// Shows a short toast whose view is an empty ImageView.
		Toast _toast = new Toast(context);
		_toast.setView(new ImageView(context));
		_toast.setDuration(Toast.LENGTH_SHORT);
		_toast.show();
	}

	/**
	 * 获取外部存储的可用容量
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block size and count come from the int getters, but blockSize is held as a long, so the
		// product is computed in long arithmetic.
		long blockSize = stat.getBlockSize(); // 获取block大小
		long availableBlocks = stat.getAvailableBlocks(); // 获取可用的blocks个数
		return availableBlocks * blockSize / 1024; // 将得到的值换算成kb单位为使用返回
	}

	/**
	 * 获取外部存储的总容量
	 */
	@SuppressWarnings("deprecation")
	public static long getAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Same long arithmetic as getAvailaleSize, using the total block count instead of the free
		// count.
		long blockSize = stat.getBlockSize(); // 获取block大小
		long blockCount = stat.getBlockCount(); // 获取block总个数
		return blockCount * blockSize / 1024; // 转为KB为单位返回
	}

	public static InputStream readAssetXML(String localUrl, AssetManager assetManager) {
		// Reads the whole asset through SystemTools.readEncryptFile, using available() as the
		// length, and returns the bytes as an in-memory stream. The asset stream is closed in
		// every case, and null is returned after an IOException.
		InputStream in = null;
		byte[] data = null;
		try {
			in = assetManager.open(localUrl);
			data = SystemTools.readEncryptFile(in, in.available());
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (data != null) {
			return new ByteArrayInputStream(data);
		}
		return null;
	}

	public static TextView createTop(ViewGroup mRelativeLayout, int topId, Activity mActivity, int resId, int width, int height) {
		// Besides building the title, this sets the layout's background to
		// SettingActivity.backgroundDrawable; text size 45 is converted with px2sp and multiplied
		// by screen height over 800.
		int textSize = 45;
		float screenScale = SettingActivity.screen_height / 800f;
		mRelativeLayout.setBackgroundDrawable(SettingActivity.backgroundDrawable);
		TextView top = new TextView(mActivity);
		top.setGravity(Gravity.CENTER);
		top.setId(topId);
		top.setTextColor(0xFF591D1D);
		top.setTextSize(LayoutTool.px2sp(mActivity, textSize) * screenScale);
		top.setText(mActivity.getResources().getText(resId).toString());
		Bitmap temp = LoadImage.ScaleBitmap(mActivity.getResources(), R.drawable.top_title, width, height);
		// The bar image is scaled to width by height and then repeated across the activity width;
		// its height also sets the title's layout height.
		temp = SystemTools.createRepeat(SystemTools.getActivityWidth(mActivity), temp.getHeight(), temp);
		BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), temp);
		top.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, temp.getHeight());
		// 设置相对位置
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mRelativeLayout.addView(top, params);
		return top;
	}

	public static RelativeLayout.LayoutParams createLayout() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	public static int px2sp(Context context, float pxValue) {
		// Divides by the display density and rounds half up; at density 2.0, 45 becomes 22.5 + 0.5
		// = 23.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static StateListDrawable setStateListDrawable(Context mActivity, int up, int down) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		BitmapDrawable downDrawable = new BitmapDrawable(mActivity.getResources(), LoadImage.loadImage(mActivity.getResources(), down));
		// The pressed state goes in before the empty state set, because a StateListDrawable takes
		// the first matching entry and the empty set matches every state.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, downDrawable);
		BitmapDrawable upDrawable = new BitmapDrawable(mActivity.getResources(), LoadImage.loadImage(mActivity.getResources(), up));
		stateListDrawable.addState(new int[] {}, upDrawable);
		return stateListDrawable;
	}

	public static StateListDrawable setStateListDrawableByBitmap(Context mActivity, int up, Drawable down) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Same pressed-then-default order, with a ready drawable for pressed and a resource id for
		// the default.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, down);
		stateListDrawable.addState(new int[] {}, mActivity.getResources().getDrawable(up));
		return stateListDrawable;
	}

	public static void createInitUser(IActivity mIActivity) {
		// Acts only when the DAO holds no users: it adds the anonymity user and reads back the
		// first list entry as SettingActivity.userInfo. It copies that user's uid and password
		// value into RpcConfig and records the email as the current one. Exceptions are printed
		// and otherwise ignored.
		UserInfoDAO.getInstance().init(mIActivity.getActivity());
		if (UserInfoDAO.getInstance().getUserInfoList() == null || UserInfoDAO.getInstance().getUserInfoList().size() == 0) {
			UserInfo userInfo = new UserInfo("anonymity", "", "", Crypt.Hash("123456"), "anonymity", "", 0, 0, 0, "");
			userInfo.initAnonymity();
			UserInfoDAO.getInstance().addUserInfo(userInfo);
			try {
				SettingActivity.userInfo = UserInfoDAO.getInstance().getUserInfoList().get(0);
				RpcConfig.userId = SettingActivity.userInfo.getUid();
				RpcConfig.passwordHashed = SettingActivity.userInfo.getPassword();
				SharedPreferences setting = mIActivity.getActivity().getSharedPreferences("cur_user_email", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = setting.edit();
				edit.putString("cur_user_email", SettingActivity.userInfo.getEmail());
				edit.commit();
				// The cached photo and its bytes are dropped so they are rebuilt below from the
				// new user's photo path, decoded to a 150-pixel square.
				if (SettingActivity.myBitmap != null) {
					SettingActivity.myBitmap.recycle();
					SettingActivity.myBitmap = null;
					SettingActivity.mContent = null;
				}
				if (SettingActivity.myBitmap == null || SettingActivity.mContent == null) {
					try {
						if (!SystemTools.emptyOrNullString(SettingActivity.userInfo.getPhotoPath())) {
							SettingActivity.myBitmap = LayoutTool.checkAndGetBitmap(SettingActivity.userInfo.getPhotoPath(), 150);
							SettingActivity.mContent = LayoutTool.bitmapToByte(SettingActivity.myBitmap);
						}
					} catch (Exception ex) {
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
