/*
 * In-memory singleton for the logged-in account, password, user info and wx config. login only
 * posts the credentials, and the callers decide what to cache. refreshData reuses the cached pair.
 * Nothing is persisted, so clearAll brings back the state of a fresh process.
 */
package com.bralevo.data.cache;

import android.content.Context;

import com.bralevo.data.bean.UserInfo;
import com.bralevo.data.bean.WXConfig;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class UserDataCache {
	private static final UserDataCache single = new UserDataCache();
	private String account;
	private String password;
	/**
	 * Starts as an empty UserInfo rather than null, so getUserInfo().balance can be read before
	 * any login.
	 */
	private UserInfo userInfo = new UserInfo();
	private WXConfig wxConfig;

	public static UserDataCache getSingle() {
		return single;
	}

	/** Logs in again with the cached account and keeps the new user info. */
	public void refreshData(Context context) {
		// With no cached account, both params are null, and HttpRequest sends those as empty
		// strings.
		login(account, password, new HttpCallBackListener<UserInfo>() {
			@Override
			public void onBack(HttpResult<UserInfo> result) {
				// On any other errcode the previous user info is kept.
				if (result.errcode == 0) {
					setUserInfo(result.data);
				}
			}
		});
	}

	/** Posts user/login; the answer's data is the user info. */
	public void login(String username, String password, HttpCallBackListener<UserInfo> listener) {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		HttpRequest.getSingle().post("user/login", params, UserInfo.class, listener);
	}

	public void clearAll() {
		account = null;
		password = null;
		// Reset to a fresh empty object to match the initial state, while wxConfig goes back to
		// null.
		userInfo = new UserInfo();
		wxConfig = null;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public WXConfig getWXConfig() {
		return wxConfig;
	}

	public void setWXConfig(WXConfig wxConfig) {
		this.wxConfig = wxConfig;
	}
}
