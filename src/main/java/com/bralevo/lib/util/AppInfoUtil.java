/*
 * Wraps the context given at construction to report the app's package name.
 */
package com.bralevo.lib.util;

import android.content.Context;

public class AppInfoUtil {
	private final Context context;

	public AppInfoUtil(Context context) {
		this.context = context;
	}

	public String getPackageId() {
		return context.getPackageName();
	}
}
