/*
 * Drives the personal-center screen under Robolectric against the test server: each test logs in a
 * fixed account, builds the activity, then clicks or drags on it and polls with waitFor until
 * background work shows up in UserDataCache, a dialog or a started-activity intent. Replies arrive
 * off the main thread, so a test first waits on a condition and only then idles the main looper,
 * which lets queued UI updates run before any text is read. The controller field keeps the last
 * built activity so that the logout test can destroy it.
 */
package com.bralevo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.webkit.CookieManager;

import com.bralevo.*;
import com.bralevo.activity.manager.*;
import com.bralevo.activity.share.ShareActivity;
import com.bralevo.data.cache.UserDataCache;
import com.taokeshop.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.math.BigDecimal;
import java.time.Duration;

public class PersonalCenterActivityTest extends AppTest {
	private ActivityController<PersonalCenterActivity> controller;

	/**
	 * Logs in before building, so the activity starts with an account already set. setup() runs
	 * create, start and resume, and the controller is kept for a later destroy().
	 */
	private PersonalCenterActivity open() {
		logIn("13800000002");
		return (controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup()).get();
	}

	/**
	 * Sends a down, two moves and an up, all at x=100, starting at y=100. With distance 20 the
	 * moves land at y=110 and y=120, and the up repeats y=120 so the gesture ends where the last
	 * move left it.
	 */
	private static void pull(View view, int distance) {
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, distance / 2},
				{MotionEvent.ACTION_MOVE, distance}, {MotionEvent.ACTION_UP, distance}}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, 100 + e[1], 0));
		}
	}

	/**
	 * Reads the cached user info, so it reflects what the last network reply stored rather than
	 * what the screen shows.
	 */
	private static boolean balanceIs(String balance) {
		return balance.equals(UserDataCache.getSingle().getUserInfo().balance);
	}

	@Test
	public void opensWithRefreshAndRefreshesOnLongPull() throws Exception {
		PersonalCenterActivity center = open();
		waitFor(() -> balanceIs("5.00"));
		// Advancing the looper clock by 2.5 seconds lets posted and delayed main-thread work run,
		// so the labels hold the fetched values before they are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("账号：13800000002", text(center, R.id.personal_center_user_name));
		assertEquals("余额：5.00", text(center, R.id.personal_center_balance));

		// Raising the server-side balance gives the refresh something new to fetch; the cache
		// keeps 5.00 until a request actually completes.
		server.accounts.get("13800000002").balance = new BigDecimal("7.00");
		View list = center.findViewById(R.id.personal_center_refresh);
		// A 20-pixel pull must not trigger a refresh: after a real 300 ms wait and an idle, the
		// cached balance must still be 5.00.
		pull(list, 20);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertTrue(balanceIs("5.00"));
		// A 400-pixel pull must trigger the refresh, so the new balance reaches the cache first
		// and then the label.
		pull(list, 400);
		waitFor(() -> balanceIs("7.00"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("余额：7.00", text(center, R.id.personal_center_balance));
	}

	@Test
	public void signShowsServerMessageOncePerDay() throws Exception {
		PersonalCenterActivity center = open();
		// The first click signs in for today, and the second click, on the same day, must show the
		// server's refusal. Each pass waits until the newest alert dialog holds that exact
		// message, so the first dialog can't satisfy the second pass.
		for (String message : new String[]{"签到成功", "今天已经签到过了"}) {
			center.findViewById(R.id.personal_center_sign).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}
	}

	@Test
	public void spreadFetchesLinkAndConfigThenShares() throws Exception {
		// The spread item must show a waiting dialog at once and close it by the time the share
		// screen starts. peek leaves the intent queued for getNextStartedActivity below.
		open().findViewById(R.id.personal_center_single_query).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertFalse(waiting.isShowing());
		// The WeChat config fetched along the way must already be cached when the share screen
		// opens.
		assertEquals("wxstand1n0000001", UserDataCache.getSingle().getWXConfig().wxshare_config.wxshare_appid);
		Intent intent = shadowOf(app).getNextStartedActivity();
		String url = "http://api.example:2015/wap/share/u/13800000002";
		assertEquals(url, intent.getStringExtra("share_url"));

		// The intent is replayed into a real ShareActivity to check that the URL reaches its text
		// view. It must also reach the send intent that the started intent wraps under
		// EXTRA_INTENT, as a chooser intent does.
		Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertEquals(url, text(share, R.id.share_url));
		share.findViewById(R.id.share_button).performClick();
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuOpensItsScreens() {
		PersonalCenterActivity center = open();
		center.findViewById(R.id.personal_center_recommen).performClick();
		// The recharge item is checked by its title extra, not by its target class.
		assertEquals("卡密充值", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
		int[] items = {R.id.personal_center_exchange_order, R.id.personal_center_feed_back, R.id.personal_center_time};
		Class<?>[] screens = {OrderActivity.class, FeedBackActivity.class, ManagerStoreLoginActivity.class};
		// items and screens are parallel arrays: each click must start the class at the same
		// index, taken in order from the started-activity queue.
		for (int i = 0; i < items.length; i++) {
			center.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutClearsDataAndOpensLogin() {
		// A preference and a cookie are seeded first, so the test can prove that logout removes
		// both.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		preferences.edit().putBoolean("cb_network", true).commit();
		CookieManager.getInstance().setCookie("http://api.example:2015/", "a=b");
		PersonalCenterActivity center = open();
		center.findViewById(R.id.personal_center_login_out).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The flags must equal exactly NEW_TASK plus CLEAR_TASK, so the login screen replaces the
		// whole task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(center.isFinishing());
		assertNull(UserDataCache.getSingle().getAccount());
		assertFalse(preferences.contains("cb_network"));
		assertNull(CookieManager.getInstance().getCookie("http://api.example:2015/"));
		// Destroy and idle run the screen's teardown and its remaining delayed main-thread work
		// while this test still owns them.
		controller.destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
	}
}
