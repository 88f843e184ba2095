/*
 * Checks that UserInfoDAO keys accounts by uid: a second account with an existing uid is refused,
 * updating an unknown uid neither succeeds nor creates it, and deleting succeeds once and then
 * reports false. The list keeps insertion order, and an update changes only the account whose uid
 * matches.
 */
package com.renterix.encyclopedia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class UserInfoDAOTest {

	/**
	 * Joins the fields in a fixed order so one string compares a whole account; the constructor
	 * takes them in a different order, with the gender as its seventh argument.
	 */
	private static String describe(UserInfo u) {
		return u.getUid() + " " + u.getEmail() + " " + u.getPassword() + " " + u.getNickName() + " "
				+ u.getBirthday() + " " + u.getnGender() + " " + u.getPhotoPath();
	}

	private static List<String> uids(UserInfoDAO dao) {
		List<String> uids = new ArrayList<String>();
		for (UserInfo u : dao.getUserInfoList())
			uids.add(u.getUid());
		return uids;
	}

	@Test
	public void addsUpdatesFindsAndDeletesAccountsByUid() {
		UserInfoDAO dao = UserInfoDAO.getInstance();
		dao.init(RuntimeEnvironment.getApplication());
		assertTrue(dao.addUserInfo(new UserInfo("8", "Bo", "2019-05-06", "pw8", "c@mail.com", "", 0, 0, 0, "/p/8.jpg")));
		assertTrue(dao.addUserInfo(new UserInfo("7", "Mimi", "2020-01-02", "pw7", "b@mail.com", "", 1, 0, 0, "/p/7.jpg")));
		// The same uid with every other field different is still a duplicate.
		assertFalse(dao.addUserInfo(new UserInfo("7", "", "", "x", "other@mail.com", "", 0, 0, 0, "")));
		assertEquals("[8, 7]", uids(dao).toString());
		assertEquals("7 b@mail.com pw7 Mimi 2020-01-02 1 /p/7.jpg", describe(dao.getUserInfo("7")));

		UserInfo mimi = dao.getUserInfo("7");
		mimi.setNickName("Momo");
		// A negative gender is stored and read back unchanged, as the next assertion shows.
		mimi.setnGender(-1);
		assertTrue(dao.updateUserInfo(mimi));
		assertEquals("7 b@mail.com pw7 Momo 2020-01-02 -1 /p/7.jpg", describe(dao.getUserInfo("7")));
		assertEquals("8 c@mail.com pw8 Bo 2019-05-06 0 /p/8.jpg", describe(dao.getUserInfo("8")));
		assertFalse(dao.updateUserInfo(new UserInfo("9", "", "", "x", "d@mail.com", "", 0, 0, 0, "")));
		assertNull(dao.getUserInfo("9"));

		assertTrue(dao.deleteUserInfo("7"));
		assertFalse(dao.deleteUserInfo("7"));
		assertNull(dao.getUserInfo("7"));
		assertEquals("[8]", uids(dao).toString());
	}
}
