/*
 * Wipes every entry of the app's default shared preferences in one asynchronous edit.
 */
package baselibrary.karision.com.baselibrary.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
	public static void clearPref(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
	}
}
