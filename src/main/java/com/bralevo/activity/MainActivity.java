package com.bralevo.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.bralevo.DownloadFileAsync;
import com.bralevo.ModuleManager;
import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.fragment.CallRecordFragment;
import com.bralevo.lib.util.NetworkInfoUtil;

import java.io.File;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener {
    public static MainActivity mainActivity;
    private static MainActivity context;
	TelephonyManager telManager;
	String deviceId = "";

	private static final String TAB_MENU1 = "拨号";
	private static final String TAB_MENU2 = "淘商城";
	private static final String TAB_MENU3 = "京东商城";
	private static final String TAB_MENU4 = "发现";
	private static final String TAB_MENU5 = "个人中心";
	AudioManager audioManager;
	/**
	 * Returns the most recently created instance, held statically, or null before the first
	 * onCreate.
	 */
	public static MainActivity getActivity(){
		return context;
	}

	private TextView  bottom_call,bottom_recent_call,bottom_shop,bottom_personal_center,bottom_communication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		context = this;
		// The dial module gets onCreate before the layout is inflated.
		ModuleManager.getInstance().getDialCall().onCreate(savedInstanceState, this);
		setContentView(R.layout.activity_main);
		bottom_call = findViewById(R.id.bottom_call);
		bottom_recent_call = findViewById(R.id.bottom_recent_call);
		bottom_shop = findViewById(R.id.bottom_shop1);
		bottom_personal_center = findViewById(R.id.bottom_personal_center);
		bottom_communication = findViewById(R.id.bottom_communication);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		deviceId = getPhoneDeviceId();
		initTabWidget();
		iAutoCnt = 0;
		iCalling = 1;
		iTelListener = new TelListener();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(iTelListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ModuleManager.getInstance().getDialCall().onNewIntent(intent, MainActivity.class);
	}

	/**
	 * 获取手机唯一的标识ID
	 * @return 设备ID
	 */
	private String getPhoneDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	// TelephonyManager.getDeviceId returns null when no ID is available and needs
    	// READ_PHONE_STATE.
    	return tm.getDeviceId();
	}

	private TabHost tabs = null;

	/********** 底部图标 ********************************/
	private View tabBar;// 底部栏

	private View tabCallLayout;// 拨号布局
	private View tabTaoShopLayout;// 淘商城布局

	private View tabSelectedLayout;// 京东商城布局
	private View tabFindLayout;// 发现布局
	private View tabPersonalLayout;// 个人中心布局

	private ImageView tabCallImg;
	private ImageView tabSelectedImg;
	private ImageView tabPersonalImg;
	private ImageView tabTaoShopImg;
	private ImageView tabFindImg;

	private void initTabWidget() {

		tabs = getTabHost(); // The activity TabHost

		Intent intent;
		TabHost.TabSpec spec; // Reusable TabSpec for each tab

		intent = new Intent(this, DialActivity.class);
		spec = tabs.newTabSpec(TAB_MENU1).setIndicator(TAB_MENU1);
		spec.setContent(intent);
		tabs.addTab(spec);

		intent = new Intent(this, TaoShopActivity.class);
		spec = tabs.newTabSpec(TAB_MENU2).setIndicator(TAB_MENU2);
		spec.setContent(intent);
		tabs.addTab(spec);

		intent = new Intent(this, SelectedActivity.class);
		spec = tabs.newTabSpec(TAB_MENU3).setIndicator(TAB_MENU3);
		spec.setContent(intent);
		tabs.addTab(spec);

		intent = new Intent(this, FindActivity.class);
		spec = tabs.newTabSpec(TAB_MENU4).setIndicator(TAB_MENU4);
		spec.setContent(intent);
		tabs.addTab(spec);

		intent = new Intent(this, PersonalCenterActivity.class);
		spec = tabs.newTabSpec(TAB_MENU5).setIndicator(TAB_MENU5);
		spec.setContent(intent);
		tabs.addTab(spec);

		tabBar = this.findViewById(R.id.popup_bttom);// 底部栏

		tabCallLayout = this.findViewById(R.id.id_tab_bottom_call);// 拨号布局
		// The layout ids do not follow the labels: record is 淘商城, contact is 京东商城, message is 发现
		// and main is 个人中心. onClick uses the same mapping.
		tabTaoShopLayout = this.findViewById(R.id.id_tab_bottom_record);// 淘商城布局

		tabSelectedLayout = this.findViewById(R.id.id_tab_bottom_contact);// 京东商城布局
		tabFindLayout = this.findViewById(R.id.id_tab_bottom_message);// 发现布局
		tabPersonalLayout = this.findViewById(R.id.id_tab_bottom_main);// 个人中心布局

		tabCallLayout.setOnClickListener(this);
		tabTaoShopLayout.setOnClickListener(this);
		tabSelectedLayout.setOnClickListener(this);
		tabFindLayout.setOnClickListener(this);
		tabPersonalLayout.setOnClickListener(this);

		tabCallImg = tabCallLayout.findViewById(R.id.btn_tab_bottom_call);
		tabCallImg.setImageResource(R.drawable.call);

		tabTaoShopImg = tabTaoShopLayout.findViewById(R.id.btn_tab_bottom_contact);
		tabTaoShopImg.setImageResource(R.drawable.record);

		tabSelectedImg = tabSelectedLayout.findViewById(R.id.btn_tab_bottom_main);
		tabSelectedImg.setImageResource(R.drawable.pinduoduo_normal);

		tabFindImg = tabFindLayout.findViewById(R.id.btn_tab_bottom_message);
		tabFindImg.setImageResource(R.drawable.shopping);

		tabPersonalImg = tabPersonalLayout.findViewById(R.id.btn_tab_bottom_friends);
		tabPersonalImg.setImageResource(R.drawable.menu);

		// Start with 淘商城 highlighted and shown, so index is 1 before the first click.
		selectTab(1, 1, 1);
		tabs.setCurrentTabByTag(TAB_MENU2);
	}

	/**
	 * The bottom bar is looked up again if onCreate has not set it yet.
	 */
	public void setVisibility(int visibility){
		if(tabBar == null){
			tabBar = this.findViewById(R.id.popup_bttom);// 底部栏
		}
		tabBar.setVisibility(visibility);
	}

    private int iAutoCnt = 0;
    private int iCalling = 0;
	private boolean isupkeyboard = false;		// 判断键盘是否是要展开
	private boolean ischeck = false;
	boolean checknetwork = false;
	private boolean isMySelf = false;
	/*
	 * 当前选中的栏目
	 */
	private int index = 0;
	@Override
	public void onClick(View v) {

		// Un-highlight the tab selected last time before highlighting the new one. With index 0
		// and keyboard 0 this changes nothing on the dial tab.
		selectTab(index, 0, 0);
		switch (v.getId()) {
		case R.id.id_tab_bottom_call:

			selectTab(0, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU1);
			UserDataCache.getSingle().refreshData(context);
			// 刷新拨号界面数据
			try {
				if (DialActivity.dialActivity != null)
					DialActivity.dialActivity.refreshData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.id_tab_bottom_record:
			selectTab(1, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU2);
			// 刷新淘商城数据
			try {
				if (TaoShopActivity.taoShopActivity != null) {
					TaoShopActivity.taoShopActivity.refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.id_tab_bottom_contact:
			selectTab(2, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU3);

			break;

		case R.id.id_tab_bottom_message:

			selectTab(3, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU4);
			UserDataCache.getSingle().refreshData(context);
			break;

		case R.id.id_tab_bottom_main:
			selectTab(4, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU5);
			UserDataCache.getSingle().refreshData(context);
			break;

		default:
			break;
		}
	}


	/**
	 * 切换栏目
	 *
	 * @param position
	 *            栏目位置
	 * @param flag
	 *            1：选中 0：未选中
	 * @param keyboard
	 *            1：切换拨号键盘的展开状态
	 */
	private void selectTab(int position, int flag,int keyboard) {
		// A flag of 0 means the gray unselected color; any other value means main_color.
		int textColor = flag == 0 ? getResources().getColor(R.color.gray_A6) : getResources().getColor(R.color.main_color);
		switch (position) {
		case 0:
            // Each selected tap on the dial tab flips the keypad state. The first tap after start
            // shows "收起" and sends "1" to the call record list, the next shows "展开" and sends "2".
            if (keyboard == 1) {
                isMySelf = true;
				isupkeyboard = !isupkeyboard;
				if (isupkeyboard) {
					bottom_call.setText("收起");
					tabCallImg.setImageResource(R.drawable.call_press);
					if (CallRecordFragment.callRecordFragment != null) {
						CallRecordFragment.callRecordFragment.setKeyBoard("1");
					}
				} else {
					bottom_call.setText("展开");
					tabCallImg.setImageResource(R.drawable.call_press_up);
					if (CallRecordFragment.callRecordFragment != null) {
						CallRecordFragment.callRecordFragment.setKeyBoard("2");
					}
				}
				bottom_call.setTextColor(textColor);
			}
			break;
		case 1:
            isMySelf = false;
			tabTaoShopImg.setImageResource(flag == 0 ? R.drawable.record
					: R.drawable.record_press);
			bottom_recent_call.setTextColor(textColor);
			break;
		case 2:
            isMySelf = false;
			// 拼多多
			tabSelectedImg
					.setImageResource(flag == 0 ? R.drawable.pinduoduo_normal
							: R.drawable.pinduoduo_checked);
			bottom_communication.setTextColor(textColor);
			break;
		case 3:
            isMySelf = false;
			tabFindImg.setImageResource(flag == 0 ? R.drawable.shopping
					: R.drawable.shopping_press);
			bottom_shop.setTextColor(textColor);
			break;
		case 4:
            isMySelf = false;
			tabPersonalImg.setImageResource(flag == 0 ? R.drawable.menu
					: R.drawable.menu_press);
			bottom_personal_center.setTextColor(textColor);
			break;
		default:
			break;
		}
        // isMySelf is set true only by the dial tab with keyboard 1.
        if(!isMySelf){
            // 切换其他Tab需要恢复拨号Tab状态
            bottom_call.setText(getString(R.string.bottom_call));
            tabCallImg.setImageResource(R.drawable.call);
            bottom_call.setTextColor(getResources().getColor(R.color.gray_A6));
        }
		index = position;
	}

	private class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Log.v("Phone State", "state:" + state);
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.v("Phone State", "incoming number:" + incomingNumber + "picked up");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.v("Phone State", "incoming number:" + incomingNumber + " received");
				try {
					// 接听
					if (iAutoCnt == 0) {
						answerPhoneAidl();
					}
					iAutoCnt++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.v("Phone State", "incoming number:" + incomingNumber + " ended");

				// The flag set in onCreate is cleared once the line goes idle after at least one
				// ring. It never goes back to 1 here.
				if (iCalling == 1 && iAutoCnt > 0) {
					iCalling = 0;
				}
				break;
			default:
				// 1、TelephonyManager.CALL_STATE_RINGING，电话呼入状态
				// 2、TelephonyManager.CALL_STATE_IDLE，手机既不在通话状态也不在响铃
				// 3、TelephonyManager.CALL_STATE_OFFHOOK，电话拨打状态
				break;
			}
		}

		/**
		 * Two routes in order: the hidden ITelephony call first, then the simulated headset button
		 * if the reflection or the call throws.
		 */
		private void answerPhoneAidl() {
			try {
				getITelephony(telManager).answerRingingCall();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("反射不行，改别的方法");
				answerRingingCall(MainActivity.context);
			}
		}

		public ITelephony getITelephony(TelephonyManager telephonyManager)
				throws Exception {
			// 通过反射调用TelephonyManager的隐藏方法getITelephony
			Method method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			return (ITelephony) method.invoke(telephonyManager);
		}

		// 模拟耳机插入并按下耳机键来接听电话
		private void answerRingingCall(Context context) {
			// The order matters: plug the headset in, press the hook key down, release it, then
			// unplug. The key press only answers while a headset is reported as connected.
			try {
				Intent answer = new Intent(Intent.ACTION_HEADSET_PLUG);
				answer.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				answer.putExtra("state", 1);
				answer.putExtra("microphone", 1);
				answer.putExtra("name", "Headset");
				sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");
				Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				btnDown.putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
				Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				btnUp.putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
				answer = new Intent(Intent.ACTION_HEADSET_PLUG);
				answer.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				answer.putExtra("state", 0);
				answer.putExtra("microphone", 1);
				answer.putExtra("name", "Headset");
				sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private TelListener iTelListener = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出网络
		if (checknetwork) {
			NetworkInfoUtil.toggleMobileData(false);
			checknetwork = false;
		}

        if (iTelListener != null) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE unregisters the listener. The reference is cleared so a second onDestroy
            // skips this.
            telManager.listen(iTelListener, PhoneStateListener.LISTEN_NONE);
            iTelListener = null;
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mobile data is switched off on every stop but checknetwork stays set. onDestroy can then
		// switch it off again, and onResume may switch it back on.
		if (checknetwork) {
			NetworkInfoUtil.toggleMobileData(false);
		}
	}

	@Override
	protected void onResume() {
        // The dial module is resumed before the activity's own onResume.
        ModuleManager.getInstance().getDialCall().onResume(MainActivity.class);
		super.onResume();

		final String callbackTones = UserDataCache.getSingle().getUserInfo().app.callback_tones;

		if (!TextUtils.isEmpty(callbackTones)) {
			// The cached file name is the last path segment of the URL. A value without '/' is
			// used whole. It is downloaded into the cache dir only when not already there.
			String fileName = callbackTones.substring(callbackTones.lastIndexOf("/") + 1);
			final File sound = new File(getCacheDir(), fileName);
			if (!sound.exists()) {
				new DownloadFileAsync(context,callbackTones).execute(callbackTones);
			}
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 开启网络
		if (!NetworkInfoUtil.isAvailable()) {
			boolean network = preferences.getBoolean("cb_network", false);
			if (network) {
				NetworkInfoUtil.toggleMobileData(true);
				checknetwork = true;
			}
		}

	}

}
