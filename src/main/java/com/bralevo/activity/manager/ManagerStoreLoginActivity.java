/*
 * Web page activity that opens the wap/timeline path of the API domain.
 */
package com.bralevo.activity.manager;

import com.bralevo.activity.WebViewActivity;

public class ManagerStoreLoginActivity extends WebViewActivity {
	public ManagerStoreLoginActivity() {
		super("wap/timeline");
	}
}
