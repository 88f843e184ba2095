/*
 * Base for setting screens that replace one another inside the activity's shared layout container.
 * The constructor lets the previous view run destory, empties the container, has the subclass
 * record its tag through setCurTAG, and cancels any pending SettingActivity.run on
 * SettingActivity.myHandler. It also stores the service singleton in a static field shared by all
 * subclasses.
 */
package com.renterix.encyclopedia.setting.view;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyratix.utils.net.rpc.BabycareServiceImpl;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.tools.SystemTools;

public abstract class AbstractView {
	
	protected static BabycareServiceInterface service = null;
	
	protected IActivity mActivity;
	protected ViewGroup mRelativeLayout;
	
	public AbstractView(IActivity mActivity,IView iview){
		if (iview!=null)iview.destory();
		
		this.mActivity = mActivity;
		
		removeAllChildViews();
		
		setCurTAG();
		
		if(SettingActivity.myHandler != null && SettingActivity.run != null) {
			SettingActivity.myHandler.removeCallbacks(SettingActivity.run);
		}
		
		service = BabycareServiceImpl.singleton();
	}
	
	public IActivity getIActivity(){
		return mActivity;
	}
	
	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initialisers and can rely only on mActivity and constants.
	 */
	public abstract void setCurTAG();
	
	public void localTaost(int id){
		SystemTools.ShowToastText(getIActivity().getActivity(), id, Toast.LENGTH_LONG);
	}
	
	public void removeAllChildViews(){
		mActivity.getLayout().removeAllViews();
	}
	
	public Resources getResources(){
		return mActivity.getResources();
	}
	
	public void changeView(View v){
		// FILL_PARENT in both directions makes each added view cover the whole container.
		ViewGroup.LayoutParams mparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	    mActivity.getLayout().addView(v,mparams);
	}
}
