/*
 * Sends GET requests through OkHttp. One client is created lazily for each retry setting, and
 * getInstance picks between them. requestData turns an invalid URL, a non-2xx status and each kind
 * of I/O failure into a NetworkException that carries an AMapException error string.
 */
package com.amap.api.delegate;

import com.amap.api.maps2d.AMapException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送请求并取回响应内容。
 */
class HttpEngine {
	/**
	 * Shared instance whose client does not retry on connection failure; created on first request.
	 */
	private static HttpEngine engine;
	/**
	 * Shared instance whose client does retry on connection failure.
	 */
	private static HttpEngine retryingEngine;
	private final OkHttpClient client;

	private HttpEngine(boolean retryOnConnectionFailure) {
		client = new OkHttpClient.Builder()
				.retryOnConnectionFailure(retryOnConnectionFailure)
				.build();
	}

	/**
	 * @param retryOnConnectionFailure 连接失败时是否由引擎自己重试；自行重试的调用者传 false
	 */
	static synchronized HttpEngine getInstance(boolean retryOnConnectionFailure) {
		// Synchronized, so concurrent first calls cannot create two instances for the same flag.
		if (retryOnConnectionFailure) {
			if (retryingEngine == null) {
				retryingEngine = new HttpEngine(true);
			}
			return retryingEngine;
		}
		if (engine == null) {
			engine = new HttpEngine(false);
		}
		return engine;
	}

	/**
	 * 以 GET 请求 request.getURL()，返回响应体；连接失败或非 2xx 响应抛出 NetworkException。
	 */
	byte[] requestData(RequestBase request) throws NetworkException {
		Request httpRequest;
		try {
			// OkHttp rejects a malformed or non-HTTP URL with IllegalArgumentException, which is
			// reported here as ERROR_URL.
			httpRequest = new Request.Builder().url(request.getURL()).build();
		} catch (IllegalArgumentException e) {
			throw new NetworkException(AMapException.ERROR_URL);
		}
		// Try-with-resources closes the response. The more specific catch clauses must stay ahead
		// of IOException, because each of those exceptions is an IOException.
		try (Response response = client.newCall(httpRequest).execute()) {
			if (!response.isSuccessful()) {
				throw new NetworkException(AMapException.ERROR_CONNECTION);
			}
			return response.body().bytes();
		} catch (UnknownHostException e) {
			throw new NetworkException(AMapException.ERROR_UNKNOW_HOST);
		} catch (SocketTimeoutException e) {
			throw new NetworkException(AMapException.ERROR_SOCKE_TIME_OUT);
		} catch (SocketException e) {
			throw new NetworkException(AMapException.ERROR_SOCKET);
		} catch (IOException e) {
			throw new NetworkException(AMapException.ERROR_IO);
		}
	}
}
