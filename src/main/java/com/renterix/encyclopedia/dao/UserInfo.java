package com.renterix.encyclopedia.dao;

/**
 * One stored account with its baby profile. The device's anonymous account has the uid
 * "anonymity"; once it is given a real uid the user counts as registered.
 */
public class UserInfo {
	/**
	 * Stored as the uid of the anonymous row in user_info, so changing it would orphan rows saved
	 * under the old value.
	 */
	public static final String ANONYMITY = "anonymity";

	private String uid;
	private String nickName;
	private String birthday;
	private String password;
	private String email;
	private int nGender;
	private String photoPath;

	/**
	 * Empty account for the DAO to fill from a cursor.
	 */
	public UserInfo() {
	}

	/**
	 * The sixth, eighth and ninth arguments are taken in the callers' order and not kept.
	 */
	public UserInfo(String uid, String nickName, String birthday, String password, String email, String unusedText,
			int nGender, int unusedNumber1, int unusedNumber2, String photoPath) {
		this.uid = uid;
		this.nickName = nickName;
		this.birthday = birthday;
		this.password = password;
		this.email = email;
		this.nGender = nGender;
		this.photoPath = photoPath;
	}

	public void initAnonymity() {
		// Only the uid changes; every other field keeps its value.
		uid = ANONYMITY;
	}

	public boolean getIsAnonymity() {
		// Constant first, so a null uid counts as not anonymous instead of throwing.
		return ANONYMITY.equals(uid);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getnGender() {
		return nGender;
	}

	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
