package com.amap.api.delegate;

/**
 * 由 HttpEngine 发送的请求。
 */
abstract class RequestBase {

	/**
	 * 请求地址（GET）。
	 */
	protected abstract String getURL();
}
