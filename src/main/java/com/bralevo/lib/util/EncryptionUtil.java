/*
 * Returns the UTF-8 bytes of the text as Base64 on one line; for example, "abc" gives "YWJj".
 */
package com.bralevo.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptionUtil {
	public static String bralevoEncode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
