package com.cyratix.utils.net.rpc;

/** Device and account details sent with account service calls. */
public class RpcConfig {
	/**
	 * All fields start empty rather than null.
	 */
	public static String productVersion = "";
	public static String osVersion = "";
	public static String resolution = "";
	public static String model = "";
	public static String channel = "";
	/**
	 * Picks the user for queryUserInfo and modifyUserInfo.
	 */
	public static String userId = "";
	public static String loginName = "";
	public static String passwordHashed = "";
}
