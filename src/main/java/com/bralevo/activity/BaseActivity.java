/*
 * Base for the app's activities: it keeps the activity itself as a context field, tracks at most
 * one progress dialog, and builds a two-button alert.
 */
package com.bralevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {
	protected Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so context is null until a subclass's call to super.onCreate has
		// returned.
		context = this;
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void showProgressDialog(String message) {
		// Dismisses any dialog still showing before creating a new one, so only one is ever
		// tracked.
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(this, null, message);
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showAlertDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
		// The negative button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).setNegativeButton("取消", null).show();
	}
}
