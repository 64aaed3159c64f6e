/*
 * Stores the logged-in user's fields in a private SharedPreferences file and rebuilds them into an
 * HTInfoUser. saveUser writes each field under a fixed key, and getUser reads them back with
 * defaults. isUserAvailable then decides whether a user counts as logged in, so a user who was
 * never saved comes back with ID -1 and an empty key and fails that check.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbelio.app.pojo.HTInfoUser;

/**
 * 描述：本地用户数据存储及读取工具类
 */
public class HTUtilUser {
	private Context context = null;
	private SharedPreferences prefs;

	/**
	 * 构造方法
	 * @param context
	 */
	public HTUtilUser(Context context) {
		this.context = context;					//应用上下文
		// Every instance opens the same preference file name, so any instance reads what another
		// saved.
		this.prefs = this.context.getSharedPreferences("HTApp_Share_User", Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录用户信息
	 * @param user
	 * @return
	 */
	public boolean saveUser(HTInfoUser user) {
		// All fields go through one editor and commit writes them together, so a later getUser
		// sees the whole set at once.
		this.prefs.edit()
			.putInt("User_ID", user.getUserID())
			.putString("User_Key", user.getUserKey())
			.putString("User_IMEI", user.getUserIMEI())
			.putInt("User_RID", user.getUserRID())
			.putString("User_Realname", user.getUserRealname())
			.putString("User_Service", user.getUserService())
			.putString("User_Rgncd", user.getUserRgncd())
			.putString("User_Rgnnm", user.getUserRgnnm())
			.putString("User_RgncdSub", user.getUserRgncdSub())
			.putString("User_Module", user.getUserModules()) 
			.putString("User_Username", user.getUsername())
			.putString("User_Password", user.getPassword())
			.commit();

		return true;
	}

	/**
	 * 获得登录用户信息
	 * @return
	 */
	public HTInfoUser getUser() {
		HTInfoUser user = new HTInfoUser();

		// The defaults -1 and "" stand for keys never written, and isUserAvailable rejects ID -1
		// because it needs an ID above zero.
		user.setUserID(this.prefs.getInt("User_ID", -1));
		user.setUserKey(this.prefs.getString("User_Key", ""));
		user.setUserIMEI(this.prefs.getString("User_IMEI", ""));
		user.setUserRID(this.prefs.getInt("User_RID", -1));
		user.setUserRealname(this.prefs.getString("User_Realname", ""));
		user.setUserService(this.prefs.getString("User_Service", ""));
		user.setUserRgncd(this.prefs.getString("User_Rgncd", ""));
		user.setUserRgnnm(this.prefs.getString("User_Rgnnm", ""));
		user.setUserRgncdSub(this.prefs.getString("User_RgncdSub", ""));
		user.setUserModules(this.prefs.getString("User_Module", ""));
		user.setUsername(this.prefs.getString("User_Username", "")); 
		user.setPassword(this.prefs.getString("User_Password", ""));

		return user;
	}

	/**
	 * 确认登录用户信息是否存在
	 * @param user
	 * @return
	 */
	public boolean isUserAvailable(HTInfoUser user) {
		// Both a positive ID and a non-empty key are needed; for example, ID 5 with key "" gives
		// false.
		if (user != null && user.getUserID() > 0 && user.getUserKey() != null && user.getUserKey().length() > 0) {
			return true;
		}

		return false;
	}
}
