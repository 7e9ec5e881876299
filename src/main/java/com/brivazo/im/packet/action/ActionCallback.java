package com.brivazo.im.packet.action;

/**
 * packet回调接口
 */
public interface ActionCallback<T> {
	/**
	 * CALLBACK成功
	 */
    void onSuccess(T entity);
    /**
     * CALLBACK失败
     */
    void onFaild(T entity);
    /**
     * CALLBACK超时
     */
    void onTimeout(T entity);
}
