/*
 * Builds a profile-editing screen in code: a photo, a nickname field, two gender radio buttons,
 * read-only year/month/day fields filled from a date picker, and a checkbox that clears and locks
 * the gender and date inputs. The constructor reads pixel sizes from a properties resource, scales
 * them to the screen height and loads the stored photo. It then calls init(), which lays out the
 * views and calls dialogCheck(), operation() and changeCheck() to set field states and fill in the
 * data. Saving either sends modifyUserInfo for a registered user, with a 10-second timeout
 * runnable, or stores the data in memory and opens RegisterView for an anonymous one. Results come
 * back as messages to SettingActivity.myHandler, which operation() replaces, and the class shares
 * userInfo, myBitmap, mContent and run with SettingActivity as static state.
 */
package com.renterix.encyclopedia.setting.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;
import com.cyratix.utils.net.gpb.ModifyUserInfoResp;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.net.rpc.RpcConfig;
import com.cyratix.utils.tools.LoadImage;
import com.cyratix.utils.tools.LoadProperties;
import com.cyratix.utils.tools.SystemTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * An AbstractView that builds its own RelativeLayout tree rather than inflating XML, so each
 * sibling that is referenced by a layout rule needs one of the integer ids declared below.
 */
public class BabyAccountView extends AbstractView implements IView {
	public static final String TAG = "BabyAccountView";

	/** 资料更新成功 */
	public final int MESSAGE_SUCESS = 100;

	/** 资料更新失败 */
	public final int MESSAGE_FAILED = 108;

	/** 界面重新绘制信息 */
	public final int MESSAGE_DRAW = 123;

	/** 网络同步数据时间过长通知 */
	public final int MESSAGE_TOLONG = 10086;

	/** 系统无网络提示 */
	public final int MESSAGE_NONET = 102;

	/** 数据正在同步中，请等待 */
	public final int MESSAGE_WAITNET = 103;

	/** 本地保存用户资料 */
	public final int SETTING_INIT_USER = 1023;

	// Top信息
	private TextView top;
	/**
	 * The *Id constants are passed to setId so that RelativeLayout rules such as BELOW and
	 * RIGHT_OF can name a sibling, and two views in the same parent must not share a value.
	 */
	public final int topId = 1;
	// 是否显示注册提示对话框
	private boolean showDialog;
	/**
	 * Set to true just before modifyUserInfo is sent and cleared by the reply callback or by the
	 * MESSAGE_TOLONG branch; while it is true the save button only posts MESSAGE_WAITNET, so a
	 * second request cannot start.
	 */
	private boolean isDataInSyncServer;
	// 宝宝头像
	private ImageView babyImageView;
	public final int babyImageViewId = 2;

	private Button regLogBtn;// 注册登录按钮
	private Button regLaterBtn;// 用户要想注册，现在还是稍后注册的按钮
	private Button saveBtn;// 保存用户资料按钮

	// 宝宝昵称
	private EditText nickNameEdit;
	public final int nickNameEditId = 3;

	// 宝宝性别
	private RadioButton maleBtn;
	public final int maleBtnId = 4;
	private RadioButton femaleBtn;
	public final int femaleBtnId = 5;

	// 宝宝出生年月日
	private EditText yearEdit;
	public final int yearEditId = 6;

	private EditText monthEdit;
	public final int monthEditId = 7;

	private EditText dayEdit;
	public final int dayEditId = 8;

	// 选择是否备有宝宝待产中复选框
	private CheckBox haveNOSonCheckBox;
	public final int checkBoxId = 10;

	public final int contentId = 11;
	// 对话框文字
	private TextView dialogTopText;
	public final int dialogTopTextId = 12;
	private TextView dialogContentText;
	public final int dialogContentTextId = 13;

	// 布局的文字描述
	private TextView nickNameText;
	public final int nickNameTextId = 14;
	private TextView sexText;
	public final int sexTextId = 15;
	private TextView birthdayText;
	public final int birthdayTextId = 16;
	private TextView yearText;
	public final int yearTextId = 17;
	private TextView monthText;
	public final int monthTextId = 18;
	private TextView dayText;
	public final int dayTextId = 19;
	private TextView noChildText;
	public final int noChildTextId = 20;
	// 布局的模块大布局ID
	public final int layoutOneId = 21;
	public final int layoutTwoId = 22;
	public final int layoutThreeId = 23;
	public final int layoutFourId = 24;
	public final int boyImageId = 25;

	// 颜色值
	private final int color1 = 0xff910000;
	private final int color2 = 0xff9c6032;
	private final int textColor = 0xff591d1d;
	/**
	 * Starts as a raw 40, and the constructor then passes it through LayoutTool.px2sp and
	 * multiplies it by screenScale before it is used for the overlay title.
	 */
	private int textSize1 = 40;

	// 对话框布局
	private RelativeLayout dialogRelativeLayout;
	// 配置布局属性值
	private LoadProperties loadProperties;
	/**
	 * Ratio of the real screen height to the 800-pixel height that the *_800 properties are
	 * written for; for example, a 1280-pixel screen gives 1.6, so a property of 50 becomes 80
	 * pixels.
	 */
	private float screenScale;
	// 配置参数
	private int progressBar_size;
	private int btn_width;
	private int btn_height;
	private int edit_height;
	private int name_edit_width;
	private int year_edit_width;
	private int month_day_edit_width;
	private int editSize;
	private int textSize;
	private int picture_padding;
	private int picture_size;
	private int checkBox_margin_left;
	private int margin_top;
	private int radio_size;
	private int dialog_width;
	private int dialog_height;
	private int dialog_padding;
	private int boy_girl_size;
	/**
	 * One LayoutParams reference reused for every addView call; each block assigns a fresh object
	 * before adding rules, so rules never carry over from one view to the next.
	 */
	private RelativeLayout.LayoutParams params;

	/**
	 * Photo-source chooser, built once on the first tap of the photo and reused on later taps.
	 */
	protected AlertDialog dlg;
	private boolean firstDioClick;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Captured at construction, so the date picker always opens on that day rather than on the
	 * date already shown in the fields.
	 */
	private Calendar mCalendar = null;
	private ProgressBar mProgressBar;
	private UserInfo curUserInfo;
	/**
	 * Gender code sent to the server and stored locally: 0 for the first radio button, 1 for the
	 * second, and -1 when the checkbox is checked; if neither button is checked it keeps its
	 * previous value.
	 */
	private int sex_type;
	private String birthDay;// 用户生日
	/**
	 * The *Black buttons are drawn over the radio buttons with the same layout params and are
	 * shown only while the checkbox is checked.
	 */
	private Button maleBtnBlack;
	private Button femaleBtnBlack;
	private ImageView boyImage;
	private ImageView girlImage;
	/**
	 * Tapping the photo opens a list dialog whose item index picks the source: 0 starts an
	 * ACTION_PICK for image/jpeg and 1 starts CameraActivity, each with a request code equal to
	 * the item index.
	 */
	OnClickListener imageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final CharSequence[] items = {
					getResources().getString(
							R.string.UPLOAD_USERPICTURE_FROM_PHOTO),
					getResources().getString(
							R.string.UPLOAD_USERPICTURE_FROM_CEMERA) };
			if (dlg == null) {
				dlg = new AlertDialog.Builder(getIActivity().getActivity())
						.setTitle(
								getResources().getString(
										R.string.SELECT_USERPICTURE_PICTURE))
						.setNegativeButton(
								getResources().getString(
										R.string.SETTING_CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dlg.dismiss();
									}
								})
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										if (!SystemTools
												.isExternalStorageAvailable()) {
											localTaost(R.string.NO_SDCARD);
										} else {
											// The photo path is written and persisted before
											// either activity starts; for example, a uid of 42
											// gives SettingActivity.photoPath followed by
											// "42.jpg". Without external storage the path is left
											// unchanged and only a toast is shown.
											SettingActivity.userInfo
													.setPhotoPath(SettingActivity.photoPath
															+ SettingActivity.userInfo.getUid()
															+ ".jpg");
											UserInfoDAO
													.getInstance()
													.updateUserInfo(
															SettingActivity.userInfo);
											if (item == 1) {
												// 拍摄头像

												Intent getImageByCamera = new Intent(
														getIActivity()
																.getActivity(),
														CameraActivity.class);
												getIActivity()
														.getActivity()
														.startActivityForResult(
																getImageByCamera,
																1);
											} else if (item == 0) {
												Intent getImage = new Intent(
														Intent.ACTION_PICK);
												getImage.setType("image/jpeg");
												getIActivity()
														.getActivity()
														.startActivityForResult(
																getImage, 0);
											}
										}
									}
								}).create();
			}
			// Shows the dialog only when it is not already visible, so repeated taps do not stack
			// show() calls.
			firstDioClick = !dlg.isShowing();
			if (firstDioClick) {
				dlg.show();
			}
		}

	};

	/**
	 * 编辑框输入回车事件处理
	 */
	OnKeyListener onKey = new OnKeyListener() {

		// Enter is consumed only while the input method is active, so the single-line nickname
		// field does not act on Enter from the soft keyboard; all other keys pass through because
		// false is returned.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					return true;
				}
			}
			return false;
		}
	};

	public BabyAccountView(IActivity mActivity, IView iview) {
		super(mActivity, iview);
		mCalendar = Calendar.getInstance();
		loadProperties = new LoadProperties(getResources(),
				R.raw.babyaccountview);
		// Every *_800 size below except top width, editSize and textSize is multiplied by this
		// ratio and truncated to int.
		screenScale = SettingActivity.screen_height / 800.0f;
		int top_width = loadProperties.getIntProperty("setting_top_width_800");
		int top_height = (int) (loadProperties
				.getIntProperty("setting_top_heigt_800") * screenScale);
		progressBar_size = (int) (loadProperties
				.getIntProperty("progressbar_size_800") * screenScale);
		btn_width = (int) (loadProperties.getIntProperty("btn_width_800") * screenScale);
		btn_height = (int) (loadProperties.getIntProperty("btn_height_800") * screenScale);
		edit_height = (int) (loadProperties.getIntProperty("edit_height_800") * screenScale);
		name_edit_width = (int) (loadProperties
				.getIntProperty("name_edit_width_800") * screenScale);
		year_edit_width = (int) (loadProperties
				.getIntProperty("year_edit_width_800") * screenScale);
		month_day_edit_width = (int) (loadProperties
				.getIntProperty("month_day_edit_width_800") * screenScale);
		// These two font sizes are read unscaled here because they are converted and scaled a few
		// lines below.
		editSize = loadProperties.getIntProperty("editSize_800");
		textSize = loadProperties.getIntProperty("textSize_800");
		picture_padding = (int) (loadProperties
				.getIntProperty("babyaccountview_picture_padding_800") * screenScale);
		picture_size = (int) (loadProperties
				.getIntProperty("babyaccountview_picture_size_800") * screenScale);
		checkBox_margin_left = (int) (((int) (loadProperties
				.getIntProperty("checkbox_margin_left_800") * screenScale)) * screenScale);
		margin_top = (int) (loadProperties.getIntProperty("margin_top_800") * screenScale);
		radio_size = (int) (loadProperties.getIntProperty("radio_size_800") * screenScale);
		dialog_width = (int) (loadProperties.getIntProperty("dialog_width_800") * screenScale);
		dialog_height = (int) (loadProperties
				.getIntProperty("dialog_height_800") * screenScale);
		dialog_padding = (int) (loadProperties
				.getIntProperty("dialog_padding_800") * screenScale);
		boy_girl_size = (int) (loadProperties
				.getIntProperty("boy_girl_size_800") * screenScale);

		// All three font sizes go through LayoutTool.px2sp and then screenScale, and they are used
		// with setTextSize.
		textSize1 = (int) (LayoutTool.px2sp(getIActivity().getActivity(),
				textSize1) * screenScale);
		textSize = (int) (LayoutTool.px2sp(getIActivity().getActivity(),
				textSize) * screenScale);
		editSize = (int) (LayoutTool.px2sp(getIActivity().getActivity(),
				editSize) * screenScale);
		mRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		top = LayoutTool.createTop(mRelativeLayout, topId, getIActivity()
				.getActivity(), R.string.top_babyaccount, top_width, top_height);
		// Recycles the bitmap left by an earlier screen and clears the matching byte array, so
		// myBitmap and mContent start out empty together before the current photo is loaded.
		if (SettingActivity.myBitmap != null) {
			SettingActivity.myBitmap.recycle();
			SettingActivity.myBitmap = null;
			SettingActivity.mContent = null;
		}
		curUserInfo = SettingActivity.userInfo;
		if (curUserInfo != null) {
			if (curUserInfo.getPhotoPath() != null) {
				File f = new File(curUserInfo.getPhotoPath());
				if (f.exists()) {
					try {
						// The stored photo is loaded with a size argument of 150 and converted to
						// bytes for upload; any exception is ignored, so a failed load leaves the
						// default picture set in init().
						SettingActivity.myBitmap = LayoutTool
								.checkAndGetBitmap(
										curUserInfo.getPhotoPath(), 150);
						SettingActivity.mContent = LayoutTool
								.bitmapToByte(SettingActivity.myBitmap);
					} catch (Exception e) {
					}

				}
			}
		}
		// 设置用户信息
		RpcConfig.userId = curUserInfo.getUid();
		// The user id, email and stored password hash are copied into RpcConfig for the later
		// modifyUserInfo call.
		RpcConfig.loginName = curUserInfo.getEmail();
		RpcConfig.passwordHashed = curUserInfo.getPassword();
		// An anonymous or missing user gets showDialog = true, and init() then shows the
		// register/later overlay and disables the form through dialogCheck().
		if (curUserInfo != null && !curUserInfo.getIsAnonymity()) {
			showDialog = false;
		} else {
			showDialog = true;
		}

		// The root layout is attached first, and init() then adds all child views to it.
		changeView(mRelativeLayout);
		init();
	}

	public void init() {
		// The photo view sits under the title bar and opens the source chooser; dialogCheck()
		// turns its clicks off while the overlay is shown.
		babyImageView = new ImageView(getIActivity().getActivity());
		babyImageView.setId(babyImageViewId);
		babyImageView.setBackgroundResource(R.drawable.picture_container);
		babyImageView.setImageBitmap(LoadImage.loadImage(getResources(),
				R.drawable.baby_picture));
		babyImageView.setPadding(picture_padding, picture_padding,
				picture_padding, picture_padding);
		babyImageView.setOnClickListener(imageClick);
		params = new RelativeLayout.LayoutParams(picture_size, picture_size);
		params.addRule(RelativeLayout.BELOW, top.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRelativeLayout.addView(babyImageView, params);
		// Container for four stacked rows (nickname, gender, date, checkbox) with the birthday
		// label between rows two and three, centred under the photo.
		RelativeLayout contentRelativeLayout = new RelativeLayout(
				getIActivity().getActivity());
		contentRelativeLayout.setId(contentId);
		contentRelativeLayout.setGravity(Gravity.CENTER);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.BELOW, babyImageView.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, 0);
		mRelativeLayout.addView(contentRelativeLayout, params);

		// 第一层大布局
		RelativeLayout oneRelativeLayout = new RelativeLayout(getIActivity()
				.getActivity());
		// Row one holds the nickname label and field; the rows below chain to it through BELOW
		// rules on the ids set here.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, margin_top, 0, 0);
		oneRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		oneRelativeLayout.setId(layoutOneId);
		contentRelativeLayout.addView(oneRelativeLayout, params);

		// 第二层大布局
		RelativeLayout twoRelativeLayout = new RelativeLayout(getIActivity()
				.getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, oneRelativeLayout.getId());
		params.setMargins(0, margin_top, 0, 0);
		twoRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		twoRelativeLayout.setId(layoutTwoId);
		contentRelativeLayout.addView(twoRelativeLayout, params);

		// 增加宝宝出生日期
		birthdayText = new TextView(getIActivity().getActivity());
		birthdayText.setId(birthdayTextId);
		birthdayText.setTextSize(textSize);
		birthdayText
				.setText(getIActivity().getResources().getText(
						R.string.SETTING_babyaccount_birthday));
		birthdayText.setTextColor(textColor);
		birthdayText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, twoRelativeLayout.getId());
		params.setMargins(0, margin_top, 0, 0);
		contentRelativeLayout.addView(birthdayText, params);

		// 第三层大布局
		RelativeLayout threeRelativeLayout = new RelativeLayout(getIActivity()
				.getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, birthdayText.getId());
		threeRelativeLayout.setId(layoutThreeId);
		contentRelativeLayout.addView(threeRelativeLayout, params);

		// 第四层大布局
		RelativeLayout fourRelativeLayout = new RelativeLayout(getIActivity()
				.getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, threeRelativeLayout.getId());
		fourRelativeLayout.setId(layoutFourId);
		fourRelativeLayout.setGravity(Gravity.RIGHT);
		contentRelativeLayout.addView(fourRelativeLayout, params);

		// --------------------第一层布局内容----------------------------------
		// 添加宝宝昵称
		nickNameText = new TextView(getIActivity().getActivity());
		nickNameText.setId(nickNameTextId);
		nickNameText.setTextSize(textSize);
		nickNameText.setGravity(Gravity.CENTER);
		nickNameText
				.setText(getIActivity().getResources().getText(
						R.string.SETTING_nick_name));
		nickNameText.setTextColor(textColor);
		nickNameText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, 0, 0, 0);
		oneRelativeLayout.addView(nickNameText, params);

		// Single-line nickname field; MyTextFilter trims input that goes over its length limits,
		// and onKey swallows Enter.
		nickNameEdit = new EditText(getIActivity().getActivity());
		nickNameEdit.setBackgroundResource(R.drawable.edit_content);
		nickNameEdit.setId(nickNameEditId);
		nickNameEdit.setTextSize(editSize);
		nickNameEdit.setGravity(Gravity.CENTER);
		nickNameEdit.setSingleLine(true);
		nickNameEdit.addTextChangedListener(new MyTextFilter(nickNameEdit));
		nickNameEdit.setOnKeyListener(onKey);
		params = new RelativeLayout.LayoutParams(name_edit_width, edit_height);
		params.addRule(RelativeLayout.RIGHT_OF, nickNameText.getId());
		params.setMargins(0, 0, 0, 0);
		oneRelativeLayout.addView(nickNameEdit, params);

		// --------------------第二层布局内容----------------------------------
		// 添加宝宝性别
		sexText = new TextView(getIActivity().getActivity());
		sexText.setId(sexTextId);
		sexText.setTextSize(textSize);
		sexText.setText(getIActivity().getResources().getText(
				R.string.SETTING_babyaccount_sex));
		sexText.setTextColor(textColor);
		sexText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, 0, 0, 0);
		twoRelativeLayout.addView(sexText, params);

		// The checked state is added before the empty state set, because a StateListDrawable uses
		// the first entry that matches and an empty set matches every state.
		StateListDrawable stateListDrawableRadio = new StateListDrawable();
		stateListDrawableRadio
				.addState(
						new int[] { android.R.attr.state_checked },
						new BitmapDrawable(
								mActivity.getResources(),
								LoadImage.ScaleBitmap(
										mActivity.getResources(),
										R.drawable.radio_checked, radio_size,
										radio_size)));
		stateListDrawableRadio.addState(new int[] {}, new BitmapDrawable(
				mActivity.getResources(), LoadImage.ScaleBitmap(
						mActivity.getResources(), R.drawable.radio_uncheck,
						radio_size, radio_size)));

		maleBtn = new RadioButton(getIActivity().getActivity());
		maleBtn.setId(maleBtnId);
		// The two radio buttons are not in a RadioGroup, so each click listener unchecks the other
		// button to keep at most one of them checked.
		maleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (maleBtn.isChecked())
					femaleBtn.setChecked(false);
			}
		});
		maleBtn.setButtonDrawable(stateListDrawableRadio);
		params = new RelativeLayout.LayoutParams(radio_size, radio_size);
		params.addRule(RelativeLayout.RIGHT_OF, sexText.getId());
		params.setMargins(0, 0, 0, 0);
		twoRelativeLayout.addView(maleBtn, params);
		// Added after maleBtn with the same params, so it is drawn on top of the radio button when
		// changeCheck() makes it visible.
		maleBtnBlack = new Button(getIActivity().getActivity());
		maleBtnBlack.setBackgroundResource(R.drawable.radio_uncheck_black);
		twoRelativeLayout.addView(maleBtnBlack, params);

		// The second radio button gets its own StateListDrawable, because a drawable holds a
		// single current state and sharing one would mirror the first button's checked look.
		StateListDrawable stateListDrawableRadio2 = new StateListDrawable();
		stateListDrawableRadio2
				.addState(
						new int[] { android.R.attr.state_checked },
						new BitmapDrawable(
								mActivity.getResources(),
								LoadImage.ScaleBitmap(
										mActivity.getResources(),
										R.drawable.radio_checked, radio_size,
										radio_size)));
		stateListDrawableRadio2.addState(new int[] {}, new BitmapDrawable(
				mActivity.getResources(), LoadImage.ScaleBitmap(
						mActivity.getResources(), R.drawable.radio_uncheck,
						radio_size, radio_size)));
		boyImage = new ImageView(getIActivity().getActivity());
		boyImage.setBackgroundResource(R.drawable.boy);
		boyImage.setId(boyImageId);
		params = new RelativeLayout.LayoutParams(boy_girl_size, boy_girl_size);
		params.addRule(RelativeLayout.RIGHT_OF, maleBtn.getId());
		params.setMargins(0, 0, 0, 0);
		twoRelativeLayout.addView(boyImage, params);
		femaleBtn = new RadioButton(getIActivity().getActivity());
		femaleBtn.setId(femaleBtnId);
		femaleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (femaleBtn.isChecked())
					maleBtn.setChecked(false);
			}
		});
		params = new RelativeLayout.LayoutParams(radio_size, radio_size);
		params.addRule(RelativeLayout.RIGHT_OF, boyImage.getId());
		params.setMargins(0, 0, 0, 0);
		femaleBtn.setButtonDrawable(stateListDrawableRadio2);
		twoRelativeLayout.addView(femaleBtn, params);
		femaleBtnBlack = new Button(getIActivity().getActivity());
		femaleBtnBlack.setBackgroundResource(R.drawable.radio_uncheck_black);
		twoRelativeLayout.addView(femaleBtnBlack, params);
		girlImage = new ImageView(getIActivity().getActivity());
		girlImage.setBackgroundResource(R.drawable.girl);
		params = new RelativeLayout.LayoutParams(boy_girl_size, boy_girl_size);
		params.addRule(RelativeLayout.RIGHT_OF, femaleBtn.getId());
		params.setMargins(0, 0, 0, 0);
		twoRelativeLayout.addView(girlImage, params);

		// --------------------第三层次布局内容----------------------------------
		yearEdit = new EditText(getIActivity().getActivity());
		yearEdit.setBackgroundResource(R.drawable.edit_content);
		yearEdit.setId(yearEditId);
		yearEdit.setTextSize(editSize);
		yearEdit.setGravity(Gravity.CENTER);
		// The date fields cannot take focus, so no keyboard appears; the datePickerOnTouch
		// listener attached by changeCheck() and dialogCheck() fills them instead.
		yearEdit.setFocusable(false);
		yearEdit.setFocusableInTouchMode(false);
		params = new RelativeLayout.LayoutParams(year_edit_width, edit_height);
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(yearEdit, params);
		yearText = new TextView(getIActivity().getActivity());
		yearText.setId(yearTextId);
		yearText.setTextSize(textSize);
		yearText.setText(getIActivity().getResources().getText(
				R.string.SETTING_babyaccount_year));
		yearText.setTextColor(textColor);
		yearText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.addRule(RelativeLayout.RIGHT_OF, yearEdit.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(yearText, params);
		monthEdit = new EditText(getIActivity().getActivity());
		monthEdit.setBackgroundResource(R.drawable.edit_content);
		monthEdit.setId(monthEditId);
		monthEdit.setTextSize(editSize);
		monthEdit.setGravity(Gravity.CENTER);
		monthEdit.setFocusable(false);
		monthEdit.setFocusableInTouchMode(false);
		params = new RelativeLayout.LayoutParams(month_day_edit_width,
				edit_height);
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.addRule(RelativeLayout.RIGHT_OF, yearText.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(monthEdit, params);
		monthText = new TextView(getIActivity().getActivity());
		monthText.setId(monthTextId);
		monthText.setTextSize(textSize);
		monthText.setText(getIActivity().getResources().getText(
				R.string.SETTING_babyaccount_month));
		monthText.setTextColor(textColor);
		monthText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.addRule(RelativeLayout.RIGHT_OF, monthEdit.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(monthText, params);
		dayEdit = new EditText(getIActivity().getActivity());
		dayEdit.setBackgroundResource(R.drawable.edit_content);
		dayEdit.setId(dayEditId);
		dayEdit.setTextSize(editSize);
		dayEdit.setGravity(Gravity.CENTER);
		dayEdit.setFocusable(false);
		dayEdit.setFocusableInTouchMode(false);
		params = new RelativeLayout.LayoutParams(month_day_edit_width,
				edit_height);
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.addRule(RelativeLayout.RIGHT_OF, monthText.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(dayEdit, params);
		dayText = new TextView(getIActivity().getActivity());
		dayText.setId(dayTextId);
		dayText.setTextSize(textSize);
		dayText.setText(getIActivity().getResources().getText(
				R.string.SETTING_babyaccount_day));
		dayText.setTextColor(textColor);
		dayText.getPaint().setFakeBoldText(true);
		dayText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.BELOW, maleBtn.getId());
		params.addRule(RelativeLayout.RIGHT_OF, dayEdit.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		threeRelativeLayout.addView(dayText, params);

		// 一个是否有宝宝待产的选择框
		StateListDrawable stateListDrawable3 = new StateListDrawable();
		// Only the checked state has an image; in every other state the button drawable is null,
		// so only the checkbox background image is shown.
		stateListDrawable3
				.addState(
						new int[] { android.R.attr.state_checked },
						new BitmapDrawable(LoadImage.ScaleBitmap(getResources(),
								R.drawable.setting_yes, boy_girl_size,
								boy_girl_size)));
		stateListDrawable3.addState(new int[] {}, null);

		haveNOSonCheckBox = new CheckBox(getIActivity().getActivity());
		// The box outline is the background and the tick is the button drawable, both scaled to
		// boy_girl_size.
		haveNOSonCheckBox.setBackgroundDrawable(new BitmapDrawable(
				LoadImage.ScaleBitmap(getResources(), R.drawable.checkbox,
						boy_girl_size, boy_girl_size)));
		haveNOSonCheckBox.setId(checkBoxId);
		haveNOSonCheckBox.setButtonDrawable(stateListDrawable3);
		// changeCheck() runs first, so the gender and date fields are cleared and locked before
		// the toast appears.
		haveNOSonCheckBox.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				changeCheck();
				if (haveNOSonCheckBox.isChecked())
					localTaost(R.string.SETTING_UPDATE_INFORMATION2);
			}
		});
		haveNOSonCheckBox.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(boy_girl_size, boy_girl_size);
		params.addRule(RelativeLayout.ALIGN_RIGHT);
		params.setMargins(checkBox_margin_left, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		fourRelativeLayout.addView(haveNOSonCheckBox, params);
		noChildText = new TextView(getIActivity().getActivity());
		noChildText.setId(noChildTextId);
		noChildText.setTextSize(textSize);
		noChildText.setText(getIActivity().getResources().getText(
				R.string.SETTING_babyaccount_pre));
		noChildText.setTextColor(textColor);
		noChildText.getPaint().setFakeBoldText(true);
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.RIGHT_OF, haveNOSonCheckBox.getId());
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		fourRelativeLayout.addView(noChildText, params);
		saveBtn = new Button(getIActivity().getActivity());
		// A user whose email is "anonymity" gets the register-style save images; if userInfo is
		// null, the button gets no background at all.
		if (SettingActivity.userInfo != null) {
			if (!"anonymity".equals(SettingActivity.userInfo.getEmail().trim())) {
				saveBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
						getIActivity().getActivity(), R.raw.setting_save_btn,
						R.raw.setting_save_btn_down));
			} else {
				saveBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
						getIActivity().getActivity(),
						R.raw.setting_save_reg_btn,
						R.raw.setting_save_reg_btn_down));
			}
		}
		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.BELOW, contentRelativeLayout.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, 0);
		mRelativeLayout.addView(saveBtn, params);
		// The spinner stays hidden until a valid save starts, and every handler branch except
		// MESSAGE_DRAW and the photo refresh hides it again.
		mProgressBar = new ProgressBar(getIActivity().getActivity());
		params = new RelativeLayout.LayoutParams(progressBar_size,
				progressBar_size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);

		// 对话框
		dialogRelativeLayout = new RelativeLayout(getIActivity().getActivity());
		// The overlay is added last to the root, so it is drawn above the form when visible.
		dialogRelativeLayout.setBackgroundResource(R.drawable.babyaccount_dialog);
		dialogRelativeLayout.setPadding(0, 0, 0, 0);
		params = new RelativeLayout.LayoutParams(dialog_width, dialog_height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(dialogRelativeLayout, params);
		// 添加首先描述
		dialogTopText = new TextView(getIActivity().getActivity());
		dialogTopText.setId(dialogTopTextId);
		dialogTopText.setTextSize(textSize1);
		dialogTopText.setTextColor(color1);
		dialogTopText.getPaint().setFakeBoldText(true);
		dialogTopText.setText(getIActivity().getResources().getText(
				R.string.SETTING_dialog_tips).toString());
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dialogRelativeLayout.addView(dialogTopText, params);

		// 添加描述内容
		dialogContentText = new TextView(getIActivity().getActivity());
		dialogContentText.setId(dialogContentTextId);
		dialogContentText.setTextSize(textSize);
		dialogContentText.setTextColor(color2);
		dialogContentText.setText(getIActivity().getResources().getText(
				R.string.SETTING_dialog_content).toString());
		params = LayoutTool.createLayout();
		params.addRule(RelativeLayout.BELOW, dialogTopText.getId());
		dialogRelativeLayout.addView(dialogContentText, params);
		// 添加注册登录按钮
		regLogBtn = new Button(getIActivity().getActivity());
		regLogBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
				getIActivity().getActivity(), R.raw.reg_log_btn,
				R.raw.reg_log_btn_down));
		regLogBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructs a LoginView with this view passed as its parent view.
				new LoginView(getIActivity(), BabyAccountView.this);

			}
		});
		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 0, 0);
		dialogRelativeLayout.addView(regLogBtn, params);
		// 添加稍后注册按钮
		regLaterBtn = new Button(getIActivity().getActivity());
		regLaterBtn.setBackgroundDrawable(LayoutTool.setStateListDrawable(
				getIActivity().getActivity(), R.raw.reg_later,
				R.raw.reg_later_down));
		regLaterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing "later" clears showDialog before dialogCheck(), which re-enables the
				// form and the save button for an anonymous user.
				showDialog = false;
				dialogRelativeLayout.setVisibility(View.INVISIBLE);// 用户点稍后注册，隐藏对话框
				dialogCheck();
			}
		});
		params = new RelativeLayout.LayoutParams(btn_width, btn_height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 0, 0);
		dialogRelativeLayout.addView(regLaterBtn, params);
		// The padding is set again here, after the buttons are added, replacing the earlier zero
		// padding with side and bottom padding.
		dialogRelativeLayout.setPadding(dialog_padding, 0, dialog_padding,
				dialog_padding);
		dialogRelativeLayout.setVisibility((showDialog) ? View.VISIBLE
				: View.INVISIBLE);
		// dialogCheck() sets which fields are usable, operation() fills them from userInfo, and
		// changeCheck() runs again because operation() may have checked the box for a stored
		// gender of -1.
		dialogCheck();
		operation();

		changeCheck();
	}

	/**
	 * 静态方法：保存图片文件
	 * */
	public static void saveBitmap(Bitmap bitmap, String path) {
		// Writes only when SettingActivity.myBitmap is non-null, which is also the bitmap every
		// caller in this class passes. The file is written as JPEG at quality 100, and I/O errors
		// are printed rather than thrown.
		if (SettingActivity.myBitmap != null) {
			File saveBitmap = new File(path);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(saveBitmap));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null)
						bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把用户资料填入界面，并设置保存按钮和消息处理
	 * */
	public void operation() {
		// Re-reads the shared user, so curUserInfo is the same object that later handler branches
		// modify and persist.
		curUserInfo = SettingActivity.userInfo;
		if (SettingActivity.myBitmap != null) {
			babyImageView.setImageBitmap(SettingActivity.myBitmap);
		}
		if (curUserInfo != null) {
			nickNameEdit.setText(curUserInfo.getNickName());
			// A stored gender of -1 means the checkbox state, so the box is checked here and the
			// trailing changeCheck() in init() then locks the gender and date inputs.
			int gender = curUserInfo.getnGender();
			if (gender == -1) {
				haveNOSonCheckBox.setChecked(true);
			}
			maleBtn.setChecked(false);
			femaleBtn.setChecked(false);
			// A stored gender is shown only when the nickname is non-empty, so both radio buttons
			// stay unchecked for a profile without a nickname.
			if (!SystemTools.emptyOrNullString(curUserInfo.getNickName())) {
				if (gender == 0) { // 男
					maleBtn.setChecked(true);
				} else if (gender == 1) {// 女
					femaleBtn.setChecked(true);
				}
			}
			String birthDays = curUserInfo.getBirthday();

			if (!SystemTools.emptyOrNullString(birthDays)) {
				// The birthday is expected as year-month-day joined by '-'; for example,
				// "2015-3-8" fills 2015, 3 and 8, and a string with fewer than three parts leaves
				// the fields empty.
				String[] birthParts = birthDays.split("-");
				if (birthParts.length > 2
						&& (birthParts[0] != null || birthParts[1] != null || birthParts[2] != null)) {
					yearEdit.setText(birthParts[0]);
					monthEdit.setText(birthParts[1]);
					dayEdit.setText(birthParts[2]);
				}
			}
		}

		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Does nothing while the overlay is up; dialogCheck() also disables the button in
				// that case.
				if (!showDialog) {
					if (isDataInSyncServer) {
						Message msg1 = SettingActivity.myHandler
								.obtainMessage();
						msg1.what = MESSAGE_WAITNET;
						SettingActivity.myHandler.sendMessage(msg1);
						return;
					}
					if (maleBtn.isChecked()) {
						sex_type = 0;
					} else if (femaleBtn.isChecked()) {
						sex_type = 1;
					}
					// The checkbox overrides any radio choice and sends -1.
					if (haveNOSonCheckBox.isChecked()) {
						sex_type = -1;
					}
					/**
					 * 如果用户名为空或者性别没选择不让更改数据
					 */
					if ((!SystemTools.emptyOrNullString(nickNameEdit.getText()
							.toString().trim()) && (femaleBtn.isChecked() || maleBtn
							.isChecked()))
							&& !SystemTools.emptyOrNullString(yearEdit
									.getText().toString())
							|| (haveNOSonCheckBox.isChecked() && !SystemTools
									.emptyOrNullString(nickNameEdit.getText()
											.toString().trim()))) {
						mProgressBar.setVisibility(View.VISIBLE);
						// The text of the three date fields is joined with '-'; when the box is
						// checked they were cleared, so the result is just "--".
						birthDay = yearEdit.getText() + "-"
								+ monthEdit.getText() + "-" + dayEdit.getText();
						// 我们要判断是否曾经是注册用户，然后提交自己的信息
						if (curUserInfo != null && !curUserInfo.getIsAnonymity()) {
							Message msg1 = SettingActivity.myHandler
									.obtainMessage();
							if (SystemTools
									.isNetworkAvailable(getIActivity()
											.getActivity())) {
								// The flag is set before the request, so a second tap on save gets
								// MESSAGE_WAITNET until the reply or the timeout clears it.
								isDataInSyncServer = true;
								// Timeout guard: if no reply arrives within 10 seconds the
								// runnable posts MESSAGE_TOLONG; the reply callback removes it
								// when it arrives first.
								SettingActivity.run = new Runnable() {
									@Override
									public void run() {
										// 定义一个消息，通知用户目前网络状态不好
										Message msgDraw = new Message();
										msgDraw.what = MESSAGE_TOLONG;
										SettingActivity.myHandler
												.sendMessage(msgDraw);
									}
								};
								SettingActivity.myHandler.postDelayed(
										SettingActivity.run, 10 * 1000);
								// Sends the nickname, stored password, gender code, date string,
								// photo bytes (the bytes of "baby" when mContent is null), the
								// extension "jpg" and 1 or 0 for the checkbox.
								service.modifyUserInfo(nickNameEdit.getText()
										.toString().trim(), curUserInfo
										.getPassword(), sex_type, birthDay,
										SettingActivity.mContent == null ? "baby"
												.getBytes()
												: SettingActivity.mContent,
										"jpg",
										haveNOSonCheckBox.isChecked() ? 1 : 0,
										new BabycareServiceInterface.ModifyUserInfoCallback() {

											// A non-null response with result 0 becomes
											// MESSAGE_SUCESS and anything else becomes
											// MESSAGE_FAILED, posted through myHandler. A reply
											// that arrives after the timeout still posts its
											// message, so the success path can run after the
											// timeout toast.
											@Override
											public int onReceive(
													ModifyUserInfoResp resp) {
												Message msg = SettingActivity.myHandler
														.obtainMessage();
												if (resp != null
														&& resp.getResult() == 0) {
													msg.what = MESSAGE_SUCESS;
												} else {
													msg.what = MESSAGE_FAILED;
												}
												SettingActivity.myHandler
														.sendMessage(msg);
												if (SettingActivity.run != null) {
													SettingActivity.myHandler
															.removeCallbacks(SettingActivity.run);
													SettingActivity.run = null;
												}
												isDataInSyncServer = false;
												return 0;
											}

										});
							} else {
								// Without a network the save is still applied locally by the
								// MESSAGE_NONET branch, which shows a different toast.
								msg1.what = MESSAGE_NONET;
								SettingActivity.myHandler.sendMessage(msg1);
							}
						} else {
							// Anonymous path: the form values go into the shared in-memory user
							// without an updateUserInfo call, and RegisterView is opened next.
							curUserInfo.setNickName(nickNameEdit.getText()
									.toString().trim());
							curUserInfo.setnGender(sex_type);
							curUserInfo.setBirthday(birthDay);
							SettingActivity.userInfo = curUserInfo;
							UserInfoDAO.getInstance().init(
									getIActivity().getActivity());
							new RegisterView(getIActivity(),
									BabyAccountView.this);
						}
					} else {
						// Rejected forms only show a toast; the spinner has not been shown yet at
						// this point.
						localTaost(R.string.SETTING_UPDATE_INFORMATION);
					}
				}
			}
		});

		// Replaces the shared handler, so from now on every message posted to
		// SettingActivity.myHandler, including the service reply, reaches this view. A Handler
		// made with no Looper argument binds to the calling thread's looper.
		SettingActivity.myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Handled as a no-op, so unlike the default branch it leaves the spinner as it is.
				case MESSAGE_DRAW:
					break;
				case MESSAGE_FAILED: {
					localTaost(R.string.SETTING_UPDATE_FAILED);
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				}
					break;
				// Success: copies the form into the user, saves it through UserInfoDAO, writes the
				// current bitmap to the user's photo path, and then switches to SettingView.
				// curUserInfo is set to null afterwards.
				case MESSAGE_SUCESS: {
					curUserInfo.setNickName(nickNameEdit.getText().toString()
							.trim());
					curUserInfo.setnGender(sex_type);
					curUserInfo.setBirthday(birthDay);
					UserInfoDAO.getInstance()
							.init(getIActivity().getActivity());
					UserInfoDAO.getInstance().updateUserInfo(curUserInfo);
					SettingActivity.userInfo = curUserInfo;
					saveBitmap(SettingActivity.myBitmap,
							SettingActivity.userInfo.getPhotoPath());
					localTaost(R.string.SETTING_UPDATE_SUCESS);
					curUserInfo = null;
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					new SettingView(getIActivity(), BabyAccountView.this);
				}
					break;
				// The same local save as success but with the no-network toast; the server never
				// receives this change.
				case MESSAGE_NONET: {
					curUserInfo.setNickName(nickNameEdit.getText().toString()
							.trim());
					curUserInfo.setnGender(sex_type);
					curUserInfo.setBirthday(birthDay);
					UserInfoDAO.getInstance()
							.init(getIActivity().getActivity());
					UserInfoDAO.getInstance().updateUserInfo(curUserInfo);
					saveBitmap(SettingActivity.myBitmap,
							SettingActivity.userInfo.getPhotoPath());
					localTaost(R.string.SETTING_UPDATE_BUT_NONET);
					curUserInfo = null;
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					new SettingView(getIActivity(), BabyAccountView.this);
				}
					break;
				// Cancels the pending timeout runnable if one remains, hides the spinner and
				// clears isDataInSyncServer, so save can be pressed again before the reply
				// arrives.
				case MESSAGE_TOLONG: {
					localTaost(R.string.SETTING_TOLONG);
					if (SettingActivity.run != null) {
						SettingActivity.myHandler
								.removeCallbacks(SettingActivity.run);
						SettingActivity.run = null;
					}
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					isDataInSyncServer = false;
				}
					break;
				case MESSAGE_WAITNET:
					localTaost(R.string.SETTING_UPDATE_WAIT_NET);
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;

				// Redraws the photo view from SettingActivity.myBitmap.
				case 10099:
					if (babyImageView != null) {
						babyImageView.setImageBitmap(SettingActivity.myBitmap);
					}
					break;
				// The same local persist, photo write and SettingView switch as success, with its
				// own toast.
				case SETTING_INIT_USER: {
					curUserInfo.setNickName(nickNameEdit.getText().toString()
							.trim());
					curUserInfo.setnGender(sex_type);
					curUserInfo.setBirthday(birthDay);
					UserInfoDAO.getInstance()
							.init(getIActivity().getActivity());
					UserInfoDAO.getInstance().updateUserInfo(curUserInfo);
					saveBitmap(SettingActivity.myBitmap,
							SettingActivity.userInfo.getPhotoPath());
					localTaost(R.string.SETTING_INIT_USER);
					curUserInfo = null;
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					new SettingView(getIActivity(), BabyAccountView.this);
				}
					break;
				// Any other code only hides the spinner.
				default:
					if (mProgressBar != null
							&& mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		};
	}

	/**
	 * 设置编辑属性
	 * */
	public static void setEditTextReadWrite(EditText view, boolean isFetation) {
		// Enabling restores the cursor and clicks; disabling also empties the field, so turning a
		// date field off discards the date it showed.
		if (isFetation) {
			if (view instanceof EditText) {
				view.setCursorVisible(true);
				view.setClickable(true);
			}
		} else {
			if (view instanceof EditText) {
				view.setCursorVisible(false);
				view.setClickable(false);
				view.getText().clear();
			}
		}

	}

	private View.OnTouchListener datePickerOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The picker opens only while the checkbox is unchecked, and only on ACTION_DOWN,
			// which is consumed; other touch actions fall through with false.
			if (!haveNOSonCheckBox.isChecked()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					new DatePickerDialog(getIActivity().getActivity(),
							// 绑定监听器
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									mYear = year;
									// DatePicker months are 0-based, so picking March gives 2, and
									// the field shows "3".
									mMonth = monthOfYear + 1;
									mDay = dayOfMonth;
									yearEdit.setText(Integer.toString(mYear));
									monthEdit.setText(Integer.toString(mMonth));
									dayEdit.setText(Integer.toString(mDay));
								}
							}, mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH)).show();
					return true;
				}
			}
			return false;
		}

	};

	protected void changeCheck() {
		// Checking the box clears the three date fields and unchecks and locks both radio buttons.
		// Unchecking later unlocks them but does not bring the cleared values back.
		if (haveNOSonCheckBox.isChecked()) {
			setEditTextReadWrite(yearEdit, false);
			setEditTextReadWrite(monthEdit, false);
			setEditTextReadWrite(dayEdit, false);
			maleBtn.setChecked(false);
			femaleBtn.setChecked(false);
			maleBtn.setClickable(false);
			femaleBtn.setClickable(false);
			maleBtnBlack.setVisibility(View.VISIBLE);
			femaleBtnBlack.setVisibility(View.VISIBLE);
			yearEdit.setBackgroundResource(R.drawable.edit_content_black);
			monthEdit.setBackgroundResource(R.drawable.edit_content_black);
			dayEdit.setBackgroundResource(R.drawable.edit_content_black);
		} else {
			setEditTextReadWrite(yearEdit, true);
			setEditTextReadWrite(monthEdit, true);
			setEditTextReadWrite(dayEdit, true);
			maleBtn.setClickable(true);
			femaleBtn.setClickable(true);
			// The touch listener is attached again on the unchecked path, so tapping the date
			// fields always opens the picker.
			yearEdit.setOnTouchListener(datePickerOnTouch);
			monthEdit.setOnTouchListener(datePickerOnTouch);
			dayEdit.setOnTouchListener(datePickerOnTouch);
			maleBtnBlack.setVisibility(View.INVISIBLE);
			femaleBtnBlack.setVisibility(View.INVISIBLE);
			yearEdit.setBackgroundResource(R.drawable.edit_content);
			monthEdit.setBackgroundResource(R.drawable.edit_content);
			dayEdit.setBackgroundResource(R.drawable.edit_content);
		}
	}

	public void dialogCheck() {
		// While the overlay is shown every input and the save button are disabled and the gender
		// and date values are cleared. The call to changeCheck() at the end re-applies the
		// checkbox rules on top of either branch.
		if (showDialog) {
			babyImageView.setClickable(false);
			nickNameEdit.setClickable(false);
			nickNameEdit.setEnabled(false);
			yearEdit.setEnabled(false);
			monthEdit.setEnabled(false);
			dayEdit.setEnabled(false);
			setEditTextReadWrite(yearEdit, false);
			setEditTextReadWrite(monthEdit, false);
			setEditTextReadWrite(dayEdit, false);
			maleBtn.setChecked(false);
			femaleBtn.setChecked(false);
			maleBtn.setClickable(false);
			femaleBtn.setClickable(false);
			haveNOSonCheckBox.setEnabled(false);
			haveNOSonCheckBox.setClickable(false);
			saveBtn.setEnabled(false);
		} else {
			babyImageView.setClickable(true);
			nickNameEdit.setClickable(true);
			nickNameEdit.setEnabled(true);
			yearEdit.setEnabled(true);
			monthEdit.setEnabled(true);
			dayEdit.setEnabled(true);
			setEditTextReadWrite(yearEdit, true);
			setEditTextReadWrite(monthEdit, true);
			setEditTextReadWrite(dayEdit, true);
			maleBtn.setClickable(true);
			femaleBtn.setClickable(true);
			yearEdit.setOnTouchListener(datePickerOnTouch);
			monthEdit.setOnTouchListener(datePickerOnTouch);
			dayEdit.setOnTouchListener(datePickerOnTouch);
			haveNOSonCheckBox.setEnabled(true);
			haveNOSonCheckBox.setClickable(true);
			saveBtn.setEnabled(true);
		}
		changeCheck();
	}

	/**
	 * 筛选字符个数
	 */
	class MyTextFilter implements TextWatcher {
		/**
		 * Remembers the selection at the moment of the change, so that the character just typed
		 * can be removed.
		 */
		private int editStart;
		private int editEnd;
		private EditText edit;

		public MyTextFilter(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			editStart = edit.getSelectionStart();
			editEnd = edit.getSelectionEnd();
			// Rejects text longer than 18 bytes in the platform default charset or 12 characters;
			// for example, seven three-byte characters are 21 bytes and are cut. One character
			// before the cursor is removed, such as the range 12 to 13 when a 13th character is
			// typed at the end.
			if (editable.toString().getBytes().length > 18
					|| editable.toString().toCharArray().length > 12) {
				editable.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				// setText fires this watcher again, and that nested call finds the text within the
				// limits and returns without deleting.
				edit.setText(editable);
				// The cursor goes back to where the deleted char stood, so typing continues at
				// the same place.
				edit.setSelection(tempSelection);
				SystemTools.ShowToastText(getIActivity().getActivity(),
						R.string.SETTING_TOO_LONG, Toast.LENGTH_SHORT);
			}

		}

	}

	@Override
	public void setCurTAG() {
		// Records this view's tag both in the activity and in the static SettingActivity.gotoView.
		getIActivity().setCurTAG(TAG);
		SettingActivity.gotoView = TAG;
	}

	/**
	 * Does no teardown; the handler that operation() installed and any pending timeout runnable
	 * are left as they are.
	 */
	@Override
	public void destory() {

	}
}
