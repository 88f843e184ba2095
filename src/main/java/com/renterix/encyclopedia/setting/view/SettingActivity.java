/*
 * Hosts the settings screens in one FrameLayout, starting with SettingView and returning to it on
 * back. It keeps in public static fields the state those views share: screen height, background,
 * the current user, the picked avatar and a handler. onCreate fills these before it creates the
 * first view, because SettingView reads screen_height in its constructor. onActivityResult turns a
 * gallery pick or a camera photo into a scaled bitmap and its bytes, then posts message 10099 to
 * myHandler when one is set.
 */
package com.renterix.encyclopedia.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.cyratix.utils.tools.LoadImage;
import com.cyratix.utils.tools.SystemTools;

import java.io.File;

/**
 * The settings screen: hosts one setting view at a time, starting with SettingView, and the state
 * the views share.
 */
public class SettingActivity extends Activity implements IActivity {

	public static Handler myHandler = null;
	public static Runnable run = null;
	public static int screen_height;
	public static Drawable backgroundDrawable;
	public static UserInfo userInfo;
	public static Bitmap myBitmap;
	public static byte[] mContent;
	public static String photoPath;
	/** The view a login or register goes on to; never null. */
	public static String gotoView = "";

	private FrameLayout mLayout;
	private String curTAG;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemTools.fullScreen(this);
		screen_height = SystemTools.getActivityHeight(this);
		backgroundDrawable = new BitmapDrawable(getResources(), LoadImage.loadImage(getResources(), R.raw.setting_bg));
		photoPath = SystemTools.getSDCardPJPath() + "setting_photo/";
		// mkdirs creates any missing parent folders and leaves an existing folder alone; its
		// boolean result is not checked.
		new File(photoPath).mkdirs();
		// createInitUser runs before getDBUserInfo, so userInfo is read back only after that step.
		LayoutTool.createInitUser(this);
		userInfo = LayoutTool.getDBUserInfo(this);

		mLayout = new FrameLayout(this);
		setContentView(mLayout);
		// The view object is not kept here; SettingView's constructor passes its own layout to
		// changeView.
		new SettingView(this, null);
	}

	@Override
	public void onBackPressed() {
		// curTAG is set by the showing view through setCurTAG. When it holds SettingView's tag,
		// back leaves the activity; from any other view, back builds a fresh SettingView instead.
		if (SettingView.TAG.equals(curTAG)) {
			finish();
		} else {
			new SettingView(this, null);
		}
	}

	/**
	 * Request 0 is a gallery pick, request 1 a CameraActivity photo written to the user's photo
	 * path; either becomes the 150 px avatar, redrawn by message 10099.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a capture whose write failed, leaves myBitmap
		// and mContent unchanged.
		if (resultCode != RESULT_OK)
			return;
		try {
			// Request 0 reads the whole picked stream into memory before scaling. A null intent or
			// URI on request 0 falls through to the final else and returns.
			if (requestCode == 0 && data != null && data.getData() != null) {
				byte[] picked = SystemTools.readStream(getContentResolver().openInputStream(data.getData()));
				myBitmap = LayoutTool.checkAndGetBitmap(picked, 150);
			} else if (requestCode == 1) {
				myBitmap = LayoutTool.checkAndGetBitmap(userInfo.getPhotoPath(), 150);
			} else {
				return;
			}
			mContent = LayoutTool.bitmapToByte(myBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the handler is not notified, so the shown avatar stays as it was.
			return;
		}
		// While no view has assigned myHandler, the new bitmap is still stored, but no redraw is
		// requested.
		if (myHandler != null)
			myHandler.sendEmptyMessage(10099);
	}

	@Override
	public ViewGroup getLayout() {
		return mLayout;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setCurTAG(String curTAG) {
		this.curTAG = curTAG;
	}
}
