/*
 * Data of the login answer: the balance and the app's callback_tones address, both empty strings
 * by default.
 */
package com.bralevo.data.bean;

public class UserInfo {
	public String balance = "";
	public AppInfo app = new AppInfo();

	public static class AppInfo {
		public String callback_tones = "";
	}
}
