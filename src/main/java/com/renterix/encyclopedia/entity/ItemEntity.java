/*
 * Plain data holder for one parsed item: its identifiers, Chinese and English texts with their
 * sound identifiers, explanation text, image margin and small-picture position.
 */
package com.renterix.encyclopedia.entity;

import android.graphics.Point;
import android.graphics.Rect;

public class ItemEntity {
	public String itemId = null;
	public String listImgId = null;
	public String imgId = null;
	public String cnText = null;
	public String cnSoundId = null;
	public String enText = null;
	public String enSoundId = null;
	public String explainationText = null;
	public Rect imageMargin; 
	public String smallPicId = null;
	public Point smallPicPos;
}
