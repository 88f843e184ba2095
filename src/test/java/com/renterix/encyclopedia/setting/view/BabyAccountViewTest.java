/*
 * Exercises the baby profile screen inside SettingActivity: the prompt shown to users without an
 * account, saving with and without an account or a network, the birthday picker, the expecting box
 * and the nickname limit, and choosing a photo from the gallery or the camera. Views are reached
 * by the small numeric ids the screens use, and one id can mean a different view on another
 * screen, so each helper holds only on the screen it is called from. Saves that talk to the
 * service finish asynchronously, so tests wait for the title to change rather than for a fixed
 * delay. Photos are checked by their size and the colour of their centre pixel.
 */
package com.renterix.encyclopedia.setting.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.cyratix.utils.net.gpb.QueryUserInfoResp;
import com.cyratix.utils.net.rpc.BabycareServiceImpl;
import com.renterix.encyclopedia.Device;
import com.renterix.encyclopedia.MainActivity;
import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyAccountViewTest {
	/**
	 * Toast expected when a save lacks a nickname, or a gender while the expecting box is
	 * unchecked.
	 */
	private static final String FILL_IN = "请填写宝宝的昵称、性别和生日";

	@Test
	public void anonymousSaveGoesOnToRegisterAndKeepsTheProfile() {
		MainActivity main = Device.startMain();
		SettingActivity s = Device.openSettings(main);
		// View 2 opens the profile from the settings screen; on the profile it is the photo, and
		// on the login and register screens clicking it submits.
		s.findViewById(2).performClick();
		assertEquals("宝宝资料", title(s));
		// Without an account the prompt covers the profile, and the nickname field and save button
		// stay disabled until it is answered.
		assertEquals(View.VISIBLE, prompt(s).getVisibility());
		assertFalse(s.findViewById(3).isEnabled());
		assertFalse(saveButton(s).isEnabled());
		// Prompt child 2 leads to the login screen; child 3 dismisses the prompt to edit without
		// an account.
		prompt(s).getChildAt(2).performClick();
		assertEquals("登录", title(s));

		s.onBackPressed();
		s.findViewById(2).performClick();
		prompt(s).getChildAt(3).performClick();
		assertEquals(View.INVISIBLE, prompt(s).getVisibility());
		assertTrue(saveButton(s).isEnabled());
		// Gender id 4 and picker month 4, which DatePicker counts from 0, so the birthday later
		// reads 2010/5/3.
		fill(s, "小明", 4, 2010, 4, 3);
		// Without an account, saving moves on to the register screen instead of closing the
		// profile.
		saveButton(s).performClick();
		assertEquals("注册", title(s));

		((EditText) s.findViewById(7)).setText("anon@example.com");
		((EditText) s.findViewById(8)).setText("secret1");
		((EditText) s.findViewById(9)).setText("secret1");
		s.findViewById(2).performClick();
		// Registration answers asynchronously; the profile title coming back marks it done.
		Device.waitFor(() -> "宝宝资料".equals(title(s)));

		// A fresh SettingActivity still shows the saved profile and no prompt, so the profile was
		// kept through registration.
		SettingActivity again = Device.openSettings(main);
		again.findViewById(2).performClick();
		assertEquals(View.INVISIBLE, prompt(again).getVisibility());
		assertEquals("小明", text(again, 3));
		assertTrue(((CompoundButton) again.findViewById(4)).isChecked());
		assertEquals("2010/5/3", birthday(again));
	}

	@Test
	public void registeredSaveSendsTheProfileAndStoresIt() {
		SettingActivity s = registeredProfile("saver@example.com");
		assertEquals(View.INVISIBLE, prompt(s).getVisibility());
		fill(s, "小红", 5, 2012, 0, 9);
		saveButton(s).performClick();
		// Right after the click, before the service answers, the layout's fifth child is shown.
		assertEquals(View.VISIBLE, child(s, 4).getVisibility());
		Device.waitFor(() -> "设置".equals(title(s)));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

		UserInfo stored = UserInfoDAO.getInstance().getUserInfo(SettingActivity.userInfo.getUid());
		// Picker month 0 is stored as 1, and gender radio 5 is stored as gender 1.
		assertEquals("小红 1 2012-1-9", stored.getNickName() + " " + stored.getnGender() + " " + stored.getBirthday());
		QueryUserInfoResp sent = serviceProfile();
		// The same values reach the service, read back through a query.
		assertEquals("小红 1 2012-1-9", sent.getNickName() + " " + sent.getGender() + " " + sent.getBirthday());
	}

	@Test
	public void saveNeedsNicknameAndGenderOrExpectingAndKeepsItLocallyWithoutNetwork() {
		SettingActivity s = registeredProfile("rules@example.com");
		String uid = SettingActivity.userInfo.getUid();
		// A save with no gender and the expecting box unchecked is refused, as is one with an
		// empty nickname; neither leaves the profile or stores anything.
		fill(s, "豆豆", 0, 2011, 5, 1);
		saveButton(s).performClick();
		assertEquals(FILL_IN, ShadowToast.getTextOfLatestToast());
		fill(s, "", 4, 2011, 5, 1);
		saveButton(s).performClick();
		assertEquals(FILL_IN, ShadowToast.getTextOfLatestToast());
		assertEquals("宝宝资料", title(s));
		// The nickname stored at registration is still empty.
		assertEquals("", UserInfoDAO.getInstance().getUserInfo(uid).getNickName());

		((EditText) s.findViewById(3)).setText("豆豆");
		// With the expecting box checked no gender is needed, and it is stored as -1.
		s.findViewById(10).performClick();
		// With the network off the save still closes the profile but stores only locally, so the
		// service keeps its empty nickname.
		Device.network(s, false);
		saveButton(s).performClick();
		Device.idle(0);
		assertEquals("已保存到本机，当前没有网络", ShadowToast.getTextOfLatestToast());
		assertEquals("设置", title(s));
		UserInfo stored = UserInfoDAO.getInstance().getUserInfo(uid);
		assertEquals("豆豆 -1", stored.getNickName() + " " + stored.getnGender());
		assertEquals("", serviceProfile().getNickName());
	}

	@Test
	public void birthdayPickerExpectingBoxAndNicknameLimit() {
		SettingActivity s = Device.openSettings(Device.startMain());
		s.findViewById(2).performClick();
		// Before the prompt is answered, touching the year field opens no date picker.
		touch(s.findViewById(6));
		assertNull(ShadowDialog.getLatestDialog());
		prompt(s).getChildAt(3).performClick();
		fill(s, "", 4, 2010, 0, 31);
		assertEquals("2010/1/31", birthday(s));

		s.findViewById(10).performClick();
		// Checking the box clears the birthday and gender and locks both: the radio and the year
		// field stop taking clicks, the cursor is hidden and a grey view beside the male radio is
		// shown.
		assertEquals("宝宝还没出生，不用填写生日和性别", ShadowToast.getTextOfLatestToast());
		EditText year = (EditText) s.findViewById(6);
		CompoundButton male = (CompoundButton) s.findViewById(4);
		View maleGrey = ((ViewGroup) male.getParent()).getChildAt(2);
		assertEquals("//", birthday(s));
		assertFalse(male.isChecked() || male.isClickable() || year.isClickable() || year.isCursorVisible());
		assertEquals(View.VISIBLE, maleGrey.getVisibility());
		Object before = ShadowDialog.getLatestDialog();
		touch(year);
		// No new dialog appears while locked, so the latest one is still the same object.
		assertSame(before, ShadowDialog.getLatestDialog());
		s.findViewById(10).performClick();
		// Unchecking the box makes both clickable again and hides the grey view.
		assertTrue(male.isClickable() && year.isClickable() && year.isCursorVisible());
		assertEquals(View.INVISIBLE, maleGrey.getVisibility());

		EditText nick = (EditText) s.findViewById(3);
		// Thirteen Latin letters keep twelve, with a toast; seven Chinese characters keep six, so
		// the limit does not count every character as one.
		type(nick, "abcdefghijklm");
		assertEquals("abcdefghijkl", nick.getText().toString());
		assertEquals("昵称太长了", ShadowToast.getTextOfLatestToast());
		nick.setText("");
		type(nick, "一二三四五六七");
		assertEquals("一二三四五六", nick.getText().toString());
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void galleryAndCameraPhotosAreShownAndSavedAsUidJpg() throws Exception {
		SettingActivity s = registeredProfile("photo@example.com");
		ShadowActivity.IntentForResult pick = choosePhoto(s, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content URI is served from a 400 by 300 red JPEG.
		shadowOf(s.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(400, 300, Color.RED)));
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Runs posted work so the decoded photo reaches the image view.
		Device.idle(0);
		assertEquals(Color.RED, shownColor(s));

		ShadowActivity.IntentForResult shoot = choosePhoto(s, 1);
		assertEquals(CameraActivity.class.getName(), shoot.intent.getComponent().getClassName());
		JpegCamera.jpeg = jpeg(640, 480, Color.BLUE);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shoot.intent).setup().get();
		camera.findViewById(R.id.capture).performClick();
		assertTrue(camera.isFinishing());
		// The camera activity's result code is passed back with no data intent.
		shadowOf(s).receiveResult(shoot.intent, shadowOf(camera).getResultCode(), null);
		Device.idle(0);
		assertEquals(Color.BLUE, shownColor(s));

		fill(s, "小明", 4, 2010, 4, 3);
		saveButton(s).performClick();
		Device.waitFor(() -> "设置".equals(title(s)));
		// The saved file is photoPath plus the uid plus .jpg and holds the same 150-pixel square
		// shown on screen.
		Bitmap saved = BitmapFactory.decodeFile(SettingActivity.photoPath + SettingActivity.userInfo.getUid() + ".jpg");
		assertEquals("150x150", saved.getWidth() + "x" + saved.getHeight());
		assertEquals(Color.BLUE, near(saved.getPixel(75, 75)));
	}

	@Test
	public void photosBecomeA150Square() {
		// A 1000 by 700 picture and a 90 by 260 picture both become 150 by 150, whether wider or
		// taller than square.
		Bitmap wide = LayoutTool.checkAndGetBitmap(jpeg(1000, 700, Color.RED), 150);
		Bitmap narrow = LayoutTool.checkAndGetBitmap(jpeg(90, 260, Color.RED), 150);
		assertEquals("150x150 150x150", wide.getWidth() + "x" + wide.getHeight() + " " + narrow.getWidth() + "x" + narrow.getHeight());
		Bitmap small = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// A bitmap already within 150 comes back as the same object, not a copy.
		assertSame(small, LayoutTool.scaleBitmap(small, 150));
	}

	/** The camera is the device: this one hands the JPEG callback a real picture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Set before the camera activity is started; every takePicture delivers these bytes.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// Calls only the JPEG callback; the shutter and raw callbacks are never invoked.
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	/** An account made at the service, logged in from the profile's register prompt. */
	private static SettingActivity registeredProfile(String email) {
		// The account exists at the service first, so the login below succeeds.
		BabycareServiceImpl.singleton().register(email, "secret1", null);
		SettingActivity s = Device.openSettings(Device.startMain());
		s.findViewById(2).performClick();
		// Prompt child 2 opens the login screen, where views 7 and 8 take the email and password.
		prompt(s).getChildAt(2).performClick();
		((EditText) s.findViewById(7)).setText(email);
		((EditText) s.findViewById(8)).setText("secret1");
		s.findViewById(2).performClick();
		Device.waitFor(() -> "宝宝资料".equals(title(s)));
		return s;
	}

	private static QueryUserInfoResp serviceProfile() {
		AtomicReference<QueryUserInfoResp> resp = new AtomicReference<QueryUserInfoResp>();
		// AtomicReference makes the callback's write visible to the test thread waiting below.
		BabycareServiceImpl.singleton().queryUserInfo(r -> {
			resp.set(r);
			return 0;
		});
		Device.waitFor(() -> resp.get() != null);
		return resp.get();
	}

	private static ShadowActivity.IntentForResult choosePhoto(SettingActivity s, int item) {
		s.findViewById(2).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The chooser lists the gallery item first and the camera item second, and the item index
		// becomes the request code.
		assertEquals("从相册选择,拍照上传", String.join(",", dialog.getItems()));
		dialog.clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(item, started.requestCode);
		return started;
	}

	private static int shownColor(SettingActivity s) {
		// The image view holds the decoded photo as a 150 by 150 BitmapDrawable, and its centre
		// pixel gives the colour.
		Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(2)).getDrawable()).getBitmap();
		assertEquals("150x150", shown.getWidth() + "x" + shown.getHeight());
		return near(shown.getPixel(75, 75));
	}

	/** JPEG shifts colours a little: the pure colour a pixel is closest to. */
	private static int near(int pixel) {
		// Each channel above 128 becomes 255 and the rest 0; a JPEG red of (250, 4, 6) maps to
		// pure red.
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}

	private static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 JPEG, which shifts colours slightly and is why near is needed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Nickname, a gender radio's id (0 for none), and a birthday chosen in the date picker. */
	private static void fill(SettingActivity s, String nick, int genderId, int year, int month, int day) {
		((EditText) s.findViewById(3)).setText(nick);
		// A genderId of 0 clicks no radio and leaves the gender as it was.
		if (genderId != 0)
			s.findViewById(genderId).performClick();
		// Touching the year field opens the date picker, which is then taken as the latest dialog.
		touch(s.findViewById(6));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// The positive button writes the date into the fields; idling runs whatever it posted.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(0);
	}

	private static void touch(View v) {
		// Only an ACTION_DOWN at (1,1) is sent, and fill relies on that alone to open the picker.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void type(EditText e, String text) {
		// Inserting one character at a time at the cursor lets any input filter judge each
		// keystroke as typing would.
		for (char c : text.toCharArray())
			e.getText().insert(e.getSelectionStart(), String.valueOf(c));
	}

	private static ViewGroup prompt(Activity a) {
		// The prompt is the parent of view 12; its children 2 and 3 are the login and dismiss
		// choices.
		return (ViewGroup) a.findViewById(12).getParent();
	}

	static View child(SettingActivity s, int index) {
		// Children of the layout's first child by position: 3 is the save button and 4 the view
		// shown while saving.
		return ((ViewGroup) s.getLayout().getChildAt(0)).getChildAt(index);
	}

	private static View saveButton(SettingActivity s) {
		return child(s, 3);
	}

	private static String birthday(Activity a) {
		// Year, month and day fields joined with slashes, so all three empty gives //.
		return text(a, 6) + "/" + text(a, 7) + "/" + text(a, 8);
	}

	static String title(Activity a) {
		// View 1 is the title on every screen these tests reach.
		return text(a, 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
