/*
 * Holds the logged-in session and current role as static fields shared across the process. Each
 * instance holds one saved account row, as read and written by LTSQLiteHelper.
 */
package com.lanbebex.sdk.Util;

import android.os.Build;

import com.lanbebex.sdk.LanbeBexUserInfo;

public class LTUserData {
	public static boolean s_hasLogin = false;
	public static boolean s_isLogin = false;
	public static boolean s_isRegister = false;
	
	public static String s_curUserId = "";
	public static String s_curUserName = "";
	public static String s_curUserNameLogin = "";
	public static String s_curPassword = "";

	public static String s_serverId = "";
	public static String s_serverName = "";
	public static String s_roleId = "";
	public static String s_roleName = "";
	public static String s_roleLevel = "";
	public static String s_partyName = "";
	public static String s_vipLevel = "";
	public static String s_balance = "";
	public static String s_roleCreateTime = "";
	public static String s_roleLevelUpdateTime = "";
	
	public static int s_payType = 0;
	
	public int id = 0;
	public String userName = "";
	public String password = "";
	public boolean isLogin = false;
	public String time = "";
	
	/**
	 * On API 23 and above the password is kept as given; below that it is stored encrypted. Read
	 * it only through this method and write it through SetSrcPassword.
	 */
	public String GetSrcPassword(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return password;
		else
			return LTEncryptDecrypt.decrypt(this.password);
	}
	
	public void SetSrcPassword(String src){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			this.password = new String(src);
		else
			this.password = LTEncryptDecrypt.encrypt(src);
	}
	
	/**
	 * Copies ten role and server fields from info into the static session; info must not be null.
	 */
	public static void updateUserInfo(LanbeBexUserInfo info){
		s_serverId = info.getServerId();
		s_serverName = info.getServerName();
		s_roleId = info.getRoleId();
		s_roleName = info.getRoleName();
		s_roleLevel = info.getRoleLevel();
		s_balance = info.getBalance();
		s_partyName = info.getPartyName();
		s_vipLevel = info.getVipLevel();
		s_roleCreateTime = info.getRoleCreateTime();
		s_roleLevelUpdateTime = info.getRoleLevelUpdateTime();
	}
}
