package com.bellano.api;

/**
 * Result of a BaseApi request: the data, or the error code and message.
 */
public interface Callback<T> {
	void onSuccess(T data);

	void onFailure(int code, String msg);
}
