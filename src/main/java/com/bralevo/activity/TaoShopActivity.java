/*
 * Web page activity for wap/taoshop that stores itself in a static field on create, so other
 * screens can reload its page through refreshData.
 */
package com.bralevo.activity;

import android.os.Bundle;

public class TaoShopActivity extends WebViewActivity {
	public static TaoShopActivity taoShopActivity;

	public TaoShopActivity() {
		super("wap/taoshop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taoShopActivity = this;
	}

	public void refreshData() {
		webView.reload();
	}
}
