package com.cyratix.utils.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A View of a fixed size that draws bitmap layers in the order they were added. While the view
 * is selected or pressed, the pressed layers are drawn instead of the normal ones (when there
 * are any). Null bitmaps are skipped when drawing.
 */
public class MyImageView extends View {
	/**
	 * Reported by onMeasure as-is, whatever size the parent offers.
	 */
	private final int width;
	private final int height;
	private final List<Layer> layers = new ArrayList<Layer>();
	private final List<Layer> pressedLayers = new ArrayList<Layer>();
	/**
	 * Reused on every draw so onDraw allocates nothing.
	 */
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();

	private static class Layer {
		final Bitmap bitmap;
		final int x;
		final int y;
		// Source part of the bitmap; a width of -1 means the whole bitmap.
		final int sx;
		final int sy;
		final int sw;
		final int sh;

		Layer(Bitmap bitmap, int x, int y, int sx, int sy, int sw, int sh) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
			this.sx = sx;
			this.sy = sy;
			this.sw = sw;
			this.sh = sh;
		}
	}

	public MyImageView(Context context, int w, int h) {
		super(context);
		this.width = w;
		this.height = h;
	}

	public void addImageBitmap(Bitmap bitmap) {
		addImageBitmap(bitmap, 0, 0);
	}

	public void addImageBitmap(Bitmap bitmap, int x, int y) {
		// An sw of -1 draws the whole bitmap at its own size.
		layers.add(new Layer(bitmap, x, y, 0, 0, -1, -1));
		invalidate();
	}

	/**
	 * Draws the part of the bitmap that starts at sx,sy and is sw by sh pixels, with its top-left
	 * corner at x,y.
	 */
	public void addImageBitmap(Bitmap bitmap, int x, int y, int sx, int sy,
			int sw, int sh) {
		layers.add(new Layer(bitmap, x, y, sx, sy, sw, sh));
		invalidate();
	}

	public void addPressedImageBitmap(Bitmap bitmap) {
		pressedLayers.add(new Layer(bitmap, 0, 0, 0, 0, -1, -1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// onDraw picks the layer list from the pressed and selected states, so a change in them
		// needs a redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Layer> toDraw = layers;
		// Falls back to the normal layers when no pressed layer was added.
		if ((isSelected() || isPressed()) && !pressedLayers.isEmpty()) {
			toDraw = pressedLayers;
		}
		for (Layer layer : toDraw) {
			Bitmap bitmap = layer.bitmap;
			// Drawing a recycled bitmap throws, so it is skipped like a null one.
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			// Any negative sw draws the whole bitmap, whatever sh holds.
			if (layer.sw < 0) {
				canvas.drawBitmap(bitmap, layer.x, layer.y, null);
			} else {
				// At 1:1 scale: sx 10, sy 20, sw 30, sh 40 copies 10,20 to 40,60 onto x,y to
				// x+30,y+40.
				srcRect.set(layer.sx, layer.sy, layer.sx + layer.sw, layer.sy
						+ layer.sh);
				dstRect.set(layer.x, layer.y, layer.x + layer.sw, layer.y
						+ layer.sh);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			}
		}
	}
}
