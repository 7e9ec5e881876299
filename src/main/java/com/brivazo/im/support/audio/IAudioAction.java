/*
 * Declares the start-recording, end-recording and play-audio actions a voice helper implements.
 */
package com.brivazo.im.support.audio;

public interface IAudioAction {
	/**
	 * 开始语音录音
	 */
	public void startRecording(String recordPath);
	/**
	 * 结束语音录音
	 */
    public void endRecording();
	/**
	 * 播放录音
	 */
    public void playRecordVoice(String audioPath);

}
