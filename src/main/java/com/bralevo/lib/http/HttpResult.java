/*
 * Envelope of every server answer: callers treat errcode 0 as success, show errmsg to the user,
 * and read the typed payload from data.
 */
package com.bralevo.lib.http;

public class HttpResult<T> {
	public int errcode;
	public String errmsg;
	public T data;
}
