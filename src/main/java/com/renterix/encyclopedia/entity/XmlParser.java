/*
 * Turns a case XML file into a CaseEntity, reading it either from the app's assets or from a path
 * through SystemTools helpers before handing the stream to one pull-parser loop. While parsing, it
 * also refills the shared ResEntity tables with image and sound paths built from the given folder
 * path. Items are assembled from an Item start tag and its child tags, then added to the case when
 * the Item end tag arrives, so tag order in the file matters.
 */
package com.renterix.encyclopedia.entity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.Xml;

import com.cyratix.utils.tools.SystemTools;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	protected final static String CASE_TAG = "Case";
	protected final static String RES_TAG = "Res";
	protected final static String IAMGE_TAG = "Image";
	protected final static String SOUND_TAG = "Sound";
	protected final static String ITEM_TAG = "Item";
	protected final static String CNTEXT_TAG = "CnText";
	protected final static String ENTEXT_TAG = "EnText";
	protected final static String EXPLAINATION_TAG = "Explaination";
	protected final static String IAMGEMARGIN_TAG = "ImageMargin";
	protected final static String SMALLPIC_TAG = "SmallPic";

	/**
	 * Rejects a null context or an empty path with null. Read failures are printed and swallowed,
	 * also giving null, while parse errors still propagate.
	 */
	public static CaseEntity parseCaseXMLFromAsset(String XmlFilePath, Context context, String folderPath)
			throws XmlPullParserException, IOException {
		CaseEntity caseEntiy = null;
		if (context == null || "".equals(XmlFilePath)) {
			return null;
		}
		byte[] byteDate = null;
		try {
			InputStream in = context.getResources().getAssets().open(XmlFilePath);
			// The whole asset is read into memory first, then parsed from a byte stream.
			byteDate = SystemTools.readEncryptFile(in, -1);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != byteDate) {
			caseEntiy = parseXML(new ByteArrayInputStream(byteDate), folderPath);
		}
		return caseEntiy;
	}

	/**
	 * Returns null for an empty path or when SystemTools yields no stream; parse errors propagate
	 * to the caller.
	 */
	public static CaseEntity parseCaseXML(String XmlFilePath, String folderPath) throws XmlPullParserException,
			IOException {
		if ("".equals(XmlFilePath)) {
			return null;
		}
		InputStream inStream = SystemTools.readEncryptFileToStream(XmlFilePath);
		if (inStream != null) {
			return parseXML(inStream, folderPath);
		}
		return null;
	}

	protected static CaseEntity parseXML(InputStream inStream, String folderPath) throws XmlPullParserException,
			IOException {
		Log.i("XmlParser", "folder path:" + folderPath);
		CaseEntity caseEntity = null;
		// The stream is decoded as UTF-8 regardless of any encoding declared in the file.
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(inStream, "utf-8");
		int eventType = xmlParser.getEventType();
		ItemEntity itemEntity = null;
		boolean parseNow = true;
		while (parseNow) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// Clearing ResEntity here means every parse discards the resource tables of the
				// previous case.
				caseEntity = new CaseEntity();
				ResEntity.getInstance().clear();
              
				break;
			case XmlPullParser.START_TAG:
				String name = xmlParser.getName();
				// Case attributes that are absent are passed on as null.
				if (name.equals(CASE_TAG)) {
					caseEntity.setVersion(xmlParser.getAttributeValue(null, "version"));
					caseEntity.setName(xmlParser.getAttributeValue(null, "name"));
					caseEntity.setSpecies(xmlParser.getAttributeValue(null, "species"));
				} else if (name.equals(IAMGE_TAG)) {
					String imgId = xmlParser.getAttributeValue(null, "imgId");
					String src = xmlParser.getAttributeValue(null, "imgSrc");
					// Paths are formed by plain concatenation, so folderPath must end with a
					// separator: "/sd/case/" plus "a.png" gives "/sd/case/a.png".
					ResEntity.getInstance().addImageResEntity(imgId, folderPath + src);
				} else if (name.equals(SOUND_TAG)) {
					String soundId = xmlParser.getAttributeValue(null, "soundId");
					String src = xmlParser.getAttributeValue(null, "soundSrc");
					ResEntity.getInstance().addSoundResEntity(soundId, folderPath + src);
				} else if (name.equals(ITEM_TAG)) {
					// Each Item start tag begins a new entity; the child tags below fill whichever
					// item was started most recently.
					itemEntity = new ItemEntity();
					itemEntity.itemId = xmlParser.getAttributeValue(null, "itemId");
					itemEntity.imgId = xmlParser.getAttributeValue(null, "imgId");
				} else if (name.equals(CNTEXT_TAG)) {
					// Child tags met before any Item has started are ignored.
					if (itemEntity != null) {
						itemEntity.cnText = xmlParser.getAttributeValue(null, "text");
						itemEntity.cnSoundId = xmlParser.getAttributeValue(null, "soundId");
					}
				} else if (name.equals(ENTEXT_TAG)) {
					if (itemEntity != null) {
						itemEntity.enText = xmlParser.getAttributeValue(null, "text");
						itemEntity.enSoundId = xmlParser.getAttributeValue(null, "soundId");
					}
				} else if (name.equals(EXPLAINATION_TAG)) {
					if (itemEntity != null) {
						itemEntity.explainationText = xmlParser.getAttributeValue(null, "text");
					}
				} else if (name.equals(IAMGEMARGIN_TAG)) {
					if (itemEntity != null) {
						// Missing margin attributes default to 0, while non-numeric values throw
						// NumberFormatException.
						int left = 0;
						int right = 0;
						int top = 0;
						int botoom = 0;
						String temp;
						temp = xmlParser.getAttributeValue(null, "left");
						if (temp != null) {
							left = Integer.parseInt(temp);
						}
						temp = xmlParser.getAttributeValue(null, "right");
						if (temp != null) {
							right = Integer.parseInt(temp);
						}
						temp = xmlParser.getAttributeValue(null, "top");
						if (temp != null) {
							top = Integer.parseInt(temp);
						}
						temp = xmlParser.getAttributeValue(null, "bottom");
						if (temp != null) {
							botoom = Integer.parseInt(temp);
						}
						// Rect takes left, top, right, bottom, so the values are reordered from
						// the order they are read.
						itemEntity.imageMargin = new Rect(left, top, right, botoom);
					}
				}else if(name.equals(SMALLPIC_TAG)) { //x,y,imgId
					if(itemEntity != null) {
						int x = 0;
						int y = 0;
						String temp;
						temp = xmlParser.getAttributeValue(null, "x");
						if (temp != null) {
							x = Integer.parseInt(temp);
						}
						temp = xmlParser.getAttributeValue(null, "y");
						if (temp != null) {
							y = Integer.parseInt(temp);
						}
						// An absent x or y falls back to 0, so a SmallPic tag always sets a
						// position.
						itemEntity.smallPicPos = new Point(x, y);
						itemEntity.smallPicId = xmlParser.getAttributeValue(null, "imgId");
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = xmlParser.getName();
				if (name.equals(ITEM_TAG)) {
					// The item is added only when its end tag is reached, so an unclosed Item
					// never reaches the case.
					caseEntity.addItem(itemEntity);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				parseNow = false;
				break;
			default:
				break;
			}
			// next() is not called once END_DOCUMENT has been seen, which ends the loop without
			// reading past the end of the input.
			if (parseNow) {
				eventType = xmlParser.next();
			}
		}
		return caseEntity;
	}
}
