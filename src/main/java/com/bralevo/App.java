/*
 * Hands the application object to GlobalData at startup, before any activity is created, so later
 * static helpers have a context.
 */
package com.bralevo;

import android.app.Application;

import com.bralevo.data.GlobalData;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalData.getInstance().setContext(this);
	}
}
