package com.cyratix.utils.net.rpc;

import com.cyratix.utils.net.gpb.LoginResp;
import com.cyratix.utils.net.gpb.ModifyUserInfoResp;
import com.cyratix.utils.net.gpb.QueryUserInfoResp;
import com.cyratix.utils.net.gpb.RegisterResp;
import com.cyratix.utils.net.gpb.UserFeedbackResp;

/**
 * The account service. Every call answers through its callback, on a worker thread; a result of
 * 0 means success.
 */
public interface BabycareServiceInterface {

	/**
	 * Every callback runs on a worker thread, so view changes inside it must be posted to the main
	 * thread.
	 */
	interface LoginCallback {
		int onReceive(LoginResp r);
	}

	interface RegisterCallback {
		int onReceive(RegisterResp r);
	}

	interface QueryUserInfoCallback {
		int onReceive(QueryUserInfoResp r);
	}

	interface ModifyUserInfoCallback {
		int onReceive(ModifyUserInfoResp r);
	}

	interface UserFeedbackCallback {
		int onReceive(UserFeedbackResp r);
	}

	/**
	 * Login takes the device details as arguments; queryUserInfo and modifyUserInfo take no user
	 * and act on RpcConfig.userId.
	 */
	void login(String name, String password, String productVersion,
			String osVersion, String resolution, String model, String channel,
			LoginCallback cb);

	void register(String email, String password, RegisterCallback cb);

	/** Reads the profile of the user whose id is RpcConfig.userId. */
	void queryUserInfo(QueryUserInfoCallback cb);

	/** Writes the profile of the user whose id is RpcConfig.userId. */
	void modifyUserInfo(String nickName, String password, int gender,
			String birthday, byte[] photo, String photoType, int prepare,
			ModifyUserInfoCallback cb);

	void userFeedback(String text, UserFeedbackCallback cb);
}
