/*
 * Receives one HttpResult per request; HttpRequest always calls it on the main thread.
 */
package com.bralevo.lib.http;

public interface HttpCallBackListener<T> {
	void onBack(HttpResult<T> result);
}
