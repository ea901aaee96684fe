/*
 * Shows one page of the API domain in a full-screen WebView with JavaScript on; each subclass
 * picks the page by passing its path to the constructor.
 */
package com.bralevo.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevo.lib.http.HttpRequest;

public class WebViewActivity extends BaseActivity {
	private final String path;
	protected WebView webView;

	protected WebViewActivity(String path) {
		this.path = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(HttpRequest.getSingle().getApiDomain() + path);
	}

	public static void clearWebViewCache() {
		// Removes all cookies and web storage for every WebView in the app, not only this one.
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
	}
}
