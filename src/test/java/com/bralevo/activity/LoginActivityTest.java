/*
 * Drives LoginActivity against the test server. A good account must open MainActivity, cache the
 * account and balance, and finish the login screen. A wrong password must toast the server's
 * message and leave both the cache and the started activities untouched.
 */
package com.bralevo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bralevo.*;
import com.bralevo.data.cache.UserDataCache;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
	private LoginActivity logInWith(String account, String password) {
		// Types the credentials into the real layout and clicks login, so the request goes through
		// HttpRequest just as in the app.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText(account);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	@Test
	public void goodLoginOpensMainScreenAndKeepsAccount() throws Exception {
		LoginActivity activity = logInWith("13800000001", "123456");
		// Peeks first, so waiting does not consume the intent the next lines check.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("13800000001", UserDataCache.getSingle().getAccount());
		assertEquals("10.00", UserDataCache.getSingle().getUserInfo().balance);
		assertTrue(activity.isFinishing());

		// Starting MainActivity with that same intent checks which tab it opens on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		assertEquals("淘商城", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void wrongPasswordToastsAndOpensNothing() throws Exception {
		logInWith("13800000001", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The account stays null because doLogin caches it only on errcode 0.
		assertNull(UserDataCache.getSingle().getAccount());
	}
}
