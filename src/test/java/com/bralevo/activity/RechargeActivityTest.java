/*
 * Exercises the recharge form against the test server. pay() builds a fresh RechargeActivity,
 * fills the agreement box, phone, card number and card password, and clicks pay; the result is
 * then read from the newest toast, dialog or started activity. Validation failures toast at once,
 * so those checks read the toast straight away, while server replies arrive later and are polled
 * with waitFor. The server records card use, so a repeat payment in the same test sees the earlier
 * one.
 */
package com.bralevo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.*;

import com.bralevo.*;
import com.bralevo.data.cache.UserDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class RechargeActivityTest extends AppTest {
	/**
	 * Each call builds a new activity, so no form state carries over. agreed sets the checkbox,
	 * and an empty string leaves a field blank.
	 */
	private static RechargeActivity pay(boolean agreed, String phone, String card, String password) {
		RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.recharge_checkbox)).setChecked(agreed);
		((EditText) activity.findViewById(R.id.card_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.card_number)).setText(card);
		((EditText) activity.findViewById(R.id.card_password)).setText(password);
		activity.findViewById(R.id.bt_card_pay).performClick();
		return activity;
	}

	/**
	 * Waits for the newest toast to equal message. An earlier toast with the same text would
	 * already satisfy it, so consecutive steps expect different texts.
	 */
	private static void expectToast(String message) throws InterruptedException {
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void formIsCheckedInOrder() {
		// Each row breaks one field of a valid form, in the order the checks run, so every earlier
		// check passes. In turn: an empty first column leaves the agreement unticked, then a blank
		// phone, a ten-digit phone, a three-digit card number, and a 21-character password. The
		// toast is read right after the click, which shows these checks finish before any request
		// is sent.
		String[][] cases = {{"", "13800000004", "100004", "200004", "您需要阅读并同意充值协议"},
				{"y", "", "100004", "200004", "请先填写手机号码、充值卡卡号、充值卡密码。"},
				{"y", "1380000000", "100004", "200004", "请输入正确的手机号码。"},
				{"y", "13800000004", "100", "200004", "请输入正确的卡号。"},
				{"y", "13800000004", "100004", "200004200004200004200", "请输入正确的卡号密码。"}};
		for (String[] c : cases) {
			pay(!c[0].isEmpty(), c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void goodCardTopsUpOnceAndWrongPasswordFails() throws Exception {
		RechargeActivity activity = pay(true, "13800000004", "100001", "200001");
		expectToast("充值成功");
		assertTrue(activity.isFinishing());
		// A successful top-up must finish the screen and raise the server's record for the account
		// to 51.00. Paying again with the same card is then refused, and a wrong password on
		// another card gives the card error.
		assertEquals("51.00", server.accounts.get("13800000004").balance.toPlainString());
		pay(true, "13800000004", "100001", "200001");
		expectToast("该卡已被使用");
		pay(true, "13800000004", "100003", "999999");
		expectToast("卡号或密码错误");
	}

	@Test
	public void newNumberIsMadeThenLoggedIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// 13900000000 has no account, so the payment creates one and a prompt dialog follows.
		// Accepting the prompt must log the new number in and open MainActivity.
		pay(true, "13900000000", "100002", "200002");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示:", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13900000000", UserDataCache.getSingle().getAccount());
	}

	@Test
	public void checkCodeFromSmsLetsPaymentThrough() throws Exception {
		// 13800000003 needs a check code. The first payment is answered with a code request and a
		// dialog whose view is an EditText. The test types the code the server stored for the
		// account, so no SMS is needed; once the code is verified, the same payment goes through.
		pay(true, "13800000003", "100003", "200003");
		expectToast("请输入短信验证码");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(server.accounts.get("13800000003").code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		expectToast("验证成功");
		pay(true, "13800000003", "100003", "200003");
		expectToast("充值成功");
	}

	@Test
	public void noNetworkToasts() {
		// With no active network info, the activity must toast before sending anything, so the
		// toast is read immediately.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pay(true, "13800000004", "100004", "200004");
		assertEquals("网络不可用，请检查网络。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleAgreementLinkAndBack() {
		RechargeActivity quick = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		assertEquals("快捷充值", text(quick, R.id.center_text));
		// The agreement text must carry a URLSpan that covers exactly the link words and points at
		// the rule page on the test server.
		Spanned agreement = (Spanned) ((TextView) quick.findViewById(R.id.recharge_agreement)).getText();
		URLSpan link = agreement.getSpans(0, agreement.length(), URLSpan.class)[0];
		assertEquals("http://api.example:2015/wap/rule/aid/com.bralevo/type/login", link.getURL());
		assertEquals("充值协议", agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString());
		// The title bar's left area acts as back and finishes the screen.
		quick.findViewById(R.id.left_layout).performClick();
		assertTrue(quick.isFinishing());
		// A title extra replaces the default title.
		Intent titled = new Intent(app, RechargeActivity.class).putExtra("title", "卡密充值");
		assertEquals("卡密充值", text(Robolectric.buildActivity(RechargeActivity.class, titled).setup().get(), R.id.center_text));
	}
}
