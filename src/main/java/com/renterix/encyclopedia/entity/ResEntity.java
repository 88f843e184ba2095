/*
 * Singleton registry mapping image and sound identifiers to file paths, filled while a case file
 * is parsed and emptied at the start of each parse. Callers resolve identifiers to paths or load
 * bitmaps through it, so lookups only see resources from the most recently parsed case.
 */
package com.renterix.encyclopedia.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyratix.utils.tools.LoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class ResEntity {

  private ResEntity() {
  }

  protected static ResEntity instance = null;

  /**
   * Creates the single instance lazily on first call; there is no locking around the null check.
   */
  public static ResEntity getInstance() {
    if (instance == null) {
      instance = new ResEntity();
    }
    return instance;
  }

  protected HashMap<String, String> imageIdToSrc = new HashMap<String, String>();
  protected HashMap<String, String> soundIdToSrc = new HashMap<String, String>();

  public void clear() {
    imageIdToSrc.clear();
    soundIdToSrc.clear();
  }

  /**
   * The first path registered for an identifier wins; later duplicates are ignored rather than
   * overwriting it.
   */
  public void addImageResEntity(String imageId, String src) {
    if (!imageIdToSrc.containsKey(imageId)) {
      imageIdToSrc.put(imageId, src);
    }
  }

  public void addSoundResEntity(String soundId, String src) {
    if (!soundIdToSrc.containsKey(soundId)) {
      soundIdToSrc.put(soundId, src);
    }
  }

  /**
   * Returns null for a null, empty or unregistered identifier, so callers must handle a missing
   * path.
   */
  public String getImageSrc(String imageId) {
    String imagePath = null;
    if (imageId != null && !"".equals(imageId) && imageIdToSrc.containsKey(imageId)) {
      imagePath = imageIdToSrc.get(imageId);
    }
    return imagePath;
  }

  public String getSoundSrc(String soundId) {
    String soundPath = null;
    if (soundId != null && !"".equals(soundId) && soundIdToSrc.containsKey(soundId)) {
      soundPath = soundIdToSrc.get(soundId);
    }
    return soundPath;
  }

  protected ArrayList<BitmapItem> bitmapItems;

  protected class BitmapItem {
    public Bitmap bitmap = null;
    public String src;
    public int refTime = 0;
  }

  protected final static int BITMAP_COUNT_MAX = 10;

  /**
   * Passes a null context, so this path only works for file-system sources, never assets.
   */
  public Bitmap getImageById(String id) {
    Log.i("breakpoint", "id is = " + id);
    return getImage(null, id, false);
  }

  public Bitmap getAssetImageById(Context context, String id) {
    return getImage(context, id, true);
  }

  /**
   * Loads from assets with the given context or from the file system, and returns null when the
   * identifier is empty or unmapped.
   */
  private Bitmap getImage(Context context, String id, boolean isFromAsset) {
    Bitmap bitmap = null;
    if (id != null && !"".equals(id)) {
      if (bitmapItems == null) {
        bitmapItems = new ArrayList<BitmapItem>();
      }
      String src = imageIdToSrc.get(id);
      if (src != null) {
        if (isFromAsset) {
          bitmap = LoadImage.loadImageFromAssetFile(context, src);
        } else {
          bitmap = LoadImage.loadImage(src);
        }
      }

    }
    return bitmap;
  }
}
