/*
 * Robolectric tests of MainActivity and the screens it reaches. They cover the tab bar's tags,
 * colours and keypad toggle, the call log and its permission, and the web pages under the API
 * domain. They also cover answering a first ringing call through headset button broadcasts, mobile
 * data following the cb_network preference, a single download of the callback tone, and the dial
 * module's permissions and tel: calls.
 */
package com.bralevo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.bralevo.*;
import com.bralevo.activity.manager.*;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.fragment.CallRecordFragment;
import com.taokeshop.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class MainActivityTest extends AppTest {
	/**
	 * Its shadow lets tests set the call state and read whether mobile data is enabled.
	 */
	private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

	/**
	 * Clicks a tab, then checks the tab host's current tag and the call tab's label, which follows
	 * the keypad state.
	 */
	private static void click(MainActivity main, int tab, String tag, String callText) {
		main.findViewById(tab).performClick();
		assertEquals(tag, main.getTabHost().getCurrentTabTag());
		assertEquals(callText, text(main, R.id.bottom_call));
	}

	private static int color(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabBarSelectsHighlightsAndFlipsKeypad() throws Exception {
		logIn("13800000001");
		// DialActivity and TaoShopActivity are built first, so their static references exist
		// before MainActivity is created.
		Robolectric.buildActivity(DialActivity.class).setup();
		TaoShopActivity shop = Robolectric.buildActivity(TaoShopActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int selected = app.getColor(R.color.main_color), gray = app.getColor(R.color.gray_A6);
		// Reached through the fragment's static reference, so the test sees the same keypad the
		// tab bar shows and hides.
		View keypad = CallRecordFragment.callRecordFragment.getView().findViewById(R.id.call_number);
		assertEquals(selected, color(main, R.id.bottom_recent_call));

		// The first press on the dial tab selects it, shows the keypad and changes the label; the
		// second press below hides the keypad again.
		click(main, R.id.id_tab_bottom_call, "拨号", "收起");
		assertEquals(selected, color(main, R.id.bottom_call));
		assertEquals(gray, color(main, R.id.bottom_recent_call));
		assertEquals(View.VISIBLE, keypad.getVisibility());
		waitFor(() -> "10.00".equals(UserDataCache.getSingle().getUserInfo().balance)); // the user data is refreshed
		click(main, R.id.id_tab_bottom_call, "拨号", "展开");
		assertEquals(View.GONE, keypad.getVisibility());

		click(main, R.id.id_tab_bottom_message, "发现", "拨号");
		click(main, R.id.id_tab_bottom_contact, "京东商城", "拨号");
		assertEquals(selected, color(main, R.id.bottom_communication));
		click(main, R.id.id_tab_bottom_main, "个人中心", "拨号");
		assertEquals(selected, color(main, R.id.bottom_personal_center));
		assertEquals(gray, color(main, R.id.bottom_communication));
		// Returning to the shop tab must reload the shop page exactly once.
		click(main, R.id.id_tab_bottom_record, "淘商城", "拨号");
		assertEquals(1, shadowOf(shop.webView).getReloadInvocations());
	}

	@Test
	public void dialTabShowsCallLogOnlyWhenAllowed() {
		RoboCursor calls = new RoboCursor();
		calls.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.DATE));
		// One call whose date is 0, the epoch.
		calls.setResults(new Object[][]{{"10086", 0L}});
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, calls);
		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		ListView list = dial.findViewById(R.id.call_record_list);
		// Before the grant, loadRecords skips the query, so the list is empty even though the
		// cursor has a row.
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// Reloads through the same fragment, now with the permission, so the row appears.
		dial.refreshData();
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("10086  1970-01-01"));
		// CallLog.Calls.DATE is the column name date, so the sort order sent is "date DESC".
		assertEquals("date DESC", calls.sortOrder);
	}

	@Test
	public void webPagesOpenAtApiDomain() {
		for (Class<? extends WebViewActivity> page : Arrays.asList(TaoShopActivity.class, SelectedActivity.class,
				FindActivity.class, OrderActivity.class, FeedBackActivity.class, ManagerStoreLoginActivity.class)) {
			WebViewActivity activity = Robolectric.buildActivity(page).setup().get();
			// Every page must load under wap/ of the API domain.
			assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("http://api.example:2015/wap/"));
		}
	}

	@Test
	public void firstRingIsAnsweredThroughHeadsetButton() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Expected order: a state extra of 1, a key down, a key up, then a state extra of 0.
		assertEquals(4, sent.size());
		assertEquals(1, sent.get(0).getIntExtra("state", -1));
		KeyEvent down = sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		KeyEvent up = sent.get(2).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());
		assertEquals(0, sent.get(3).getIntExtra("state", -1));

		// A second ring adds no broadcasts, so only the first ring is answered.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(4, sent.size());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		// Going idle must reset the activity's iCalling field to 0.
		assertEquals(0, (int) ReflectionHelpers.getField(main, "iCalling"));
	}

	@Test
	public void destroyStopsListening() {
		// After destroy, the call state listener must be gone, so a ring sends nothing.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void mobileDataFollowsNetworkPreference() {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and no cb_network preference: mobile data must stay off.
		shadowOf(network).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(phone.isDataEnabled());

		// commit rather than apply, so the value is written before the next activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cb_network", true).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(phone.isDataEnabled());
		// Stopping turns mobile data off; destroy turns it off again even after it was switched on
		// by hand.
		main.pause().stop();
		assertFalse(phone.isDataEnabled());
		phone.setDataEnabled(true);
		main.destroy();
		assertFalse(phone.isDataEnabled());
	}

	@Test
	public void callbackToneIsDownloadedOnce() throws Exception {
		File tone = new File(app.getCacheDir(), "tone.wav");
		// The last segment of this address makes the cache file name tone.wav.
		UserDataCache.getSingle().getUserInfo().app.callback_tones = "http://api.example:2015/files/tone.wav";
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the full 3244-byte download from the test server is in place.
		waitFor(() -> tone.length() == 3244);

		// A one-byte file now occupies the target name; a second start must leave it alone, which
		// shows that an existing tone is not fetched again.
		Files.write(tone.toPath(), new byte[]{1});
		Robolectric.buildActivity(MainActivity.class).setup();
		// Leaves time for a download to happen before checking that none did.
		Thread.sleep(300);
		assertEquals(1, tone.length());
	}

	@Test
	public void dialModuleAsksPermissionsAndCallsTelIntents() {
		// With no permissions granted, creating the activity must request both phone permissions
		// in this order.
		Activity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
				Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
		// Clears what the first activity started, so the later checks see only the second
		// activity.
		shadowOf(asking).clearNextStartedActivities();

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		// With both permissions granted, no request is made.
		assertNull(shadowOf(main).getLastRequestedPermission());
		// A tel: intent must become an ACTION_CALL with the same data.
		controller.newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// An intent without data must start nothing.
		controller.newIntent(new Intent(Intent.ACTION_DIAL));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
