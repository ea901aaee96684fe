/*
 * Singleton that sends form-encoded POSTs on a new thread for each call. It parses the JSON answer
 * with Gson into an HttpResult of the requested class and posts that back to the main looper for
 * the listener. Connection, status and parse errors are caught and become a result with errcode -1
 * and the exception message. The listener is therefore called once per request, whatever happens.
 */
package com.bralevo.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {
	private static final HttpRequest single = new HttpRequest();
	private static final String API_DOMAIN = "http://api.example:2015/";
	private final Gson gson = new Gson();

	public static HttpRequest getSingle() {
		return single;
	}

	public String getApiDomain() {
		return API_DOMAIN;
	}

	/** Form-encoded POST off the main thread; a path is joined to the API domain; a failure gives errcode -1. */
	public <T> void post(String url, final Map<String, String> params, final Class<T> clazz, final HttpCallBackListener<T> listener) {
		// Full http addresses pass unchanged, and a path loses one leading slash, so "/user/login"
		// and "user/login" both become API_DOMAIN plus "user/login".
		final String address = url.startsWith("http") ? url : API_DOMAIN + (url.startsWith("/") ? url.substring(1) : url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResult<T> result;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						// Null values are sent as empty strings, and keys and values are
						// URL-encoded as UTF-8, so a space becomes a plus sign.
						String value = param.getValue() == null ? "" : param.getValue();
						// The ampersand goes only before the second and later pairs, giving for
						// example a=1&b=2.
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					// Ten-second limits on both connecting and reading; a timeout lands in the
					// catch as errcode -1.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes(StandardCharsets.UTF_8));
					}
					// getInputStream throws for status 400 and above, so an error status also
					// becomes errcode -1 instead of being parsed.
					try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
						// getParameterized builds the type HttpResult of clazz at runtime, so data
						// is parsed into the requested class rather than into a generic map.
						result = gson.fromJson(reader, TypeToken.getParameterized(HttpResult.class, clazz).getType());
					}
				} catch (Exception e) {
					result = new HttpResult<>();
					result.errcode = -1;
					result.errmsg = "网络请求失败：" + e.getMessage();
				}
				// result is assigned in two branches and so is not effectively final; this final
				// copy is what the inner Runnable can capture.
				final HttpResult<T> answer = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onBack(answer);
					}
				});
			}
		}).start();
	}
}
