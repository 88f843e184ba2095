// Stand-in for the account service: the real one is a sign-in service on the maker's server,
// which can't be had here. This one holds the accounts in memory, so they last only as long as
// the process, and answers each call on a worker thread as a network reply would arrive.
package com.cyratix.utils.net.rpc;

import com.cyratix.utils.net.gpb.LoginResp;
import com.cyratix.utils.net.gpb.ModifyUserInfoResp;
import com.cyratix.utils.net.gpb.QueryUserInfoResp;
import com.cyratix.utils.net.gpb.RegisterResp;
import com.cyratix.utils.net.gpb.UserFeedbackResp;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BabycareServiceImpl implements BabycareServiceInterface {
	public static final int RESULT_OK = 0;
	/** The email is already registered. */
	public static final int RESULT_EXISTS = 1;
	/** Unknown email or user id. */
	public static final int RESULT_NO_USER = 2;
	public static final int RESULT_WRONG_PASSWORD = 3;

	private static BabycareServiceImpl instance;

	private static class Account {
		final String userId;
		final String email;
		String password;
		String nickName = "";
		int gender;
		String birthday = "";
		int prepare;
		byte[] photo = new byte[0];

		Account(String userId, String email, String password) {
			this.userId = userId;
			this.email = email;
			this.password = password;
		}
	}

	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byId = new HashMap<String, Account>();
	private final List<String> feedbacks = new ArrayList<String>();
	private int nextId = 1;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "babycare-service");
		t.setDaemon(true);
		return t;
	});

	public static synchronized BabycareServiceImpl singleton() {
		if (instance == null) {
			instance = new BabycareServiceImpl();
		}
		return instance;
	}

	@Override
	public void register(String email, String password, RegisterCallback cb) {
		final RegisterResp resp;
		synchronized (this) {
			if (byEmail.containsKey(email)) {
				resp = RegisterResp.newBuilder().setResult(RESULT_EXISTS).build();
			} else {
				Account account = new Account(String.valueOf(nextId++), email, password);
				byEmail.put(email, account);
				byId.put(account.userId, account);
				resp = RegisterResp.newBuilder().setResult(RESULT_OK)
						.setUserId(account.userId).build();
			}
		}
		if (cb != null) {
			worker.execute(() -> cb.onReceive(resp));
		}
	}

	@Override
	public void login(String name, String password, String productVersion,
			String osVersion, String resolution, String model, String channel,
			LoginCallback cb) {
		final LoginResp resp;
		synchronized (this) {
			Account account = name == null ? null : byEmail.get(name);
			if (account == null) {
				resp = LoginResp.newBuilder().setResult(RESULT_NO_USER).build();
			} else if (!account.password.equals(password)) {
				resp = LoginResp.newBuilder().setResult(RESULT_WRONG_PASSWORD).build();
			} else {
				resp = LoginResp.newBuilder().setResult(RESULT_OK)
						.setUserId(account.userId).build();
			}
		}
		if (cb != null) {
			worker.execute(() -> cb.onReceive(resp));
		}
	}

	@Override
	public void queryUserInfo(QueryUserInfoCallback cb) {
		final QueryUserInfoResp resp;
		synchronized (this) {
			Account account = currentAccount();
			if (account == null) {
				resp = QueryUserInfoResp.newBuilder().setResult(RESULT_NO_USER).build();
			} else {
				resp = QueryUserInfoResp.newBuilder().setResult(RESULT_OK)
						.setNickName(account.nickName).setGender(account.gender)
						.setBirthday(account.birthday).setPrepare(account.prepare)
						.setPhoto(ByteString.copyFrom(account.photo)).build();
			}
		}
		if (cb != null) {
			worker.execute(() -> cb.onReceive(resp));
		}
	}

	@Override
	public void modifyUserInfo(String nickName, String password, int gender,
			String birthday, byte[] photo, String photoType, int prepare,
			ModifyUserInfoCallback cb) {
		final ModifyUserInfoResp resp;
		synchronized (this) {
			Account account = currentAccount();
			if (account == null) {
				resp = ModifyUserInfoResp.newBuilder().setResult(RESULT_NO_USER).build();
			} else {
				account.nickName = nickName == null ? "" : nickName;
				account.gender = gender;
				account.birthday = birthday == null ? "" : birthday;
				account.prepare = prepare;
				account.photo = photo == null ? new byte[0] : photo.clone();
				resp = ModifyUserInfoResp.newBuilder().setResult(RESULT_OK).build();
			}
		}
		if (cb != null) {
			worker.execute(() -> cb.onReceive(resp));
		}
	}

	@Override
	public void userFeedback(String text, UserFeedbackCallback cb) {
		synchronized (this) {
			feedbacks.add(RpcConfig.userId + ":" + text);
		}
		final UserFeedbackResp resp = UserFeedbackResp.newBuilder().setResult(RESULT_OK).build();
		if (cb != null) {
			worker.execute(() -> cb.onReceive(resp));
		}
	}

	/** The feedback received so far, each entry as userId + ":" + text. */
	public synchronized List<String> getFeedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	private Account currentAccount() {
		String id = RpcConfig.userId;
		return id == null ? null : byId.get(id);
	}
}
