/*
 * Web page activity that opens the wap/find path of the API domain.
 */
package com.bralevo.activity;

public class FindActivity extends WebViewActivity {
	public FindActivity() {
		super("wap/find");
	}
}
