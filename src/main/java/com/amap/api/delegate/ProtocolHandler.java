/*
 * Base class for a network request. It fetches bytes through HttpEngine and hands them to the
 * subclass's parseResponse. execute returns null when no request object was set. Network errors
 * are retried up to retryCount times with a pause of retryIntervalSeconds. The last error runs
 * onFailure and is rethrown as an AMapException.
 */
package com.amap.api.delegate;

import com.amap.api.maps2d.AMapException;

abstract class ProtocolHandler<T, V> extends RequestBase{
	protected T request;
	/**
	 * The constructor overwrites these initial values with 1 attempt and 2 seconds.
	 */
	private int retryCount = 1;
	private int retryIntervalSeconds = 0;

	public ProtocolHandler(T request) {
		// Chaining to the no-argument constructor gives this constructor the same retry defaults.
		this();
		this.request = request;
	}
	

	public ProtocolHandler() {
		this.retryCount = 1;
		this.retryIntervalSeconds = 2;
	}

	
	public V execute() throws AMapException {
		if (this.request != null) {
			return executeAndParse();
		}
		return null;
	}
	
	/**
	 * Requests the data, retrying on network errors.
	 * 
	 * @return the response bytes
	 * @throws AMapException
	 */

	protected byte[] getDataMayThrow() throws AMapException {
		byte[] data = null;
		// With the default count of 1, the loop makes a single attempt.
		for (int i = 0; i < this.retryCount; i++) {
			try {
				HttpEngine httpEngine = HttpEngine.getInstance(false);
				data = httpEngine.requestData(this);
				return data;
			} catch (NetworkException httpE) {
				// Only the final attempt throws; earlier attempts sleep and then try again.
				if (i + 1 >= this.retryCount) {
					throw new AMapException(httpE.getErrorMessage());
				}
				try {
					Thread.sleep(this.retryIntervalSeconds * 1000);
				} catch (InterruptedException e) {
					throw new AMapException(httpE.getMessage());
				}
				LogUtil.logException(httpE, "ProtocalHandler", "getData");
			}
		}
		return data;
	}
	
	private V executeAndParse() throws AMapException {
		try {
			byte[] data = getDataMayThrow();
			return parseData(data);
		} catch (AMapException e) {
			// onFailure's return value is ignored, and the error is rethrown with the same
			// message.
			onFailure();
			throw new AMapException(e.getErrorMessage());
		} catch (Throwable e) {
			LogUtil.logException(e, "ProtocalHandler", "GetDataMayThrow");
		}
		return null;
	}

	private V parseData(byte[] data) throws AMapException {
		return parseResponse(data);
	}
	
	protected abstract V parseResponse(byte[] bs) throws AMapException;
	
	protected V onFailure(){
		return null;
	}
}
