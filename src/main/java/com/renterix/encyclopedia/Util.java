/*
 * A float minimum that returns b on ties or when either value is NaN.
 */
package com.renterix.encyclopedia;

public class Util {

	public static float min(float a, float b) {
		return a < b ? a : b;
	}
}
