/*
 * Keeps one activity in a static field that onCreate sets and exit clears. onResume asks for the
 * phone permissions, and onNewIntent turns tel: data into a direct call. onCreate must run before
 * the others, because they use the field directly.
 */
package com.bralevo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/** The dial module: permissions and tel: intents of the activity that holds it. */
public class LinphoneHelper {
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
	private static Activity activity;

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		LinphoneHelper.activity = activity;
	}

	public void onResume(Class<?> activityClass) {
		// As soon as any one permission is missing, both are requested together with request code
		// 1.
		for (String permission : PERMISSIONS) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(PERMISSIONS, 1);
				return;
			}
		}
	}

	public void onNewIntent(Intent intent, Class<?> activityClass) {
		Uri number = intent.getData();
		// Intents with no data, or with a scheme other than tel, are ignored.
		if (number != null && "tel".equals(number.getScheme())) {
			activity.startActivity(new Intent(Intent.ACTION_CALL, number));
		}
	}

	public static void exit() {
		activity = null;
	}
}
