/*
 * Lays out a FlingGallery of adapter pages above a PointHint that marks the current page. When a
 * slide finishes, the gallery's callback moves the hint highlight to the new position. Touches
 * that reach the gallery, or reach this view directly, are passed to onGalleryTouchEvent.
 * getCurPos reads the position back from the gallery.
 */
package com.renterix.encyclopedia;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class SlideView extends LinearLayout
{
	protected final String tag = "SlideView";
	
	protected FlingGallery mGallery;
	
	protected PointHint hintView;
	
	public SlideView(Context context,Adapter adapter)
	{
		super(context);
		 
		int nCount = adapter.getCount();
		
		// An empty adapter leaves this view with no children and mGallery null; getCurPos then
		// gives 0 and touches are not taken.
		if(nCount<=0){
			Log.e(tag, "adapter size:"+adapter.getCount());
			return;
		}
		setOrientation(LinearLayout.VERTICAL);
		
		// Used only to centre the hint row in the lower panel.
		int nWidth = DeviceSizeConfig.instance().nScreenWidth;
		
		{
			
			// The gallery gets the device height minus fixHeight(150).
			LinearLayout.LayoutParams slidePara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					DeviceSizeConfig.instance().getDeviceHeight() - DeviceSizeConfig.instance().fixHeight(150));
			mGallery = new FlingGallery(context, null);
			mGallery.setIsGalleryCircular(false);
			mGallery.setAnimationDuration(500);
			// The gallery starts at position 0, which matches the curPos of 0 given to PointHint
			// below.
			mGallery.setAdapter(adapter, 0);
			mGallery.setFinishSlideCallback(new FlingGallery.FinishSlideCallback()
			{
				public void finishSlide(int curPos)
				{
					// hintView is assigned only after this callback is set, so the check covers a
					// slide finishing before then.
					if (hintView != null) {
						hintView.setPressIndex(curPos);
					}
				}
			});
			mGallery.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					mGallery.onGalleryTouchEvent(event);
					
					// Returning false lets the gallery's own touch handling run after this
					// forwarding.
					return false;
				}
			});
			addView(mGallery,slidePara);
		}
		{
			LinearLayout contentPanel = new LinearLayout(context);
			LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					DeviceSizeConfig.instance().getDeviceHeight() - DeviceSizeConfig.instance().fixHeight(150));
			hintView = new PointHint(context,nCount,0);
			int nContentWidth = hintView.getContentWidth();
			
			// Left padding is half the free width less 20: a 480-wide screen with four pages
			// (content width 79) gives 401 / 2 - 20 = 180.
			contentPanel.setPadding((nWidth-nContentWidth)/2-20, 0, 0, 0);
			contentPanel.addView(hintView,contentPara);
		
			addView(contentPanel,contentPara);
		}
	}
	public int getCurPos()
	{
		return mGallery == null ? 0 : mGallery.getCurrentPosition();
	}
	
	public boolean onTouchEvent(MotionEvent ev)
	{
		// With an empty adapter there is no gallery, so every touch is reported as not handled.
		return mGallery != null && mGallery.onGalleryTouchEvent(ev);
	}
}
