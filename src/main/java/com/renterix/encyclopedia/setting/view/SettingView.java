/*
 * Builds the settings home layout: a title bar from LayoutTool.createTop and three buttons stacked
 * under it, each below the previous one and centered horizontally. Sizes are read from the
 * settingview properties as values for an 800-pixel-high screen and scaled by screen_height / 800,
 * so SettingActivity must set screen_height first. Each button opens another settings view and
 * passes this view as the previous one.
 */
package com.renterix.encyclopedia.setting.view;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.R;
import com.cyratix.utils.tools.LoadProperties;

/**
 * 设置首页: the title and a button each for the baby profile, the accounts and the feedback.
 */
public class SettingView extends AbstractView implements IView {

	public static final String TAG = "SettingView";
	/**
	 * These fixed ids let the RelativeLayout.BELOW rules refer to sibling views; they only need to
	 * be unique within mRelativeLayout.
	 */
	public final int topId = 1;
	public final int babyAccountBtnId = 2;
	public final int managerAccountBtnId = 3;
	public final int feedBackBtnId = 4;

	private TextView top;
	private LoadProperties loadProperties;
	private float screenScale;
	private int btn_width;
	private int btn_height;
	private int margin_top;

	public SettingView(IActivity mActivity, IView iview) {
		super(mActivity, iview);
		loadProperties = new LoadProperties(getResources(), R.raw.settingview);
		// Example: on a 1280-pixel-high screen screenScale is 1.6, so a btn_height_800 of 100
		// gives 160 pixels; the int casts truncate toward zero.
		screenScale = SettingActivity.screen_height / 800f;
		// The title width is used unscaled, unlike the other four values.
		int top_width = loadProperties.getIntProperty("setting_top_width_800");
		int top_height = (int) (loadProperties.getIntProperty("setting_top_heigt_800") * screenScale);
		btn_width = (int) (loadProperties.getIntProperty("btn_width_800") * screenScale);
		btn_height = (int) (loadProperties.getIntProperty("btn_height_800") * screenScale);
		margin_top = (int) (loadProperties.getIntProperty("margin_top_800") * screenScale);

		mRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		top = LayoutTool.createTop(mRelativeLayout, topId, getIActivity().getActivity(), R.string.top_setting,
				top_width, top_height);
		// init runs after changeView; the buttons still appear because they are added to the same
		// mRelativeLayout that was handed over.
		changeView(mRelativeLayout);
		init();
	}

	public void init() {
		// The first button sits below the id that createTop gave the title, and each later button
		// sits below the previous button's id.
		Button babyAccountBtn = addButton(babyAccountBtnId, top.getId(), R.drawable.babyaccountbtn,
				R.drawable.babyaccountbtn_down);
		babyAccountBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new BabyAccountView(getIActivity(), SettingView.this);
			}
		});
		Button managerAccountBtn = addButton(managerAccountBtnId, babyAccountBtnId, R.drawable.manageraccountbtn,
				R.drawable.manageraccountbtn_down);
		managerAccountBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ManagerAccountView(getIActivity(), SettingView.this);
			}
		});
		Button feedBackBtn = addButton(feedBackBtnId, managerAccountBtnId, R.drawable.feedbackbtn,
				R.drawable.feedbackbtn_down);
		feedBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new FeedBackView(getIActivity(), SettingView.this);
			}
		});
	}

	/**
	 * Creates a button with a normal/pressed background from LayoutTool.setStateListDrawable,
	 * sized btn_width by btn_height and placed margin_top below the view with id belowId. The
	 * caller attaches the click listener.
	 */
	private Button addButton(int id, int belowId, int up, int down) {
		Button button = new Button(getIActivity().getActivity());
		button.setId(id);
		button.setBackgroundDrawable(LayoutTool.setStateListDrawable(getIActivity().getActivity(), up, down));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.BELOW, belowId);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, margin_top, 0, 0);
		mRelativeLayout.addView(button, params);
		return button;
	}

	@Override
	public void setCurTAG() {
		getIActivity().setCurTAG(TAG);
	}

	@Override
	public void destory() {
	}
}
