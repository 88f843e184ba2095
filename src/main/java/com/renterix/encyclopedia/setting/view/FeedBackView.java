/*
 * Builds the feedback screen in code: a title bar, a multiline box capped at 300 characters, a
 * send button, and a hidden progress bar in the top right corner. All sizes come from a properties
 * resource tuned for an 800-pixel-tall screen and are scaled by screen height over 800. The
 * constructor must compute those sizes before init() lays out the views, and init() ends by
 * calling operation(), which wires the button and replaces the shared SettingActivity.myHandler. A
 * send checks network and text, sets hasSend, arms a 10-second timeout runnable on that handler
 * and calls service.userFeedback. The reply and the timeout both come back as handler messages,
 * which show toasts, hide the progress bar, and either clear hasSend or open SettingView.
 */
package com.renterix.encyclopedia.setting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.R;
import com.cyratix.utils.net.gpb.UserFeedbackResp;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadProperties;
import com.cyratix.utils.tools.SystemTools;

/**
 * @Description 设置/意见反馈
 *
 */
public class FeedBackView extends AbstractView implements IView {

	public static final String TAG = "FeedBackView";
	private EditText contentEdit;
	private TextView top;
	private Button sendBtn;
	private ProgressBar mProgressBar;
	private RelativeLayout.LayoutParams params;
	/** 头部 和 反馈内容 **/
	public final int topId = 1, contentEditId = 2;
	/**
	 * Handler message codes: the feedback callback posts the success and failure codes, and the
	 * handler ignores the draw code.
	 */
	public final int MESSAGE_SUCESS = 100, MESSAGE_FAILED = 111, MESSAGE_DRAW = 123;
	private final int maxLength = 300;// 字数限制;
	/**
	 * True while a feedback request is pending; the callback or the timeout message clears it, and
	 * in between it blocks a second send.
	 */
	private boolean hasSend;
	private LoadProperties loadProperties;
	private float screenScale = 0;
	private int progressBar_size = 0;
	private int contentEditWidth = 0;
	private int contentEditHeight = 0;
	private int btnWidth = 0;
	private int btnHeight = 0;
	private int margin_top = 0;
	private int editSize = 0;

	public FeedBackView(IActivity mActivity, IView destoryView) {
		super(mActivity, destoryView);
		loadProperties = new LoadProperties(getResources(), R.raw.feedbackview);
		// Scale factor for every size below, since each is stored for an 800-pixel screen height;
		// on a 1280-pixel screen it is 1.6, so a 100-pixel property becomes 160.
		screenScale = SettingActivity.screen_height / 800f;
		int top_width = loadProperties.getIntProperty("setting_top_width_800");
		int top_height = loadProperties.getIntProperty("setting_top_heigt_800");
		top_height = (int) (top_height * screenScale);
		progressBar_size = loadProperties.getIntProperty("progressbar_size_800");
		progressBar_size = (int) (progressBar_size * screenScale);
		contentEditWidth = loadProperties.getIntProperty("feedbackview_content_width_800");
		contentEditHeight = loadProperties.getIntProperty("feedbackview_content_height_800");
		contentEditWidth = (int) (contentEditWidth * screenScale);
		contentEditHeight = (int) (contentEditHeight * screenScale);
		btnWidth = loadProperties.getIntProperty("feedbackview_btn_width_800");
		btnHeight = loadProperties.getIntProperty("feedbackview_btn_height_800");
		btnWidth = (int) (btnWidth * screenScale);
		btnHeight = (int) (btnHeight * screenScale);
		// Half the height left over after the title, the text box and the button, used as the gap
		// above the button; with height 800, a 100 title, a 400 box and an 80 button it is (800 -
		// 580) >> 1 = 110.
		margin_top = (SettingActivity.screen_height - top_height - contentEditHeight - btnHeight) >> 1;
		editSize = loadProperties.getIntProperty("editSize_800");
		// The property value goes through px2sp first and is then scaled, giving the text size in
		// sp.
		editSize = (int) (LayoutTool.px2sp(getIActivity().getActivity(), editSize) * screenScale);
		mRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		top = LayoutTool.createTop(mRelativeLayout, topId, getIActivity().getActivity(), R.string.top_feedback, top_width, top_height);
		changeView(mRelativeLayout);
		init();
		// Copies the user's uid, email and stored password value into the static RpcConfig fields;
		// with no user these keep whatever values they held before.
		if (SettingActivity.userInfo != null) {
			RpcConfig.userId = SettingActivity.userInfo.getUid();
			RpcConfig.loginName = SettingActivity.userInfo.getEmail();
			RpcConfig.passwordHashed = SettingActivity.userInfo.getPassword();
		}
		SystemTools.CancelShowToastText();
	}

	public void init() {
		contentEdit = new EditText(getIActivity().getActivity());
		contentEdit.setBackgroundResource(R.drawable.edit_content);
		contentEdit.setId(contentEditId);
		contentEdit.setTextSize(editSize);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setHint(getIActivity().getActivity().getText(R.string.feed_back_hint));
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// Hides the hint while the box has focus by stashing it in the view tag; restoring it on
		// focus loss depends on an earlier focus gain having set that tag.
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}

			}
		});
		// The box spans the full width at the scaled height, below the title; the button is placed
		// against the box's id, which init has already set.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, contentEditHeight);
		// 设置相对位置
		params.addRule(RelativeLayout.BELOW, top.getId());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(contentEdit, params);

		sendBtn = new Button(getIActivity().getActivity());
		sendBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(getIActivity().getActivity(), R.raw.setting_upload_btn,
				R.raw.setting_upload_btn_push));

		params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		params.addRule(RelativeLayout.BELOW, contentEdit.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, margin_top, 0, 0);
		mRelativeLayout.addView(sendBtn, params);

		mProgressBar = new ProgressBar(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(progressBar_size, progressBar_size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
		operation();
	}

	public void operation() {
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimmed so that text made only of spaces counts as empty in the check below.
				final String msg = contentEdit.getText().toString().trim();
				if (!SystemTools.isNetworkAvailable(getIActivity().getActivity())) {
					localTaost(R.string.NETWORK_ISNOT_AVAILABLE_PLS_OPEN);
					return;
				}

				// 验证参数
				if (SystemTools.emptyOrNullString(msg)) {
					localTaost(R.string.SETTING_NOT_EMPTY);
					return;
				}

				if (hasSend) {
					localTaost(R.string.SETTING_FEEDBACK_ING);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					hasSend = true;
					// The timeout runnable is kept in the static SettingActivity.run so that both
					// the reply callback and the timeout message can cancel it; after 10000 ms it
					// posts message 10086.
					SettingActivity.run = new Runnable() {
						@Override
						public void run() {
							Message msgDraw = new Message();
							msgDraw.what = 10086;
							SettingActivity.myHandler.sendMessage(msgDraw);
						}
					};
					SettingActivity.myHandler.postDelayed(SettingActivity.run, 10000);
					// A non-null response counts as success; the callback posts the outcome to the
					// handler rather than touching views itself.
					service.userFeedback(msg, new BabycareServiceInterface.UserFeedbackCallback() {
						@Override
						public int onReceive(UserFeedbackResp r) {
							Message msg = SettingActivity.myHandler.obtainMessage();
							if (r != null) {
								msg.what = MESSAGE_SUCESS;
							} else {
								msg.what = MESSAGE_FAILED;
							}
							SettingActivity.myHandler.sendMessage(msg);
							// Removing the pending timeout stops the too-long toast from appearing
							// after a reply has come in.
							if (SettingActivity.run != null) {
								SettingActivity.myHandler.removeCallbacks(SettingActivity.run);
								SettingActivity.run = null;
							}
							hasSend = false;
							return 0;
						}
					});
				}
			}
		});
		// Replaces the shared handler held by SettingActivity, so from now on every message posted
		// there arrives here, including the timeout and keyboard codes.
		SettingActivity.myHandler = new Handler() {
			// 重写handleMessage()方法，此方法在UI线程运行
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_SUCESS:
					localTaost(R.string.SETTING_FEEDBACK_SUCESS);
					if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					// Constructs a SettingView, passing this view as the one to destroy.
					new SettingView(getIActivity(), FeedBackView.this);
					break;
				case MESSAGE_FAILED:
					localTaost(R.string.SETTING_FEEDBACK_FAILED);
					if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				case MESSAGE_DRAW:
					break;
				// Shows the soft keyboard, but only when the text box currently holds focus.
				case 9984:
					if (contentEdit != null && contentEdit.isFocused()) {
						InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(contentEdit, 0);
					}
					break;
				// Timeout path: the request is given up locally so the user can send again, though
				// a reply arriving later still posts success or failure.
				case 10086:
					localTaost(R.string.SETTING_TOLONG);
					if (SettingActivity.run != null) {
						SettingActivity.myHandler.removeCallbacks(SettingActivity.run);
						SettingActivity.run = null;
					}
					if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					hasSend = false;
					break;

				// Any other code only hides the progress bar.
				default:
					if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void destory() {
	}

	@Override
	public void setCurTAG() {
		// Reports this view's TAG to the host activity as the current one.
		getIActivity().setCurTAG(TAG);
	}
}
