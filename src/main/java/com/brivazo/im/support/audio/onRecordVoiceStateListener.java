/*
 * Callback contract for voice recording and playback, with one start, fail and complete event for
 * recording and one each for playing a recording back.
 */
package com.brivazo.im.support.audio;

public interface onRecordVoiceStateListener {

	public void startRecordEvent(float maxAmp);
	public void failRecordEvent(AudioRecordCollector data);
	public void completeRecordEvent(AudioRecordCollector data);
	
	public void startPlayVoiceRecordEvent();
	public void failPlayVoiceRecordEvent(AudioRecordCollector data);
	public void completePlayVoiceRecordEvent(String path);
	
}
