/*
 * Checks a phone number, card number and card password on the device, then posts them for a
 * prepaid-card top-up. onCreate wires the views and attaches the pay handler. It then sets the
 * title from the "title" extra and turns part of the agreement text into a link. The pay button
 * runs each check in order and stops at the first failure with a toast before recharge sends the
 * request. On success the user may log in straight away through LoginActivity, and errcode 2 hands
 * the reply to LoginActivity's code check.
 */
package com.bralevo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.GlobalData;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout left_layout;
    private TextView center_text;
    private EditText _phoneNumber;
    private EditText _cardNumber;
    private EditText _cardPassword;
    private Button btPay;
    private CheckBox mCheckBox;
    private TextView agreement;
    /**
     * Default heading, replaced in initData when a non-empty "title" extra is passed.
     */
    private String title = "快捷充值";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycard_activity);
        initView();
        setListener();
        initData();
    }

    public void initView() {
        left_layout = findViewById(R.id.left_layout);
        center_text = findViewById(R.id.center_text);
        _phoneNumber = findViewById(R.id.card_phone);
        _cardNumber = findViewById(R.id.card_number);
        _cardPassword = findViewById(R.id.card_password);
        // All three fields use a numeric keypad; their lengths are checked only when the user taps
        // pay.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        btPay = findViewById(R.id.bt_card_pay);
        mCheckBox = findViewById(R.id.recharge_checkbox);
        agreement = findViewById(R.id.recharge_agreement);
    }

    private void setListener() {
        left_layout.setOnClickListener(this);
        btPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The agreement box must be ticked before any field is read.
                if (!mCheckBox.isChecked()) {
                    ToastUtil.show("您需要阅读并同意充值协议");
                    return;
                }
                String phone = _phoneNumber.getText().toString().trim();
                String cardNumber = _cardNumber.getText().toString().trim();
                String cardPassword = _cardPassword.getText().toString().trim();

                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassword)) {
                    ToastUtil.show("请先填写手机号码、充值卡卡号、充值卡密码。");
                    return;
                }

                // Only 11 or 12 characters after trimming pass: 11 is accepted, while 10 or 13 are
                // rejected.
                if (phone.length() != 11 && phone.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                    return;
                }

                // The card number and the password must each be 4 to 20 characters long, so 3 or
                // 21 characters fail.
                if (cardNumber.length() < 4 || cardNumber.length() > 20) {
                    ToastUtil.show("请输入正确的卡号。");
                    return;
                }
                if (cardPassword.length() < 4 || cardPassword.length() > 20) {
                    ToastUtil.show("请输入正确的卡号密码。");
                    return;
                }
                recharge(phone, cardNumber, cardPassword);
            }

        });
    }

    private void initData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        center_text.setText(title);
        // 为协议文字添加链接
        SpannableString msp = new SpannableString(agreement.getText().toString());
        // The link target is the API domain followed by a rule path built from the package id.
        String url = HttpRequest.getSingle().getApiDomain() +
                "wap/rule/aid/" + GlobalData.getInstance().appInfoUtil.getPackageId() +
                "/type/login";
        // Makes characters 10 through 13 of the agreement text clickable. The text must be at
        // least 14 characters long, or setSpan throws IndexOutOfBoundsException.
        msp.setSpan(new URLSpan(url), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(msp);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        if (view == left_layout) {
            finish();
        }
    }

    /**
     * username here is the phone number from the form; it is sent as "username" together with the
     * card fields.
     */
    private void recharge(final String username, String cardno, String cardpwd) {
        // With no network the request is skipped and only a toast appears.
        if (NetworkInfoUtil.isAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("cardname", cardno);
            params.put("cardpass", cardpwd);
            HttpRequest.getSingle().post("apisc/payment", params, HashMap.class, new HttpCallBackListener<HashMap>() {
                @Override
                public void onBack(HttpResult<HashMap> result) {
                    if (result.errcode == 0) {
                        // String.valueOf turns a missing extcode into "null", which falls to the
                        // plain success branch instead of throwing.
                        String extcode = String.valueOf(result.data.get("extcode"));
                        if ("1".equals(extcode)) {
                            showAlertDialog("温馨提示:", "恭喜您充值成功，是否直接登入", "确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logs in with the form's phone number and the password cached
                                    // in UserDataCache, through the static
                                    // LoginActivity.loginActivity.
                                    LoginActivity.loginActivity.doLogin(context, username, UserDataCache.getSingle().getPassword());
                                    finish();
                                }
                            });
                        } else {
                            ToastUtil.show("充值成功");
                            finish();
                        }
                    } else if (result.errcode == 2) {
                        // For errcode 2 the message is shown, and LoginActivity.doCheckCode then
                        // handles the reply for this username.
                        ToastUtil.show(result.errmsg);
                        LoginActivity.doCheckCode(result, context, username);
                    } else {
                        ToastUtil.show(result.errmsg);
                    }
                }
            });
        } else {
            ToastUtil.show("网络不可用，请检查网络。");
        }
    }
}
