/*
 * Builds a full-screen loading frame: a background drawable with a row of four dot views padded
 * down by TopPadding and centred across the device width. Every dot shares one normal bitmap and
 * one larger pressed bitmap, both scaled once in the constructor. Progress comes in through
 * setPressPointByPercent or setPressPoint, which post a message to mHandler. The handler then
 * marks dots 0 through the given index as selected. Callers place getLoadingView in their layout,
 * and getFullParams supplies fill-parent params for it.
 */
package com.renterix.encyclopedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyratix.utils.base.MyImageView;
import com.cyratix.utils.tools.LoadImage;

public class Loading
{
	public static final int PROGRESS_100=100;
	protected final int TopPadding = 789;
	protected final int BetweenPointMargin = 30;
	protected final int POINT_WIDTH = 25;
	/**
	 * Input value at which every dot is lit; setPressPointByPercent maps 0 to LOAD_MAX_PERCENT
	 * onto dot indexes 0 to MAX_POINT_COUNT.
	 */
	public final int LOAD_MAX_PERCENT = 10;
	protected final int MAX_POINT_COUNT = 4;

	/**
	 * Message code and bundle key shared by setPressPoint, which writes them, and mHandler, which
	 * reads them.
	 */
	protected final int SET_SELECT_MSG=76;	
	protected final String SET_SELECT_DATA="index";
	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs
	 * Loading, and the dot views are changed on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int nIndex = 0;
			switch (msg.what)
			{
			case SET_SELECT_MSG:
				nIndex = msg.getData().getInt(SET_SELECT_DATA);
				// Lights every dot from 0 through nIndex inclusive and never clears one, so shown
				// progress only grows; index 2 lights the first three dots.
				for(int ii=0;ii<=nIndex;++ii){
					pointsView[ii].setSelected(true);
					pointsView[ii].postInvalidate();
				}
				break;
			}
		}
	};
	/**
	 * Both bitmaps are shared by all four dot views rather than copied per view.
	 */
	protected final Bitmap normalPointBitmap;
	protected final Bitmap pressPointBitmap;

	protected ViewGroup.LayoutParams fullParams;
	protected LinearLayout.LayoutParams loadingPointlayoutParams;
	protected FrameLayout loadingView;
	protected LinearLayout pointLinearLayout;

	protected LinearLayout.LayoutParams loadingPointParams;

	protected final int LeftPadding;

	protected MyImageView[] pointsView;

	protected Context context;

	public Loading(Context context)
	{
		this.context = context;
		fullParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		loadingPointlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		loadingView = new FrameLayout(context);
		loadingView.setBackgroundResource(R.drawable.first_view);

		loadingPointParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This right margin after each dot is the gap that the LeftPadding sum counts three times.
		loadingPointParams.setMargins(0, 0, DeviceSizeConfig.instance().fixX(BetweenPointMargin), 0);

		
		// Centres the dot row by the scaled sizes of the dots and gaps: 4 dots of 25 plus 3 gaps of
		// 30 gives 190, so a 480-wide device at the base scale gets (480 - 190) / 2 = 145.
		LeftPadding = (DeviceSizeConfig.instance().getDeviceWidth() - DeviceSizeConfig.instance().fixX(MAX_POINT_COUNT * POINT_WIDTH + (MAX_POINT_COUNT - 1) * BetweenPointMargin)) / 2;

		pointLinearLayout = new LinearLayout(context);
		pointLinearLayout.setPadding(LeftPadding,DeviceSizeConfig.instance().fixY(TopPadding), 0, 0);

		// normal
		Bitmap temp = LoadImage.loadImage(context.getResources(), R.drawable.loading_point_normal);
		// The source bitmap is recycled right after scaling, unless scaling kept it as it was.
		normalPointBitmap = Bitmap.createScaledBitmap(temp, DeviceSizeConfig
				.instance().fixWidth(POINT_WIDTH), DeviceSizeConfig.instance()
						.fixHeight(POINT_WIDTH),
				false);
		if (temp != normalPointBitmap)
			temp.recycle();

		// press
		temp = LoadImage.loadImage(context.getResources(),
				R.drawable.loading_point_press);
		// The pressed dot starts 10 units larger than the normal one, 35 against 25, before
		// fixWidth and fixHeight are applied.
		int nPressedWidth = POINT_WIDTH + 10;
		pressPointBitmap = Bitmap.createScaledBitmap(temp, DeviceSizeConfig
				.instance().fixWidth(nPressedWidth), DeviceSizeConfig.instance()
						.fixHeight(nPressedWidth),
				false);
		if (temp != pressPointBitmap)
			temp.recycle();

		pointsView = new MyImageView[MAX_POINT_COUNT];
		for (int i = 0; i < pointsView.length; ++i)
		{
			pointsView[i] = new MyImageView(context,
					DeviceSizeConfig.instance().fixWidth(POINT_WIDTH),
					DeviceSizeConfig.instance().fixHeight(POINT_WIDTH));
			pointsView[i].addImageBitmap(normalPointBitmap);
			pointsView[i].addPressedImageBitmap(pressPointBitmap);
			pointLinearLayout.addView(pointsView[i], loadingPointParams);
		}

		// The dot row is added on top of the frame's background drawable.
		loadingView.addView(pointLinearLayout, loadingPointlayoutParams);
	}

	public ViewGroup.LayoutParams getFullParams()
	{
		return this.fullParams;
	}

	public View getLoadingView()
	{
		return loadingView;
	}

	/**
	 * Integer division picks the dot: 5 gives 5 * 4 / 10 = 2, 0 to 2 give 0, and 10 or more give
	 * 4, which setPressPoint lowers to 3. A negative value such as -3 gives -12 / 10 = -1, so the
	 * handler lights nothing.
	 */
	public void setPressPointByPercent(int nPercent)
	{
		int index = 0;
		if (nPercent >= LOAD_MAX_PERCENT)
			index = MAX_POINT_COUNT;
		else
			index = nPercent * MAX_POINT_COUNT / LOAD_MAX_PERCENT;
		setPressPoint(index);
	}

	public void setPressPoint(int index)
	{
		// Only the upper bound is clamped, to the last dot; a negative index passes through and
		// lights no dot.
		if (index >= pointsView.length)
			index = pointsView.length - 1;
		
		// The index travels in the message's Bundle under SET_SELECT_DATA, and what is set to
		// SET_SELECT_MSG so the handler's switch picks it up.
		Bundle data = new Bundle();
		data.putInt(SET_SELECT_DATA, index);
		Message msg = mHandler.obtainMessage();
		msg.setData(data);
		msg.what = SET_SELECT_MSG;
		mHandler.sendMessage(msg);
	}
}
