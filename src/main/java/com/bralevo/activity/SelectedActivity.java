/*
 * Web page activity that opens the wap/jdshop path of the API domain.
 */
package com.bralevo.activity;

public class SelectedActivity extends WebViewActivity {
	public SelectedActivity() {
		super("wap/jdshop");
	}
}
