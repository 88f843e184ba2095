package com.renterix.encyclopedia;

/**
 * The screen against the design the layouts are written for: 480 wide and 854 high, so the word
 * screen's bottom buttons (y 764, 85 high) fit. X and widths scale by width, Y and heights by
 * height.
 */
public class DeviceSizeConfig {
	public static final int DESIGN_WIDTH = 480;
	public static final int DESIGN_HEIGHT = 854;

	private static DeviceSizeConfig instance = null;

	public int nScreenWidth = DESIGN_WIDTH;
	public int nScreenHeight = DESIGN_HEIGHT;
	/**
	 * Both rates start at 1, so the fix methods return design values unchanged before init.
	 */
	public float widthScaleRate = 1f;
	public float heightScaleRate = 1f;

	private DeviceSizeConfig() {
	}

	/**
	 * Created on the first call.
	 */
	public static DeviceSizeConfig instance() {
		if (instance == null)
			instance = new DeviceSizeConfig();
		return instance;
	}

	/**
	 * Called by MainActivity with the display size before any screen reads the rates.
	 */
	public void init(int width, int height) {
		nScreenWidth = width;
		nScreenHeight = height;
		// A 720 by 1280 screen gives 1.5 and about 1.499.
		widthScaleRate = (float) width / DESIGN_WIDTH;
		heightScaleRate = (float) height / DESIGN_HEIGHT;
	}

	public int getDeviceWidth() {
		return nScreenWidth;
	}

	public int getDeviceHeight() {
		return nScreenHeight;
	}

	public int fixX(int x) {
		// Truncates toward zero: 85 at a rate of 1.499 gives 127.
		return (int) (x * widthScaleRate);
	}

	public int fixWidth(int width) {
		return fixX(width);
	}

	public int fixY(int y) {
		return (int) (y * heightScaleRate);
	}

	public int fixHeight(int height) {
		return fixY(height);
	}
}
