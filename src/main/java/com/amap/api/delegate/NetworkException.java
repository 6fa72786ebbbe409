/*
 * Checked exception that carries one of AMapException's error strings; HttpEngine raises it when a
 * request fails.
 */
package com.amap.api.delegate;

/**
 * 网络请求失败。
 */
class NetworkException extends Exception {
	private final String errorMessage;

	NetworkException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	String getErrorMessage() {
		return errorMessage;
	}
}
