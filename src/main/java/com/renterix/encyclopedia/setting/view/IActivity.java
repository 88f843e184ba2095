/*
 * Host contract giving setting views their root layout, activity, resources and a setter for the
 * current view tag.
 */
package com.renterix.encyclopedia.setting.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

public interface IActivity {
	public ViewGroup getLayout();

	public Activity getActivity();

	public Resources getResources();

	public void setCurTAG(String curTAG);

}
