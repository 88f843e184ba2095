/*
 * Draws a horizontal row of small circle indicators, one per page, with one of them highlighted.
 * The constructor paints two 16 by 16 circle bitmaps once per instance: dark grey for normal and
 * white for pressed. Every ImageView in the row shows one of these two bitmaps. setPressIndex
 * moves the highlight. getContentWidth gives the row's width so a parent, such as SlideView, can
 * centre it.
 */
package com.renterix.encyclopedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PointHint 
extends LinearLayout
{
	protected final int nNormalColor = Color.DKGRAY;
	protected final int nPressColor = Color.WHITE;
	protected final int DEFAULT_PADDING = 5;
	protected final int DEFAULT_POINT_WIDTH = 16;
	
	/**
	 * Drawn once in the constructor and shared by every view in hintViews.
	 */
	protected final Bitmap defaultNormalBitmap = Bitmap.createBitmap(DEFAULT_POINT_WIDTH,DEFAULT_POINT_WIDTH,Config.ARGB_8888);
	protected final Bitmap defaultPressBitmap = Bitmap.createBitmap(DEFAULT_POINT_WIDTH, DEFAULT_POINT_WIDTH, Config.ARGB_8888);
	
	protected ImageView[]hintViews;
	
	public PointHint(Context context,int pHintCount,int curPos) {
		super(context);
		Canvas canvas = new Canvas();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Circles are centred at (8, 8) with radius 7, so the anti-aliased edge stays one pixel
		// inside the 16-pixel bitmap.
		int half_width = DEFAULT_POINT_WIDTH/2;
		paint.setColor(nNormalColor);
		canvas.setBitmap(defaultNormalBitmap);
		canvas.drawCircle(half_width,half_width ,half_width-1, paint);
		canvas.save( Canvas.ALL_SAVE_FLAG);
				
		canvas.restore();
		
		paint.setColor(nPressColor);
		canvas.setBitmap(defaultPressBitmap);
		canvas.drawCircle(half_width, half_width, half_width - 1, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		// A count of zero or less is raised to 1, so the row always holds at least one dot.
		if(pHintCount<=0)pHintCount = 1;
		hintViews = new ImageView[pHintCount];
		
		this.setOrientation(HORIZONTAL);
		this.setPadding(2, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int ii=0;ii<pHintCount;++ii)
		{
			hintViews[ii] = new ImageView(context);
			hintViews[ii].setImageBitmap(defaultNormalBitmap);
			hintViews[ii].setPadding(0, 0, DEFAULT_PADDING,0);
			// A curPos outside 0 to pHintCount - 1 matches no index, leaving every dot in the
			// normal colour.
			if(ii == curPos)
				hintViews[ii].setImageBitmap(defaultPressBitmap);
			
			this.addView(hintViews[ii],params);
		}
			
	}
	
	public void setPressIndex(int pPressIndex)
	{
		// Out-of-range indexes are ignored and the previous highlight stays.
		if(pPressIndex<0||pPressIndex>=hintViews.length)
			return;
		
		for(int ii=0;ii<hintViews.length;++ii){
			if(ii == pPressIndex)
				this.hintViews[ii].setImageBitmap(defaultPressBitmap);
			else
				this.hintViews[ii].setImageBitmap(defaultNormalBitmap);
		}
		
		// postInvalidate queues a redraw and may be called off the UI thread.
		this.postInvalidate();
	}
	
	public int getContentWidth()
	{
		// Each circle is followed by DEFAULT_PADDING, except the last: 4 circles of width 16 give
		// 4 * (16 + 5) - 5 = 79.
		return hintViews.length*(defaultNormalBitmap.getWidth()+DEFAULT_PADDING)-DEFAULT_PADDING;
	}
}
