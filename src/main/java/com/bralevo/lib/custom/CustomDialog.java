/*
 * Dialog built from a layout resource, with helpers to set its window gravity and to attach a
 * click listener to one view inside it.
 */
package com.bralevo.lib.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int layoutId) {
		super(context);
		setContentView(layoutId);
	}

	public void setGravity(int gravity) {
		getWindow().setGravity(gravity);
	}

	public void setOnItemClickListener(int viewId, View.OnClickListener listener) {
		findViewById(viewId).setOnClickListener(listener);
	}
}
