/*
 * Posts wx/config with no params and caches the answer's data in UserDataCache only on errcode 0.
 * It then hands the same result to the caller's listener, whatever the errcode.
 */
package com.ntsshop.shenglema.wxapi;

import com.bralevo.data.bean.WXConfig;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import java.util.HashMap;

public class TenpayHelper {
	public static void requestWXConfig(final HttpCallBackListener listener) {
		HttpRequest.getSingle().post("wx/config", new HashMap<String, String>(), WXConfig.class, new HttpCallBackListener<WXConfig>() {
			@Override
			public void onBack(HttpResult<WXConfig> result) {
				if (result.errcode == 0) {
					UserDataCache.getSingle().setWXConfig(result.data);
				}
				listener.onBack(result);
			}
		});
	}
}
