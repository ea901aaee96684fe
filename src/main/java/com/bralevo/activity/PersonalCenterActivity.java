/*
 * Shows the signed-in user's profile screen. Pull-to-refresh reloads the cached account and
 * updates the header, and each row either opens another screen or starts a network request. A
 * refresh asks UserDataCache to reload, and a handler message posted 2.5 s later ends the spinner
 * and redraws the name and balance from the cache. The sign-in and share rows post the cached
 * credentials and act in their callbacks. Logout wipes cached data and preferences and restarts
 * the app at the login screen.
 */
package com.bralevo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baselibrary.karision.com.baselibrary.utils.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bralevo.R;
import com.bralevo.activity.manager.FeedBackActivity;
import com.bralevo.activity.manager.ManagerStoreLoginActivity;
import com.bralevo.activity.share.ShareActivity;
import com.bralevo.data.bean.FxData;
import com.bralevo.data.bean.SignBean;
import com.bralevo.data.bean.WXConfig;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.custom.CustomDialog;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.refreshview.XRefreshView;
import com.bralevo.lib.util.EncryptionUtil;
import com.ntsshop.shenglema.wxapi.TenpayHelper;
import com.taokeshop.activity.OrderActivity;
import com.taokeshop.utils.GlideCircleTransform;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    private XRefreshView xRefreshView;
    private ImageView head_image;
    private TextView user_name;
    private TextView balance;
    private TextView time;
    private TextView sign;
    private LinearLayout exchange_order;
    private LinearLayout single_query;
    private LinearLayout recommen;
    private LinearLayout feed_back;
    private Button login_out;
    /**
     * Set on each handled refresh message to the encoded form of the cached account; it stays
     * empty until the first one arrives.
     */
    private String username = "";
    private CustomDialog promptDialog;
    /**
     * Holds the most recent sign-in result dialog so that its button can close the dialog it
     * belongs to.
     */
    private AlertDialog dialog;

    /**
     * Ends the refresh spinner for every message, but only message 1 reloads the header. Account
     * and balance are read from UserDataCache, so they show whatever refreshData has stored by the
     * time the 2500 ms delay expires.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            xRefreshView.completeRefresh();
            if (msg.what == 1) {
                // The head image is always the launcher icon cropped to a circle, never a per-user
                // picture.
                Glide.with((Activity) context).load(R.drawable.ic_launcher).transform(new GlideCircleTransform(context)).into(head_image);
                username = EncryptionUtil.bralevoEncode(UserDataCache.getSingle().getAccount());
                user_name.setText("账号：" + UserDataCache.getSingle().getAccount());
                balance.setText("余额：" + UserDataCache.getSingle().getUserInfo().balance);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Order matters: setListener and initData use the views that initView assigns.
        initView();
        setListener();
        initData();
    }

    private void initView() {
        xRefreshView = (XRefreshView) findView(R.id.personal_center_refresh);
        head_image = (ImageView) findView(R.id.personal_center_head_image);
        user_name = (TextView) findView(R.id.personal_center_user_name);
        balance = (TextView) findView(R.id.personal_center_balance);
        time = (TextView) findView(R.id.personal_center_time);
        // The sign label gets its listener here rather than in setListener, and it starts out
        // showing the tap-to-sign text.
        sign = findViewById(R.id.personal_center_sign);
        sign.setOnClickListener(this);
        sign.setText(getString(R.string.text_click_sign));
        exchange_order = (LinearLayout) findView(R.id.personal_center_exchange_order);
        single_query = (LinearLayout) findView(R.id.personal_center_single_query);
        recommen = (LinearLayout) findView(R.id.personal_center_recommen);
        feed_back = (LinearLayout) findView(R.id.personal_center_feed_back);
        login_out = (Button) findView(R.id.personal_center_login_out);

    }

    private void setListener() {
        exchange_order.setOnClickListener(this);
        single_query.setOnClickListener(this);
        recommen.setOnClickListener(this);
        feed_back.setOnClickListener(this);
        time.setOnClickListener(this);
        login_out.setOnClickListener(this);
    }

    private void initData() {
        requestData();
        // Auto refresh is enabled in initRefresh, so the header can fill without the user pulling.
        initRefresh();
    }

    @Override
    public void onClick(View view) {
        // These are independent ifs, not else-if, but a view matches at most one branch, so each
        // tap runs a single action.
        if (view == time) {
            Intent intent = new Intent(context, ManagerStoreLoginActivity.class);
            startActivity(intent);
        }
        if (view == exchange_order) {
            startActivity(new Intent(context, OrderActivity.class));
        }
        if (view == single_query) {
            // Unlike the other rows, this one fetches share data before it opens ShareActivity.
            requestSpread();
        }
        if (view == recommen) {

            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("title", "卡密充值");
            startActivity(intent);
        }
        if (view == feed_back) {
            startActivity(new Intent(context, FeedBackActivity.class));
        }
        if (view == login_out) {
            logout();
        }
        if (view == sign) {

            userSign();
        }
    }

    private void userSign() {
        // Does nothing when no account is cached; the password is also taken from the cache.
        if (UserDataCache.getSingle().getAccount() != null) {
            Map<String, String> params = new HashMap();
            params.put("username", UserDataCache.getSingle().getAccount());
            params.put("password", UserDataCache.getSingle().getPassword());

            HttpRequest.getSingle().post("http://api.example:2015/need/usersign", params, SignBean.class, new HttpCallBackListener<SignBean>() {
                @Override
                public void onBack(HttpResult<SignBean> result) {
                    // The server's errmsg is shown for success and failure alike, because errcode
                    // is never checked.
                    showSignDialog(result.errmsg);
                }
            });
        }
    }

    private void showSignDialog(String msg) {
        // Each call builds a new dialog and overwrites the field, so the button always closes the
        // newest dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("签到提示");
        builder.setMessage(msg);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
        dialog = builder.create();
        dialog.show();

    }

    private void initRefresh() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                UserDataCache.getSingle().refreshData(PersonalCenterActivity.this);
                // The spinner ends after a fixed 2500 ms delay rather than on a reply, through
                // handleMessage with what == 1.
                handler.sendEmptyMessageDelayed(1, 2500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending refresh message so that handleMessage never touches the views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private String shareUrl = "";
    private String shareImg = "";

    private void logout() {
        LinphoneHelper.exit();
        // Cached user data and stored preferences are cleared before LoginActivity starts, so the
        // login screen finds no saved session.
        UserDataCache.getSingle().clearAll();
        PreferenceUtils.clearPref(context);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        WebViewActivity.clearWebViewCache();
    }

    private void promptDialog() {
        // Builds a confirm/cancel dialog; confirm tries to launch the WeChat launcher activity.
        promptDialog = new CustomDialog(context, R.layout.dialog_prompt);
        promptDialog.setGravity(Gravity.CENTER);
        promptDialog.show();
        promptDialog.setOnItemClickListener(R.id.prompt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setOnItemClickListener(R.id.prompt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptDialog.dismiss();
                // startActivity throws when that component is not installed, and the catch turns
                // the failure into a toast.
                try {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {

                    Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void requestData() {
        Map<String, String> params = new HashMap();
        params.put("username", UserDataCache.getSingle().getAccount());
        params.put("password", UserDataCache.getSingle().getPassword());
        HttpRequest.getSingle().post("/share/init", params, FxData.class, new HttpCallBackListener<FxData>() {
            @Override
            public void onBack(HttpResult<FxData> result) {
            }
        });

    }

    private void requestSpread() {
        // The progress dialog is closed as the first step of the callback, whatever the errcode.
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap();
        params.put("username", UserDataCache.getSingle().getAccount());
        params.put("password", UserDataCache.getSingle().getPassword());
        HttpRequest.getSingle().post("/share/spread", params, HashMap.class, new HttpCallBackListener<HashMap>() {
            @Override
            public void onBack(HttpResult<HashMap> result) {
                cancelProgressDialog();
                // A nonzero errcode ends silently once the dialog has closed.
                if (result.errcode == 0) {

                    // Both values are cast to String; a missing key gives null extras for
                    // ShareActivity.
                    shareUrl = (String) result.data.get("share_url");
                    shareImg = (String) result.data.get("share_qrurl");

                    WXConfig wxConfig = UserDataCache.getSingle().getWXConfig();
                    // Fetch the WeChat share config first if it is not cached yet
                    if (wxConfig == null || TextUtils.isEmpty(wxConfig.wxshare_config.wxshare_appid)) {
                        // ShareActivity opens once this request returns, whatever its result, and
                        // carries the URL and QR image read above.
                        TenpayHelper.requestWXConfig(new HttpCallBackListener() {
                            @Override
                            public void onBack(HttpResult result) {

                                Intent intent = new Intent(context, ShareActivity.class);
                                intent.putExtra("share_img", shareImg);
                                intent.putExtra("share_url", shareUrl);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("share_img", shareImg);
                        intent.putExtra("share_url", shareUrl);
                        startActivity(intent);
                    }
                }
            }
        });

    }
}
