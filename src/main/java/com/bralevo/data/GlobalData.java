/*
 * Process-wide singleton holding the application context; setContext also builds appInfoUtil from
 * it, so both stay null until App.onCreate runs.
 */
package com.bralevo.data;

import android.content.Context;

import com.bralevo.lib.util.AppInfoUtil;

public class GlobalData {
	private static final GlobalData instance = new GlobalData();
	private Context context;
	public AppInfoUtil appInfoUtil;

	public static GlobalData getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
		appInfoUtil = new AppInfoUtil(context);
	}
}
