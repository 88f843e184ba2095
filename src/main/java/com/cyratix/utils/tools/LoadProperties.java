package com.cyratix.utils.tools;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads a properties file stored as a raw resource. */
public class LoadProperties {
	private final Properties properties = new Properties();

	/**
	 * A missing or unreadable resource leaves the properties empty, so every key then reads as 0.
	 */
	public LoadProperties(Resources res, int rawId) {
		InputStream in = null;
		try {
			in = res.openRawResource(rawId);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the value for key as an int. A missing key gives 0; a value that is not a number
	 * throws NumberFormatException.
	 */
	public int getIntProperty(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			return 0;
		}
		// Trimmed first, so " 42 " gives 42.
		return Integer.parseInt(value.trim());
	}
}
