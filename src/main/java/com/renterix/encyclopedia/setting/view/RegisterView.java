/*
 * Builds a registration form (email, password, confirmation, button and a hidden spinner) whose
 * sizes come from a raw properties resource, scaled by screen height relative to 800. A tap
 * validates input locally, then calls service.register; on success it logs in with the same
 * credentials and, depending on SettingActivity.gotoView, either creates a new UserInfo or
 * completes the existing one and uploads it through modifyUserInfo. Results travel as messages to
 * SettingActivity.myHandler, which operation() replaces with this view's handler; that handler
 * saves the user to the database, remembers the email in preferences and opens the next view. A
 * delayed runnable posts a timeout message after 10 seconds unless the register callback cancels
 * it first.
 */
package com.renterix.encyclopedia.setting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;
import com.cyratix.utils.crypt.Crypt;
import com.cyratix.utils.net.gpb.LoginResp;
import com.cyratix.utils.net.gpb.ModifyUserInfoResp;
import com.cyratix.utils.net.gpb.RegisterResp;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadProperties;
import com.cyratix.utils.tools.SystemTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterView extends AbstractView implements IView {
	
	public static final String TAG  = "RegisterView";
	
	
	//--------------------------------------------------------------------------------------
	public final int topId = 1;
	/**
	 * Ids 1 to 12 are distinct, which the RelativeLayout BELOW and RIGHT_OF rules below rely on to
	 * find their anchors.
	 */
	public final int registerBtnId = 2;
	public final int layoutId = 3;
	
	public final int nameTextId = 4;
	public final int pswTextId = 5;
	public final int psw2TextId = 6;
	
	public final int nameEditId = 7;
	public final int pswEditId = 8;
	public final int psw2EditId = 9;
	
	public final int layoutOneId = 10;
	public final int layoutTwoId = 11;
	public final int layoutThreeId = 12;
	
	/**
	 * Opaque ARGB colour shared by the three labels.
	 */
	private final int textColor = 0xff591d1d;
	/**
	 * Applied as a LengthFilter to all three fields; registe further limits passwords to 18
	 * characters.
	 */
	private final int maxLength = 40;
	//--------------------------------------------------------------------------------------
	
	private Button registerBtn;

	private TextView nameTextView;
	private TextView pswTextView;
	private TextView psw2TextView;

	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText password2Edit;
	private ProgressBar mProgressBar;


	/**
	 * Filled from the register response and read later by the login callback for the user id and
	 * photo file name.
	 */
	private String Uid = null;
	
	/**
	 * Copied from the fields on each tap so the asynchronous callbacks can still read them; the
	 * success message resets them to null.
	 */
	String email = null;
	String password = null;
	String password2 = null;
	
	private RelativeLayout.LayoutParams params; 
	
	/**
	 * Set just before the request is sent; cleared by the register callback or by the timeout
	 * message, so a second tap in between sends nothing.
	 */
	private boolean isRegistering = false;
	private LoadProperties loadProperties;
	
	//使用在自己控制变量
	private float screenScale; 
	private int progressBar_size;
	private int btn_width,btn_height;
	private int register_edit_width, register_edit_height; 
	private int editSize,textSize;
	private int margin_top;
	
	public RegisterView(IActivity mActivity, IView iview) {
		super(mActivity, iview);
		
		loadProperties = new LoadProperties(getResources() , R.raw.registerview);
		
		// Example: a screen height of 1280 gives 1.6, so a property value of 50 becomes 80 pixels
		// after the int cast.
		screenScale = SettingActivity.screen_height / 800f;
		
		// top
		int top_width = loadProperties.getIntProperty("setting_top_width_800");
		// Only the top bar's height follows screenScale; its width is used as read.
		int top_height = (int) (loadProperties.getIntProperty("setting_top_heigt_800") * screenScale);
		
		//progressBar
		progressBar_size = (int) (loadProperties.getIntProperty("progressbar_size_800") * screenScale);
		//registerBtn
		btn_width = loadProperties.getIntProperty("btn_width_800");
		btn_height = loadProperties.getIntProperty("btn_height_800");
		// Scaled after reading, with truncation: 75 at scale 1.6 becomes 120.
		btn_width = (int) (btn_width * screenScale);
		btn_height = (int) (btn_height * screenScale);
		// edit
		register_edit_width = loadProperties.getIntProperty("register_edit_width_800");
		register_edit_height = loadProperties.getIntProperty("register_edit_height_800");
		register_edit_width = (int) (register_edit_width * screenScale);
		register_edit_height = (int) (register_edit_height * screenScale);
		// size 
		editSize = loadProperties.getIntProperty("editSize_800");
		textSize = loadProperties.getIntProperty("textSize_800");
		//文本大小先转换为sp再按屏幕比例缩放
		textSize = (int) (LayoutTool.px2sp(getIActivity().getActivity(), textSize) * screenScale);
		editSize = (int) (LayoutTool.px2sp(getIActivity().getActivity(), editSize) * screenScale);
		// margin_top
		margin_top = loadProperties.getIntProperty("register_text_margin_top_800");
		
		// margin_top is used unscaled. The root goes into the activity container through
		// changeView before init fills it, and init also attaches the spinner directly to this
		// root.
		mRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		
		//top
		LayoutTool.createTop(mRelativeLayout, topId , getIActivity().getActivity(), R.string.top_register, top_width, top_height);
		
		changeView(mRelativeLayout);
		
		init();
	}

	/**
	 * Builds a centred inner layout with three rows stacked by BELOW rules and margin_top gaps,
	 * each row holding a label with its EditText to the right, then the button below the third
	 * row. It ends by installing the message handler, so it must run once per view.
	 */
	public void init() {
		RelativeLayout thisRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		thisRelativeLayout.setGravity(Gravity.CENTER);
		thisRelativeLayout.setId(layoutId);
		mRelativeLayout.addView(thisRelativeLayout, params);
		
		
		//三个内部布局，每个放置一行TextView和EditText
		RelativeLayout oneRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		oneRelativeLayout.setId(layoutOneId);
		thisRelativeLayout.addView(oneRelativeLayout, params);
		
		RelativeLayout twoRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, oneRelativeLayout.getId());
		params.setMargins(0, margin_top, 0, 0);
		twoRelativeLayout.setId(layoutTwoId);
		thisRelativeLayout.addView(twoRelativeLayout, params);
		
		RelativeLayout threeRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, twoRelativeLayout.getId());
		params.setMargins(0, margin_top, 0, 0);
		threeRelativeLayout.setId(layoutThreeId);
		thisRelativeLayout.addView(threeRelativeLayout, params);
		
		//三个TextView
		nameTextView = new TextView(getIActivity().getActivity());
		nameTextView.setId(nameTextId);
		nameTextView.setGravity(Gravity.CENTER);
		nameTextView.setTextSize(textSize);
		nameTextView.setTextColor(textColor);
		// The trailing spaces widen the label, leaving room before the EditText placed RIGHT_OF
		// it.
		nameTextView.setText(mActivity.getResources().getText(R.string.email) + "       ");
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		oneRelativeLayout.addView(nameTextView, params);
		
		pswTextView = new TextView(getIActivity().getActivity());
		pswTextView.setId(pswTextId);
		pswTextView.setGravity(Gravity.CENTER);
		pswTextView.setTextSize(textSize);
		pswTextView.setTextColor(textColor);
		pswTextView.setText(mActivity.getResources().getText(R.string.psw) + "       ");
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		twoRelativeLayout.addView(pswTextView, params);
		
		psw2TextView = new TextView(getIActivity().getActivity());
		psw2TextView.setId(psw2TextId);
		psw2TextView.setGravity(Gravity.CENTER);
		psw2TextView.setTextSize(textSize);
		psw2TextView.setTextColor(textColor);
		psw2TextView.setText(mActivity.getResources().getText(R.string.psw2).toString());
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(psw2TextView, params);
		
		//三个EditText
		emailEdit = new EditText(getIActivity().getActivity());
		emailEdit.setId(nameEditId);
		emailEdit.setBackgroundResource(R.drawable.edit_content);
		emailEdit.setGravity(Gravity.CENTER);
		emailEdit.setTextSize(editSize);
		// Email variation lets the keyboard offer address characters; the LengthFilter below caps
		// input at maxLength.
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEdit.setSingleLine(true);
		emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		params = new RelativeLayout.LayoutParams(register_edit_width, register_edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, nameTextView.getId());
		oneRelativeLayout.addView(emailEdit, params);
		
		passwordEdit = new EditText(getIActivity().getActivity());
		passwordEdit.setId(pswEditId);
		passwordEdit.setBackgroundResource(R.drawable.edit_content);
		passwordEdit.setGravity(Gravity.CENTER);
		passwordEdit.setTextSize(editSize);
		passwordEdit.setSingleLine(true);
		passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		// Password variation hides the typed characters; the confirmation field uses the same
		// setting.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		params = new RelativeLayout.LayoutParams(register_edit_width, register_edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, pswTextView.getId());
		twoRelativeLayout.addView(passwordEdit, params);
		
		password2Edit = new EditText(getIActivity().getActivity());
		password2Edit.setId(psw2EditId);
		password2Edit.setBackgroundResource(R.drawable.edit_content);
		password2Edit.setGravity(Gravity.CENTER);
		password2Edit.setTextSize(editSize);
		password2Edit.setSingleLine(true);
		password2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		password2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		params = new RelativeLayout.LayoutParams(register_edit_width, register_edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, psw2TextView.getId());
		threeRelativeLayout.addView(password2Edit, params);
		
		registerBtn = new Button(getIActivity().getActivity());
		registerBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(getIActivity().getActivity(), R.raw.register_btn, R.raw.register_btn_down));
		registerBtn.setId(registerBtnId);
		registerBtn.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				registe();
			}
		});
		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.BELOW, threeRelativeLayout.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, margin_top, 0, 0);
		thisRelativeLayout.addView(registerBtn, params);
		
		//加载进度指示条
		mProgressBar = new ProgressBar(getIActivity().getActivity());
		// Sits in the root's top right corner and stays INVISIBLE until a request passes
		// validation.
		params = new RelativeLayout.LayoutParams(progressBar_size, progressBar_size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mProgressBar, params);
		
		mProgressBar.setVisibility(View.INVISIBLE);
		
		// Replaces SettingActivity.myHandler, so callbacks and the timeout runnable post to this
		// view's handler from now on.
		operation();
	}
	

	/**
	 * Empty: nothing is released when the next view is built with this one as its predecessor.
	 */
	@Override
	public void destory() {

	}

	/**
	 * Checks the network, validates the three fields, then starts the register, login and optional
	 * profile upload chain, arming a timeout alongside it. Every outcome reaches the UI only
	 * through messages to SettingActivity.myHandler.
	 */
	private void registe() {
		if (!SystemTools.isNetworkAvailable(getIActivity().getActivity())) {

			localTaost(R.string.NETWORK_ISNOT_AVAILABLE_PLS_OPEN);

		} else {

			email = emailEdit.getText().toString();
			password = passwordEdit.getText().toString();
			password2 = password2Edit.getText().toString();

			int returnString = 0;
			boolean isReturn = false;
			
			String check1="^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
    		Pattern regex=Pattern.compile(check1);
    		Matcher matcher = regex.matcher(email);
    		boolean isMatched = matcher.matches();
			// An empty or whitespace-only email is reported first; otherwise the match result,
			// computed on the untrimmed text, decides, so leading spaces fail the format check.
			if(email.trim() != null && !"".equals(email.trim())) {
				if (!isMatched) {
					isReturn = true;
					returnString = R.string.SETTING_EMAIL_FORMATWRONG;
				} else if (password.equals("")) {
					isReturn = true;
					returnString = R.string.SETTING_PASSWORD_EMPTY;
				} else if (password.length() < 6) {
					isReturn = true;
					returnString = R.string.SETTING_PASSWORD_TOOSHORT;
				} else if (password.length() > 18) {
					isReturn = true;
					returnString = R.string.SETTING_PASSWORD_TOOLONG;
				} else if (!password.equals(password2)) {
					isReturn = true;
					returnString = R.string.SETTING_PASSWORD_DIFFERENT;
				}
			} else {
				isReturn = true;
				returnString = R.string.SETTING_PLEASE_INPUTEMAIL;
			}

			// On any validation error only a toast is shown; the spinner stays hidden and no
			// request is sent.
			if (isReturn) {
				localTaost(returnString);
				return;
			} else {
				localTaost(R.string.REGISTING_PLS_WAIT);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			// A repeated tap while a request is pending shows the wait toast when the network is
			// up and returns without a new request; the spinner is already visible from the step
			// above.
			if(isRegistering) {
				if (!SystemTools.isNetworkAvailable(getIActivity().getActivity())) {
				} else {
					localTaost(R.string.REGISTING_PLS_WAIT);
				}
				return;
			} else {
				isRegistering  = true;
			}

			// The callback may run off the UI thread, so it changes views only by posting
			// messages.
			service.register(email, password, new BabycareServiceInterface.RegisterCallback() {
				public int onReceive(RegisterResp r) {
					// A result of 0 means the account was created; a null response or any other
					// code goes to MESSAGE_FAILED.
					if (r != null && r.getResult() == 0) {
						Uid = r.getUserId();

						service.login(email, password, RpcConfig.productVersion,
								RpcConfig.osVersion, RpcConfig.resolution,
								RpcConfig.model, RpcConfig.channel, new BabycareServiceInterface.LoginCallback() {
									public int onReceive(LoginResp r) {
										if (r != null && r.getResult() == 0) {
											// The shared login globals are set only after login
											// also succeeds, storing the hash of the password
											// rather than the plain text.
											RpcConfig.userId = Uid;
											RpcConfig.loginName = email;
											RpcConfig.passwordHashed = Crypt.Hash(password);

											// For these targets a fresh UserInfo is built with
											// empty text fields, zeros for the numbers and photo
											// path photoPath plus the id plus .jpg, so id 42 gives
											// photoPath + 42.jpg.
											if (SettingActivity.gotoView.equals(ManagerAccountView.TAG) || SettingActivity.gotoView.equals("BabyBirthDayView.TAG")) {
												SettingActivity.userInfo = new UserInfo(Uid, "", "", RpcConfig.passwordHashed,
														email, "", 0, 0, 0,
														SettingActivity.photoPath + Uid + ".jpg");

												// Any held bitmap is recycled and both photo
												// references dropped, so the new account starts with
												// no cached picture.
												if(SettingActivity.myBitmap != null){
													SettingActivity.myBitmap.recycle();
													SettingActivity.myBitmap = null;
													SettingActivity.mContent = null;
												}

												Message msg = SettingActivity.myHandler.obtainMessage();
												msg.what = MESSAGE_SUCESS;
												SettingActivity.myHandler.sendMessage(msg);
											} else if (SettingActivity.gotoView.equals(BabyAccountView.TAG)){
												SettingActivity.userInfo.setUid(Uid);
												SettingActivity.userInfo.setPassword(RpcConfig.passwordHashed);
												SettingActivity.userInfo.setEmail(email);

												service.modifyUserInfo(SettingActivity.userInfo.getNickName().trim(), 
														SettingActivity.userInfo.getPassword(),
														SettingActivity.userInfo.getnGender(), 
														SettingActivity.userInfo.getBirthday(),
														SettingActivity.mContent == null ?  "baby".getBytes() : SettingActivity.mContent, 
														"jpg",
														SettingActivity.userInfo.getnGender() == -1 ? 1 : 0,
														new BabycareServiceInterface.ModifyUserInfoCallback() {
													
													public int onReceive(ModifyUserInfoResp r) {
														// The response is not inspected: the photo path is
														// set, the bitmap saved if one is held, and
														// MESSAGE_SUCESS sent in every case.
														SettingActivity.userInfo.setPhotoPath(SettingActivity.photoPath + Uid + ".jpg");
														
														if(SettingActivity.myBitmap != null){
															BabyAccountView.saveBitmap(SettingActivity.myBitmap,SettingActivity.userInfo.getPhotoPath());
														}
														
														Message msg = SettingActivity.myHandler.obtainMessage();
														msg.what = MESSAGE_SUCESS;
														SettingActivity.myHandler.sendMessage(msg);
														return 0;
													}
												});
											}
										} else {
											// The account exists, but signing in to it failed.
											Message msg = SettingActivity.myHandler.obtainMessage();
											msg.what = MESSAGE_LOGIN_FAILED;
											SettingActivity.myHandler.sendMessage(msg);
										}
										return 0;
									}
								});
					} else {
						
						// The handler reports this as an existing name, whether the response was
						// null or carried another code.
						Message msg = SettingActivity.myHandler.obtainMessage();
						msg.what = MESSAGE_FAILED;
						SettingActivity.myHandler.sendMessage(msg);
					}
					// Runs on success and failure alike, cancelling the timeout once the register
					// call answers; isRegistering is cleared even while login is still pending.
					if(SettingActivity.run != null) {
						SettingActivity.myHandler.removeCallbacks(SettingActivity.run);
					}
					
					isRegistering = false;
					
					return 0;
				}

			});
			// Stored in SettingActivity.run so the callback above, the timeout case and the next
			// view's constructor can cancel it.
			SettingActivity.run = new Runnable(){
				public void run() {
					Message msgDraw=new Message();
					msgDraw.what=MESSAGE_TOLONG;
					SettingActivity.myHandler.sendMessage(msgDraw);		
					}
			};
			// The delay is in milliseconds, so the timeout message arrives after 10 seconds unless
			// removed first.
			SettingActivity.myHandler.postDelayed(SettingActivity.run, 10000);/*10seconds*/ 
		}
	}

	/**
	 * Message codes for the handler; they differ from one another and from the literal 9984 case,
	 * as the switch requires. MESSAGE_OK has no case and falls to default.
	 */
	public final int MESSAGE_SUCESS = 100;
	public final int MESSAGE_OK = 100134;
	public final int MESSAGE_FAILED = 101;
	public final int MESSAGE_LOGIN_FAILED = 102;
	public final int MESSAGE_DRAW = 123;
	public final int MESSAGE_TOLONG = 10086;
	
	@SuppressLint("HandlerLeak")
	public void operation() {
		
		SettingActivity.myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_SUCESS:
					// register success to add infomation to database
					 UserInfoDAO.getInstance().init(getIActivity().getActivity());
					 UserInfoDAO.getInstance().addUserInfo(SettingActivity.userInfo);

					emailEdit.getText().clear();
					passwordEdit.getText().clear();
					password2Edit.getText().clear();
					
					email = null;
					password = null;
					password2 = null;
					
					localTaost(R.string.SETTING_REGISTER_SUCESS);

					// The email is saved in a private preferences file that shares its name with
					// the key.
					SharedPreferences setting = getIActivity().getActivity().getSharedPreferences("cur_user_email", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = setting.edit();
					edit.putString("cur_user_email", SettingActivity.userInfo.getEmail());
					edit.commit();

					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE){
						mProgressBar.setVisibility(View.INVISIBLE);
					}

					// The literal target stays on this screen; the other two open the matching
					// view with this one as predecessor, whose constructor clears the container
					// and calls destory here.
					if (!SettingActivity.gotoView.equals("BabyBirthDayView.TAG")) {
						if (SettingActivity.gotoView.equals(ManagerAccountView.TAG)) {
							new ManagerAccountView(getIActivity(), RegisterView.this);
						} else if(SettingActivity.gotoView.equals(BabyAccountView.TAG) ){
							new BabyAccountView(getIActivity(), RegisterView.this);
						}
					}
					break;
				case MESSAGE_FAILED :
					localTaost(R.string.SETTING_REGISTER_NAME_EXIST);
					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				case MESSAGE_LOGIN_FAILED :
					localTaost(R.string.SETTING_CHECK_USER);
					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				// Removes and clears the runnable and resets isRegistering, so the next tap sends
				// a fresh request; a late callback can still post success or failure afterwards.
				case MESSAGE_TOLONG :
					localTaost(R.string.SETTING_TOLONG);
					
					if(SettingActivity.run != null) {
						SettingActivity.myHandler.removeCallbacks(SettingActivity.run);
						SettingActivity.run = null;
					}
					
					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					
					isRegistering  = false;
					break;
				// Shows the soft keyboard for whichever of the three fields currently has focus;
				// nothing happens if none does.
				case 9984:
					// show the soft keyboard for the focused input
					EditText temp = null;
					if (emailEdit != null && emailEdit.isFocused()) {
						temp = emailEdit;
					} else if (passwordEdit != null && passwordEdit.isFocused()) {
						temp = passwordEdit;
					} else if (password2Edit != null && password2Edit.isFocused()) {
						temp = password2Edit;
					}

					if (temp != null && temp.isFocused()) {
						InputMethodManager imm = (InputMethodManager) temp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(temp, 0);
					}
					break;
					
				case MESSAGE_DRAW :
					break;
				
				// Any other code, including MESSAGE_OK, only hides the spinner.
				default:
					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				}

				super.handleMessage(msg);
			}
		};

	}

	@Override
	public void setCurTAG() {
		// Uses only the constant TAG, which is available even though this runs inside the
		// superclass constructor before RegisterView's own fields are set.
		getIActivity().setCurTAG(RegisterView.TAG);
	}

}
