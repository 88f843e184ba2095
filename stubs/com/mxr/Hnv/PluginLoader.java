// Stand-in for an outside ad/plug-in library that is not available here. It keeps the calls
// compiling and does nothing.
package com.mxr.Hnv;

import android.app.Activity;

public class PluginLoader {

	/** Would open the plug-in's activity of the given type; does nothing here. */
	public static void launchActivity(Activity activity, int type) {
	}
}
