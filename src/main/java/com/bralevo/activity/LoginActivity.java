/*
 * Login screen. It reads the account and password and posts them through UserDataCache. On errcode
 * 0 it caches both with the returned user info, opens MainActivity and finishes itself. An errcode
 * of 2 leads to the check-code dialog, and any other error is shown as a toast. Any other click
 * opens RechargeActivity.
 */
package com.bralevo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.data.bean.UserInfo;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reassigned on every create, so it always points at the newest instance.
	 */
	public static LoginActivity loginActivity;
	private EditText account;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		setContentView(R.layout.activity_login);
		account = (EditText) findView(R.id.login_account);
		password = (EditText) findView(R.id.login_password);
		findView(R.id.login_button).setOnClickListener(this);
		findView(R.id.login_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.login_button) {
			// Only the account is trimmed; the password is sent exactly as typed.
			doLogin(context, account.getText().toString().trim(), password.getText().toString());
		} else {
			// Only the login button and the recharge view have this listener, so every click that
			// is not login opens recharge.
			startActivity(new Intent(context, RechargeActivity.class));
		}
	}

	public void doLogin(final Context context, final String username, final String password) {
		UserDataCache.getSingle().login(username, password, new HttpCallBackListener<UserInfo>() {
			@Override
			public void onBack(HttpResult<UserInfo> result) {
				// The credentials are cached only after success, so a failed login leaves the
				// cache as it was; UserDataCache.refreshData later logs in again with this cached
				// pair.
				if (result.errcode == 0) {
					UserDataCache.getSingle().setAccount(username);
					UserDataCache.getSingle().setPassword(password);
					UserDataCache.getSingle().setUserInfo(result.data);
					context.startActivity(new Intent(context, MainActivity.class));
					// finish closes this activity, whichever context was passed in.
					finish();
				} else if (result.errcode == 2) {
					doCheckCode(result, context, username);
				} else {
					ToastUtil.show(result.errmsg);
				}
			}
		});
	}

	/** Asks for the check code the server sent by SMS and posts it. */
	public static void doCheckCode(HttpResult result, Context context, final String username) {
		// The input field accepts digits only, and its text is trimmed before posting.
		final EditText code = new EditText(context);
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The dialog's text is the errmsg of the login answer that asked for the code.
		new AlertDialog.Builder(context).setTitle("短信验证").setMessage(result.errmsg).setView(code)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> params = new HashMap<>();
						params.put("username", username);
						params.put("code", code.getText().toString().trim());
						// The answer's message is toasted whatever its errcode, so success and
						// failure reach the user the same way.
						HttpRequest.getSingle().post("user/checkcode", params, Object.class, new HttpCallBackListener<Object>() {
							@Override
							public void onBack(HttpResult<Object> answer) {
								ToastUtil.show(answer.errmsg);
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
