/*
 * Holds one recording or playback outcome: the audio path, the recorded time and a result code,
 * plus a lookup that turns a code into a readable message. Codes 0 to 4 describe recording
 * outcomes and codes 10 to 12 describe playback outcomes.
 */
package com.brivazo.im.support.audio;

public class AudioRecordCollector {

	/**
	 *
	 *
	 * 录音时长 *
	 */
	private float  recordTime;

	public float getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(float recordTime) {
		this.recordTime = recordTime;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getRecordResult() {
		return recordResult;
	}

	public void setRecordResult(int recordResult) {
		this.recordResult = recordResult;
	}

	/**
	 *
	 *
	 * 录音文件路径 *
	 */
	private String audioPath;

	/*0录音成功，1录音超时失败，2录音太短失败，3录音异常失败，4正在录音时重复开启失败，10-12为播放结果*/
	private int recordResult;

	public static final int RECORD_VOICE_SUCCESS = 0;
	/*录音超时*/
	public static final int TIMEOUT_FAILURE = 1;
	/*录音时间太短*/
	public static final int TIME_TOO_LITTER_FAILURE = 2;
	/*录音异常*/
	public static final int EXCEPTION = 3;
	/*当正在录音时，不结束上次录音，重复开启录音算失败*/
	public static final int RECORDING_FAILURE = 4;

	/*播放成功*/
	public static final int PLAY_RECORD_SUCCESS = 10;
	/*播放失败，文件找不到问题*/
	public static final int PLAY_RECORD_FAILURE_FILE_NOT_FOUND = 11;
	/*播放失败，当前语音文件还在播放状态*/
	public static final int PLAY_RECORD_FAILURE_PLAYING = 12;

	/**
	 * The message comes from the code passed in, not from the recordResult field. Only the success
	 * message reads the audioPath field, so set the path before asking for it. A code that matches
	 * no case, such as 5, returns the initial default string unchanged.
	 */
	public  String getRecordResultExplain(int recordResult){
		String explain = "哈哈哈";
		switch (recordResult){
			case RECORD_VOICE_SUCCESS:
				explain =  "录音成功，存在本地地址:"+audioPath;
				break;
			case TIMEOUT_FAILURE:
				explain =  "录音超时失败";
				break;
			case TIME_TOO_LITTER_FAILURE:
				explain =  "录音太短失败";
				break;
			case EXCEPTION:
				explain =  "录音异常失败";
				break;
			case RECORDING_FAILURE:
				explain =  "录音失败，当前正在录音，没有结束前，不能再开启录音";
				break;

			case PLAY_RECORD_SUCCESS:
				explain =  "播放音频成功";
				break;
			case PLAY_RECORD_FAILURE_FILE_NOT_FOUND:
				explain =  "播放音频失败，音频文件没找到";
				break;
			case PLAY_RECORD_FAILURE_PLAYING:
				explain =  "播放音频失败，当前正在播放音频，还未结束";
				break;
		}
		return explain;
	}
}
