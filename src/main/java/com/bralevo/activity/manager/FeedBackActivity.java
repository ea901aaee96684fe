/*
 * Web page activity that opens the wap/feedback path of the API domain.
 */
package com.bralevo.activity.manager;

import com.bralevo.activity.WebViewActivity;

public class FeedBackActivity extends WebViewActivity {
	public FeedBackActivity() {
		super("wap/feedback");
	}
}
