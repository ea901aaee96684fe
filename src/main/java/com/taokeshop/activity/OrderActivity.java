/*
 * Web page activity that opens the wap/order path of the API domain.
 */
package com.taokeshop.activity;

import com.bralevo.activity.WebViewActivity;

public class OrderActivity extends WebViewActivity {
	public OrderActivity() {
		super("wap/order");
	}
}
