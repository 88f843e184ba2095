/*
 * Robolectric tests of the settings activity's pages (main list, account management, login and
 * register), driven by clicks and checked through the page title, toasts, the rendered account
 * rows and the stored state: the user DAO, the RpcConfig fields and the "cur_user_email"
 * preference. The pages appear inside the one activity held in settings, so root() and title()
 * read whichever page is current, and each click helper calls Device.idle(0) before the next
 * assertion. openRegister builds on openLogin, which opens the activity only while settings is
 * null and otherwise starts from the page on show. serviceAccount and serviceLogin call the
 * service singleton directly, waiting up to five seconds for its callback.
 */
package com.renterix.encyclopedia.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renterix.encyclopedia.Device;
import com.renterix.encyclopedia.R;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;
import com.cyratix.utils.crypt.Crypt;
import com.cyratix.utils.net.gpb.LoginResp;
import com.cyratix.utils.net.rpc.BabycareServiceImpl;
import com.cyratix.utils.net.rpc.BabycareServiceInterface;
import com.cyratix.utils.net.rpc.RpcConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class SettingActivityTest {

	private SettingActivity settings;

	@Test
	public void accountsListMarksCurrentEditsDeletesAndOpensLogin() {
		openSettings();
		assertEquals("设置", title());
		// A fresh start has the anonymous account current, both in memory and in the preference.
		assertEquals("anonymity", SettingActivity.userInfo.getUid());
		assertEquals("anonymity", currentEmail());
		// View ids 2, 4 and 3 on the settings page open the baby profile, feedback and accounts
		// pages.
		clickAndIdle(root().findViewById(2));
		assertEquals("宝宝资料", title());
		settings.onBackPressed();
		assertEquals("设置", title());
		clickAndIdle(root().findViewById(4));
		assertEquals("意见反馈", title());
		settings.onBackPressed();

		// Both accounts go straight into the DAO with hashed passwords, bypassing the service.
		UserInfoDAO.getInstance().addUserInfo(new UserInfo("7", "", "", Crypt.Hash("secret7"), "b@x.com", "", 0, 0, 0, ""));
		UserInfoDAO.getInstance().addUserInfo(new UserInfo("8", "", "", Crypt.Hash("secret8"), "c@x.com", "", 0, 0, 0, ""));
		clickAndIdle(root().findViewById(3));
		assertEquals("帐号管理", title());
		// The anonymous row is current and the add row comes last.
		assertEquals("[anonymity*, b@x.com, c@x.com, +]", rows());
		// View id 3 on the accounts page is the edit toggle; it is hidden once only one account is
		// left.
		View edit = root().findViewById(3);
		assertEquals(View.VISIBLE, edit.getVisibility());

		ListView list = Device.views(root(), ListView.class).get(0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Device.idle(0);
		assertEquals("[anonymity, b@x.com*, c@x.com, +]", rows());
		assertEquals("7", RpcConfig.userId);
		assertEquals("b@x.com", RpcConfig.loginName);
		assertEquals(Crypt.Hash("secret7"), RpcConfig.passwordHashed);
		assertEquals("b@x.com", currentEmail());

		// Edit mode gives each account row a delete button, but not the add row.
		clickAndIdle(edit);
		assertEquals("[anonymity x, b@x.com* x, c@x.com x, +]", rows());
		clickAndIdle(Device.views(list.getChildAt(2), Button.class).get(0));
		assertEquals("[anonymity x, b@x.com* x, +]", rows());
		assertNull(UserInfoDAO.getInstance().getUserInfo("8"));
		assertEquals(View.VISIBLE, edit.getVisibility());
		clickAndIdle(Device.views(list.getChildAt(0), Button.class).get(0));
		assertEquals("[b@x.com* x, +]", rows());
		assertEquals(1, UserInfoDAO.getInstance().getUserInfoList().size());
		assertEquals(View.INVISIBLE, edit.getVisibility());

		// With one account left, row 1 is the add row, whose button opens login.
		clickAndIdle(Device.views(list.getChildAt(1), Button.class).get(0));
		assertEquals("登录", title());
		settings.onBackPressed();
		assertEquals("设置", title());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		openSettings();
		assertEquals("b@x.com", SettingActivity.userInfo.getEmail());
	}

	@Test
	public void loginRefusesWrongInputAndStoresARightAccountOnce() throws Exception {
		// The account exists only on the service; serviceAccount leaves RpcConfig.userId at its
		// id, which the service uses to choose the account that modifyUserInfo changes.
		String id = serviceAccount("mum@x.com", "secret1");
		BabycareServiceImpl.singleton().modifyUserInfo("Mimi", "secret1", 1, "2020-01-02", new byte[0], "jpg", 0, null);
		openLogin();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				Device.views(root(), EditText.class).get(0).getInputType());
		// A missing email or password is refused before the service is asked.
		fill("", "secret1");
		assertEquals("请输入用户名和密码", toast());
		fill("mum@x.com", "");
		assertEquals("请输入用户名和密码", toast());
		// An unknown email and a wrong password get the same toast; waitFor is used because the
		// reply comes back on the service's worker thread.
		fill("dad@x.com", "secret1");
		Device.waitFor(() -> "请检查用户名或密码".equals(toast()));
		fill("mum@x.com", "secret2");
		Device.waitFor(() -> "请检查用户名或密码".equals(toast()));
		assertEquals(1, UserInfoDAO.getInstance().getUserInfoList().size());

		fill("mum@x.com", "secret1");
		Device.waitFor(() -> "帐号管理".equals(title()));
		assertEquals("登录成功，正在跳转…", toast());
		assertEquals("[anonymity, mum@x.com*, +]", rows());
		UserInfo stored = UserInfoDAO.getInstance().getUserInfo(id);
		assertEquals("Mimi 2020-01-02 1", stored.getNickName() + " " + stored.getBirthday() + " " + stored.getnGender());
		// The service was given the plain password, but the DAO keeps its Crypt.Hash.
		assertEquals(Crypt.Hash("secret1"), stored.getPassword());
		assertEquals(id, RpcConfig.userId);
		assertEquals("mum@x.com", currentEmail());

		// Starts from the accounts page still on show; logging in to the same account again gives
		// the already-saved toast and stores no second copy.
		openLogin();
		fill("mum@x.com", "secret1");
		Device.waitFor(() -> "帐号管理".equals(title()));
		assertEquals("该帐号已保存在本机", toast());
		assertEquals(2, UserInfoDAO.getInstance().getUserInfoList().size());
	}

	@Test
	public void registerChecksComeInOrderAndStopBeforeTheService() throws Exception {
		openRegister();
		String longPassword = "1234567890123456789";
		// Each case is email, password, confirmation and the expected toast, and passes every
		// earlier check, so the list fixes their order: the second case has empty passwords but
		// must report the email format first, and the fifth, 19 characters with a different
		// confirmation, must report the length before the mismatch.
		String[][] cases = { { "", "12", "12", "请输入邮箱" }, { "kid.x.com", "", "", "邮箱格式不正确" },
				{ "kid@mail.com", "", "123456", "密码不能为空" }, { "kid@mail.com", "12345", "1234", "密码不能少于6位" },
				{ "kid@mail.com", longPassword, longPassword + "0", "密码不能超过18位" },
				{ "kid@mail.com", "123456", "123457", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1], c[3], toast());
		}
		assertEquals(BabycareServiceImpl.RESULT_NO_USER, serviceLogin("kid@mail.com", "123456"));
		assertEquals("注册", title());
	}

	@Test
	public void registerANewEmailLogsInAndGoesOnToTheAccountsATakenOneIsRefused() throws Exception {
		openRegister();
		fill("new@mail.com", "abc123", "abc123");
		Device.waitFor(() -> "帐号管理".equals(title()));
		assertEquals("注册成功", toast());
		assertEquals("[anonymity, new@mail.com*, +]", rows());
		assertEquals("new@mail.com", SettingActivity.userInfo.getEmail());
		assertEquals(Crypt.Hash("abc123"), UserInfoDAO.getInstance().getUserInfo(SettingActivity.userInfo.getUid()).getPassword());
		assertEquals(SettingActivity.userInfo.getUid(), RpcConfig.userId);
		assertEquals("new@mail.com", currentEmail());

		openRegister();
		// A second registration of the same email is refused by the service; the page stays and
		// the DAO keeps only the anonymous and the first account.
		fill("new@mail.com", "xyz789", "xyz789");
		Device.waitFor(() -> "该用户名已存在".equals(toast()));
		assertEquals("注册", title());
		assertEquals(2, UserInfoDAO.getInstance().getUserInfoList().size());
	}

	@Test
	public void registerWhoseLoginIsRefusedStopsTheSpinnerAndSaysSo() {
		openRegister();
		BabycareServiceInterface server = BabycareServiceImpl.singleton();
		// Every call but login is passed to the real singleton, so registering succeeds while
		// login answers a wrong password at once through its callback, the eighth argument.
		AbstractView.service = (BabycareServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BabycareServiceInterface.class }, (proxy, method, args) -> {
					if (!method.getName().equals("login"))
						return method.invoke(server, args);
					((BabycareServiceInterface.LoginCallback) args[7]).onReceive(
							LoginResp.newBuilder().setResult(BabycareServiceImpl.RESULT_WRONG_PASSWORD).build());
					return null;
				});
		fill("late@mail.com", "abc123", "abc123");
		Device.waitFor(() -> "请检查用户名或密码".equals(toast()));
		assertEquals(View.INVISIBLE, Device.views(root(), ProgressBar.class).get(0).getVisibility());
		assertEquals("注册", title());
		assertEquals(1, UserInfoDAO.getInstance().getUserInfoList().size());
	}

	private void openSettings() {
		settings = Device.openSettings(Device.startMain());
		Device.idle(0);
	}

	/** Settings, its accounts button, the list's add row. */
	private void openLogin() {
		// JUnit makes a new test instance for each test, so settings is null only on the first
		// call in a test; later calls must start from the accounts page.
		if (settings == null) {
			openSettings();
			clickAndIdle(root().findViewById(3));
		}
		ListView list = Device.views(root(), ListView.class).get(0);
		// The last row of the accounts list is the add row; its button opens login.
		clickAndIdle(Device.views(list.getChildAt(list.getChildCount() - 1), Button.class).get(0));
		assertEquals("登录", title());
	}

	/** The login's register button. */
	private void openRegister() {
		openLogin();
		// Button 1 on the login page is register; button 0, pressed by fill, submits.
		clickAndIdle(Device.views(root(), Button.class).get(1));
		assertEquals("注册", title());
	}

	/** Types into the current view's fields in order and presses its first button. */
	private void fill(String... texts) {
		List<EditText> fields = Device.views(root(), EditText.class);
		for (int i = 0; i < texts.length; i++)
			fields.get(i).setText(texts[i]);
		clickAndIdle(Device.views(root(), Button.class).get(0));
	}

	private static String serviceAccount(String email, String password) throws Exception {
		LinkedBlockingQueue<String> id = new LinkedBlockingQueue<String>();
		BabycareServiceImpl.singleton().register(email, password, r -> id.add(r.getUserId()) ? 0 : 1);
		// poll gives null if no id arrives within five seconds.
		RpcConfig.userId = id.poll(5, TimeUnit.SECONDS);
		return RpcConfig.userId;
	}

	private static int serviceLogin(String email, String password) throws Exception {
		LinkedBlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
		BabycareServiceImpl.singleton().login(email, password, "", "", "", "", "", r -> result.add(r.getResult()) ? 0 : 1);
		// Unboxing a null from a timed-out poll throws, failing the test.
		return result.poll(5, TimeUnit.SECONDS);
	}

	private void clickAndIdle(View view) {
		view.performClick();
		Device.idle(0);
	}

	private String currentEmail() {
		return settings.getSharedPreferences("cur_user_email", 0).getString("cur_user_email", null);
	}

	/** The accounts list: each row's email, * for the current one, x for a delete button; + the add row. */
	private String rows() {
		List<String> rows = new ArrayList<String>();
		// The current account's row is told apart by its background, created from this drawable.
		int current = R.drawable.setting_manageraccount_user_push_en;
		ListView list = Device.views(root(), ListView.class).get(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Only the add row starts with a Button; account rows start with the email text.
			if (row.getChildAt(0) instanceof Button) {
				rows.add("+");
				continue;
			}
			rows.add(((TextView) row.getChildAt(0)).getText() + (current == shadowOf(row.getBackground()).getCreatedFromResId() ? "*" : "")
					+ (Device.views(row, Button.class).isEmpty() ? "" : " x"));
		}
		return rows.toString();
	}

	private ViewGroup root() {
		return (ViewGroup) settings.getLayout().getChildAt(0);
	}

	private String title() {
		return ((TextView) root().getChildAt(0)).getText().toString();
	}

	private static String toast() {
		// A missing toast becomes the text "null", so it can be compared as a string.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
