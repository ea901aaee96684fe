/*
 * Shows a short toast through GlobalData's application context, so no activity reference is
 * needed.
 */
package com.bralevo.lib.util;

import android.widget.Toast;

import com.bralevo.data.GlobalData;

public class ToastUtil {
	public static void show(String msg) {
		Toast.makeText(GlobalData.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
