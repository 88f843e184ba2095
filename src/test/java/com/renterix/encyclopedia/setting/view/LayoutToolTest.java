/*
 * Checks how LayoutTool.getDBUserInfo picks an account from the "cur_user_email" preference. An
 * empty or unknown email falls back to the anonymous account and rewrites the preference to
 * "anonymity", while a stored account's email returns that account. The steps share one preference
 * file and the DAO, so each relies on the state the previous step left.
 */
package com.renterix.encyclopedia.setting.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cyratix.utils.tools.SystemTools;
import com.renterix.encyclopedia.dao.UserInfo;
import com.renterix.encyclopedia.dao.UserInfoDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class LayoutToolTest {

	@Test
	public void getDBUserInfoPicksTheCurrentAccountElseTheAnonymousOne() {
		// Only a Context is needed for the preferences, so the activity is built but never
		// created.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		SharedPreferences current = activity.getSharedPreferences("cur_user_email", 0);
		assertEquals("anonymity", LayoutTool.getDBUserInfo(activity).getUid());
		assertEquals("anonymity", current.getString("cur_user_email", null));

		UserInfoDAO.getInstance().addUserInfo(new UserInfo("7", "", "", "pw7", "b@mail.com", "", 0, 0, 0, ""));
		current.edit().putString("cur_user_email", "b@mail.com").commit();
		assertEquals("7", LayoutTool.getDBUserInfo(activity).getUid());
		// The stored photo path follows the uid: uid 7 gives the SD card project path plus
		// setting_photo/7.jpg.
		assertEquals(SystemTools.getSDCardPJPath() + "setting_photo/7.jpg",
				UserInfoDAO.getInstance().getUserInfo("7").getPhotoPath());

		current.edit().putString("cur_user_email", "gone@mail.com").commit();
		assertEquals("anonymity", LayoutTool.getDBUserInfo(activity).getUid());
		assertEquals("anonymity", current.getString("cur_user_email", null));

		// With the anonymous account deleted from the list, the chosen account still wins.
		UserInfoDAO.getInstance().deleteUserInfo("anonymity");
		current.edit().putString("cur_user_email", "b@mail.com").commit();
		assertEquals("7", LayoutTool.getDBUserInfo(activity).getUid());
		// The anonymous record is present again afterwards, flagged as anonymous, while the
		// preference keeps the chosen email.
		assertEquals(true, UserInfoDAO.getInstance().getUserInfo("anonymity").getIsAnonymity());
		assertEquals("b@mail.com", current.getString("cur_user_email", null));
	}
}
