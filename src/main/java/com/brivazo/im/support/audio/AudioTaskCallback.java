package com.brivazo.im.support.audio;

/**
 * Invoked on the recording thread, not the thread that started recording.
 */
public interface AudioTaskCallback {
	/**
	 * 
	 * @param resut 1表示录音计时器的回调 0表示录音完成的回调
	 * @param recordTime 计时器回调时，当前累计的录音时间
	 */
	public void callback(int resut, float recordTime);
}
