/*
 * Builds the login screen from scaled layout sizes and runs the sign-in flow against the remote
 * service. The constructor reads pixel sizes from a raw properties resource, scales them by screen
 * height and calls init, which builds the widgets and then calls operation to install the shared
 * handler in SettingActivity.myHandler. A login click goes through handleButton, which starts the
 * login call and a ten-second timeout; both report back by sending messages to that handler. On
 * success the handler stores the account in SettingActivity statics, RpcConfig and the local user
 * database, fetches the profile and photo, then opens the view named by SettingActivity.gotoView.
 */
package com.renterix.encyclopedia.setting.view;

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
import com.cyratix.utils.net.gpb.QueryUserInfoResp;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadProperties;
import com.cyratix.utils.tools.SystemTools;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LoginView extends AbstractView implements IView {

	public static final String TAG = "LoginView";

	private RelativeLayout.LayoutParams params;
	/**
	 * Message codes handled by the handler built in operation; the login callback sends
	 * MESSAGE_SUCESS or MESSAGE_FAILED, and the profile query callback sends MESSAGE_CHANGE.
	 */
	public final int MESSAGE_SUCESS = 100;
	public final int MESSAGE_FAILED = 111;
	public final int MESSAGE_DRAW = 123;
	public final int MESSAGE_CHANGE = 415235;
	/**
	 * View ids used by the RelativeLayout BELOW and RIGHT_OF rules in init, so siblings in one
	 * parent must keep distinct values.
	 */
	public final int topId = 1;
	public final int enterBtnId = 2;
	public final int registerBtnId = 3;
	public final int layoutId = 4;
	public final int nameTextId = 5;
	public final int pswTextId = 6;
	public final int nameEditId = 7;
	public final int pswEditId = 8;
	public final int layoutOneId = 9;
	public final int layoutTwoId = 10;
	private final int textColor = 0xff591d1d;
	/**
	 * Cap applied through InputFilter.LengthFilter to both edit fields, so neither accepts more
	 * than 40 characters.
	 */
	private final int maxLength = 40;
	private String userName;
	private String passWord;
	private Button enterBtn;
	private Button registerBtn;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView nameTextView;
	private TextView passwordText;
	/**
	 * Set while a login request is outstanding so repeated clicks do not start a second call;
	 * cleared by the login callback and by the timeout message.
	 */
	private boolean hasPressLogon;
	/**
	 * Written by the login callback just before it sends MESSAGE_SUCESS, so the handler reads the
	 * id returned by the server.
	 */
	private String userId = null;
	private LoadProperties loadProperties;
	private ProgressBar mProgressBar;
	private float screenScale;
	private int progressBar_size;
	private int btn_width;
	private int btn_height;
	private int login_edit_width;
	private int login_edit_height;
	private int editSize;
	private int textSize;
	private int login_text_margin_top;
	private int login_btn_margin_left;

	public LoginView(IActivity mActivity, IView iview) {
		super(mActivity, iview);
		loadProperties = new LoadProperties(getResources(), R.raw.loginview);

		// Sizes in the properties file are for an 800-pixel-high screen; for example a 1280-pixel
		// screen gives a scale of 1.6, and a height of 854 gives 1.0675, turning a 60 value into
		// 64 after the int cast truncates 64.05.
		screenScale = SettingActivity.screen_height / 800f;

		// The top bar width is passed on as read; only its height is multiplied by screenScale.
		int top_width = loadProperties.getIntProperty("setting_top_width_800");
		int top_height = (int) (loadProperties
				.getIntProperty("setting_top_heigt_800") * screenScale);

		progressBar_size = (int) (loadProperties
				.getIntProperty("progressbar_size_800") * screenScale);
		btn_width = loadProperties.getIntProperty("btn_width_800");
		btn_height = loadProperties.getIntProperty("btn_height_800");
		btn_width = (int) (btn_width * screenScale);

		btn_height = (int) (btn_height * screenScale);

		login_edit_width = loadProperties.getIntProperty("login_edit_width_800");
		login_edit_height = loadProperties
				.getIntProperty("login_edit_height_800");
		login_edit_width = (int) (login_edit_width * screenScale);
		login_edit_height = (int) (login_edit_height * screenScale);

		editSize = loadProperties.getIntProperty("editSize_800");
		textSize = loadProperties.getIntProperty("textSize_800");
		// Both font sizes pass through LayoutTool.px2sp before scaling, because
		// TextView.setTextSize with one argument takes scaled-pixel units.
		textSize = (int) (LayoutTool.px2sp(this.getIActivity().getActivity(),
				textSize) * screenScale);
		editSize = (int) (LayoutTool.px2sp(this.getIActivity().getActivity(),
				editSize) * screenScale);

		login_text_margin_top = (int) (loadProperties
				.getIntProperty("login_text_margin_top_800") * screenScale);
		login_btn_margin_left = (int) (loadProperties
				.getIntProperty("login_btn_margin_left_800") * screenScale);

		mRelativeLayout = new RelativeLayout(this.getIActivity().getActivity());
		LayoutTool.createTop(mRelativeLayout, topId, this.getIActivity()
				.getActivity(), R.string.top_login, top_width, top_height);

		// The empty root layout is handed to changeView first; init then fills that same object
		// with the form, progress bar and buttons.
		changeView(mRelativeLayout);

		this.init();
	}

	/**
	 * Builds a centred container holding two rows, account label plus field and password label
	 * plus field, with the login and register buttons side by side below them; the second row and
	 * the buttons are pushed down by login_text_margin_top.
	 */
	public void init() {

		RelativeLayout thisRelativeLayout = new RelativeLayout(this
				.getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		thisRelativeLayout.setGravity(Gravity.CENTER);
		thisRelativeLayout.setId(layoutId);
		mRelativeLayout.addView(thisRelativeLayout, params);

		RelativeLayout oneRelativeLayout = new RelativeLayout(this
				.getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		oneRelativeLayout.setId(layoutOneId);
		thisRelativeLayout.addView(oneRelativeLayout, params);

		RelativeLayout twoRelativeLayout = new RelativeLayout(this
				.getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, oneRelativeLayout.getId());
		params.setMargins(0, login_text_margin_top, 0, 0);
		twoRelativeLayout.setId(layoutTwoId);
		thisRelativeLayout.addView(twoRelativeLayout, params);

		nameTextView = new TextView(this.getIActivity().getActivity());
		nameTextView.setId(nameTextId);
		nameTextView.setGravity(Gravity.CENTER);
		nameTextView.setTextSize(textSize);
		nameTextView.setTextColor(textColor);
		nameTextView.setText(mActivity.getResources()
				.getText(R.string.login_account).toString());
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		oneRelativeLayout.addView(nameTextView, params);

		userNameEdit = new EditText(this.getIActivity().getActivity());
		userNameEdit.setId(nameEditId);
		userNameEdit.setBackgroundResource(R.drawable.edit_content);
		userNameEdit.setGravity(Gravity.CENTER);
		userNameEdit.setTextSize(editSize);
		userNameEdit.setSingleLine(true);
		// The email-address variation makes the keyboard suited to typing an email, which the
		// success path stores as the account email.
		userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		userNameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		params = new RelativeLayout.LayoutParams(login_edit_width,
				login_edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, nameTextView.getId());
		oneRelativeLayout.addView(userNameEdit, params);

		passwordText = new TextView(this.getIActivity().getActivity());
		passwordText.setId(pswTextId);
		passwordText.setGravity(Gravity.CENTER);
		passwordText.setTextSize(textSize);
		passwordText.setTextColor(textColor);
		passwordText.setText(this.mActivity.getResources()
				.getText(R.string.login_psw).toString());
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		twoRelativeLayout.addView(passwordText, params);

		passwordEdit = new EditText(this.getIActivity().getActivity());
		passwordEdit.setId(pswEditId);
		passwordEdit.setBackgroundResource(R.drawable.edit_content);
		passwordEdit.setGravity(Gravity.CENTER);
		passwordEdit.setTextSize(editSize);
		passwordEdit.setSingleLine(true);
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		passwordEdit
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		params = new RelativeLayout.LayoutParams(login_edit_width,
				login_edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, passwordText.getId());
		twoRelativeLayout.addView(passwordEdit, params);

		enterBtn = new Button(this.getIActivity().getActivity());
		enterBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
				this.getIActivity().getActivity(), R.raw.login_btn,
				R.raw.login_btn_down));
		enterBtn.setId(enterBtnId);
		// Each click runs handleButton, which validates input and guards against a second
		// concurrent login.
		enterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButton();
			}
		});

		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.BELOW, twoRelativeLayout.getId());
		params.setMargins(0, login_text_margin_top, 0, 0);
		thisRelativeLayout.addView(enterBtn, params);

		registerBtn = new Button(this.getIActivity().getActivity());
		registerBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
				this.getIActivity().getActivity(), R.raw.register_btn,
				R.raw.register_btn_down));
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens registration by constructing a RegisterView with this view passed as its
				// second argument.
				new RegisterView(getIActivity(), LoginView.this);
			}
		});

		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.BELOW, twoRelativeLayout.getId());
		params.addRule(RelativeLayout.RIGHT_OF, enterBtn.getId());
		params.setMargins(login_btn_margin_left, login_text_margin_top, 0, 0);
		thisRelativeLayout.addView(registerBtn, params);

		// Sits at the top right of the root layout, hidden until a login starts; every failure,
		// timeout and final change path sets it invisible again.
		mProgressBar = new ProgressBar(this.getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(progressBar_size,
				progressBar_size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);

		this.operation();
	}

	public void operation() {
		// Replaces any handler already stored in the static field; the Handler is bound to the
		// looper of the thread that calls operation, so the callbacks below run their UI work
		// there even when the network callbacks arrive elsewhere.
		SettingActivity.myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_SUCESS: {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(userId);
					userInfo.setEmail(userName);
					// The password is hashed before the fields are nulled below, since passWord is
					// no longer available after that.
					userInfo.setPassword(Crypt.Hash(passWord));

					userNameEdit.getText().clear();
					passwordEdit.getText().clear();
					userName = null;
					passWord = null;

					SettingActivity.userInfo = userInfo;
					SettingActivity.userInfo
							.setPhotoPath(SettingActivity.photoPath
									+ SettingActivity.userInfo.getUid()
									+ ".jpg");
					// Publishes the user id, login name and hashed password to RpcConfig.
					RpcConfig.userId = userInfo.getUid();
					RpcConfig.loginName = userInfo.getEmail();
					RpcConfig.passwordHashed = userInfo.getPassword();

					UserInfoDAO.getInstance().init(
							LoginView.this.getIActivity().getActivity());
					// Inserts the user only when the local database has no row for this id;
					// otherwise only a toast is shown, and the profile update below still writes
					// the record.
					if (UserInfoDAO.getInstance().getUserInfo(userId) != null) {
						localTaost(R.string.HAVE_NOT_WRITE_IN_DBS);
					} else {
						UserInfoDAO.getInstance().addUserInfo(
								SettingActivity.userInfo);
						localTaost(R.string.LOGIN_SUCCESSED_JUMPING);
					}

					if (SettingActivity.userInfo != null) {
						service.queryUserInfo(new BabycareServiceInterface.QueryUserInfoCallback() {

							// Fills the profile from the server reply; a non-zero getPrepare sets
							// gender to -1 and skips birthday and gender, otherwise both are
							// copied.
							public int onReceive(QueryUserInfoResp r) {
								if (r != null) {
									SettingActivity.userInfo.setNickName(r
											.getNickName());
									if (r.getPrepare() != 0)
										SettingActivity.userInfo.setnGender(-1);
									else {
										SettingActivity.userInfo.setBirthday(r
												.getBirthday());
										SettingActivity.userInfo.setnGender(r
												.getGender());
									}
									// Only photos longer than 100 bytes are saved, to photoPath
									// plus the user id plus .jpg.
									if (r.getPhoto() != null
											&& r.getPhoto().size() > 100) {
										SettingActivity.userInfo
												.setPhotoPath(SettingActivity.photoPath
														+ SettingActivity.userInfo
																.getUid()
														+ ".jpg");
										SettingActivity.mContent = r.getPhoto()
												.toByteArray();
										RandomAccessFile in = null;
										try {
											in = new RandomAccessFile(
													SettingActivity.userInfo
															.getPhotoPath(),
													"rw");
											in.write(SettingActivity.mContent);
											// setLength trims the file to the new photo size, so a
											// longer older file at the same path leaves no
											// trailing bytes.
											in.setLength(SettingActivity.mContent.length);
										} catch (IOException e) {
											e.printStackTrace();
										} finally {
											try {
												if (in != null)
													in.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										// Recycles any previous bitmap before decoding the new
										// file with checkAndGetBitmap at 150; a decode exception
										// is ignored and leaves myBitmap null.
										if (SettingActivity.myBitmap != null) {
											SettingActivity.myBitmap.recycle();
											SettingActivity.myBitmap = null;
											SettingActivity.mContent = null;
										}
										try {
											SettingActivity.myBitmap = LayoutTool
													.checkAndGetBitmap(
															SettingActivity.userInfo
																	.getPhotoPath(),
															150);
										} catch (Exception e) {
										}
									}
									UserInfoDAO.getInstance().updateUserInfo(
											SettingActivity.userInfo);
								}
								// MESSAGE_CHANGE is sent whether or not a reply arrived, so the
								// progress bar is hidden and navigation runs even after a failed
								// query.
								if (SettingActivity.myHandler != null) {
									Message msg = new Message();
									msg.what = MESSAGE_CHANGE;
									SettingActivity.myHandler.sendMessage(msg);
								}

								return 0;
							}
						});
					}
					// Saves the login email under the key cur_user_email; commit writes
					// synchronously before returning.
					SharedPreferences setting = getIActivity().getActivity()
							.getSharedPreferences("cur_user_email",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = setting.edit();
					edit.putString("cur_user_email",
							SettingActivity.userInfo.getEmail());
					edit.commit();

					break;
				}
				case MESSAGE_FAILED:
					// Shows the check-user message and hides the progress bar; hasPressLogon was
					// already cleared by the login callback.
					localTaost(R.string.SETTING_CHECK_USER);
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
						mProgressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					break;
				case 9984:
					// When the account field has focus it takes priority over the password field;
					// the soft keyboard is shown only for the focused field.
					EditText temp = null;
					if (userNameEdit != null && userNameEdit.isFocused()) {
						temp = userNameEdit;
					} else if (passwordEdit != null && passwordEdit.isFocused()) {
						temp = passwordEdit;
					}
					if (temp != null && temp.isFocused()) {
						InputMethodManager imm = (InputMethodManager) temp
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(temp, 0);
					}
					break;
				// Sent by the timeout runnable from handleButton ten seconds after a login starts;
				// it removes that runnable, hides the progress bar and clears hasPressLogon so the
				// user can try again.
				case 10086:
					localTaost(R.string.SETTING_TOLONG);
					if (SettingActivity.run != null) {
						SettingActivity.myHandler
								.removeCallbacks(SettingActivity.run);
					}
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
						mProgressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					hasPressLogon = false;
					break;
				case MESSAGE_DRAW:
					break;
				case MESSAGE_CHANGE:
					mProgressBar.setVisibility(View.INVISIBLE);
					// When gotoView matches ManagerAccountView.TAG or BabyAccountView.TAG, that
					// view is built with this view as its second argument; any other value leaves
					// the login screen showing.
					if (!SettingActivity.gotoView
							.equals("BabyBirthDayView.TAG")) {

						if (SettingActivity.gotoView
								.equals(ManagerAccountView.TAG)) {
							new ManagerAccountView(LoginView.this
									.getIActivity(), LoginView.this);
						} else if (SettingActivity.gotoView
								.equals(BabyAccountView.TAG)) {
							new BabyAccountView(LoginView.this.getIActivity(),
									LoginView.this);

						}
					}
					break;
				default:
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
						mProgressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Reads both fields, then refuses empty input and an unavailable network before any request is
	 * made.
	 */
	private void handleButton() {
		userName = userNameEdit.getText().toString();
		passWord = passwordEdit.getText().toString();
		if (SystemTools.emptyOrNullString(userName)
				|| SystemTools.emptyOrNullString(passWord)) {
			localTaost(R.string.PLS_INPUT_USERNAME_PWD); // 请输入用户名与密码
		} else {
			if (SystemTools.isNetworkAvailable(this.getIActivity()
					.getActivity()) == false) { // 网络不可用
				localTaost(R.string.NETWORK_ISNOT_AVAILABLE_PLS_OPEN);
			} else {
				// The progress bar is shown before the duplicate check, so a second click while a
				// request is pending also leaves it visible.
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
				if (hasPressLogon) {
					if (SystemTools.isNetworkAvailable(this.getIActivity()
							.getActivity())) {
						localTaost(R.string.LOGIN_PLS_WAIT);
					}
					return;
				}
				localTaost(R.string.LOGIN_PLS_WAIT); // 正在登录中，请稍后
				hasPressLogon = true;
				// The reply is turned into MESSAGE_SUCESS when the result code is 0 and
				// MESSAGE_FAILED otherwise, including a null reply; the callback also cancels the
				// pending timeout so a late 10086 is not delivered.
				service.login(userName, passWord, RpcConfig.productVersion,
						RpcConfig.osVersion, RpcConfig.resolution,
						RpcConfig.model, RpcConfig.channel,
						new BabycareServiceInterface.LoginCallback() {
							public int onReceive(LoginResp r) {
								Message msg = SettingActivity.myHandler
										.obtainMessage();
								if (r != null && r.getResult() == 0) {
									msg.what = MESSAGE_SUCESS;
									userId = r.getUserId();

								} else {
									msg.what = MESSAGE_FAILED;
								}
								hasPressLogon = false;
								SettingActivity.myHandler.sendMessage(msg);
								if (SettingActivity.run != null) {
									SettingActivity.myHandler
											.removeCallbacks(SettingActivity.run);
								}
								return 0;
							}
						});

				// 超时
				SettingActivity.run = new Runnable() {
					@Override
					public void run() {
						Message msgDraw = new Message();
						msgDraw.what = 10086;
						SettingActivity.myHandler.sendMessage(msgDraw);
					}
				};
				// 10000 milliseconds, so a login with no reply after ten seconds is treated as
				// timed out.
				SettingActivity.myHandler.postDelayed(SettingActivity.run,
						10000L);
			}
		}
	}

	/**
	 * Reports TAG to the hosting activity as the current view.
	 */
	@Override
	public void setCurTAG() {
		this.getIActivity().setCurTAG(TAG);
	}

	/**
	 * Nothing to release; the handler installed in SettingActivity.myHandler stays in place after
	 * this view is left.
	 */
	@Override
	public void destory() {

	}

}
