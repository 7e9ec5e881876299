/*
 * Runs voice recording and playback through one shared instance and reports outcomes to a single
 * listener as AudioRecordCollector results. startRecording runs an AudioRecordHandler on its own
 * thread, which calls back with timer ticks and then a final completion. A volatile ready flag,
 * set by endRecording on the caller's thread, decides whether that completion counts as success or
 * timeout. playRecordVoice checks the file, stops any current playback, and plays on a separate
 * thread.
 */
package com.brivazo.im.support.audio;

import com.brivazo.im.audio.biz.AudioPlayerHandler;
import com.brivazo.im.audio.biz.AudioRecordHandler;
import com.brivazo.im.task.TaskCallback;

import java.io.File;

public class MGAudioManager implements IAudioAction {

    /*语音录音封装对象*/
    private AudioRecordHandler audioRecorderInstance = null;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * recorder state and listener.
     */
    private static MGAudioManager mMGAudioManager = new MGAudioManager();

    /*录音成功，音频文件准备好了*/
    private volatile boolean mAudioReday = false;

    private Thread mAudioRecorderThread = null;

    /*语音录制异步回调*/
    private onRecordVoiceStateListener mListener = null;

    private MGAudioManager() {
    }

    public static MGAudioManager getInstance(){
        return mMGAudioManager;
    }

    public void startRecording(final String savePath) {

        // 当正在录音时，点击录音，不结束上次录音，重复开启录音算是失败，录音失败
        if (audioRecorderInstance != null && audioRecorderInstance.isRecording()) {
            // A start request while a recording is still running reports RECORDING_FAILURE with
            // the requested path but no time.
            AudioRecordCollector recordCollector = new AudioRecordCollector();
            recordCollector.setAudioPath(savePath);
            recordCollector.setRecordResult(AudioRecordCollector.RECORDING_FAILURE);
            mListener.failRecordEvent(recordCollector);
            // Stopping the recorder means the next startRecording call starts a new recording
            // instead of failing again.
            audioRecorderInstance.setRecording(false);
            return;
        }

        // 点击语音按钮，如果当前在播放录音，先停止当前的播放语音
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer();
        }

        // 初始化录音器并开启子线程录音
        audioRecorderInstance = new AudioRecordHandler(savePath, new AudioTaskCallback() {

            /**
             * 这个是在子线程里面回调的。
             */
            @Override
            public void callback(int resut, float recordTime) {
                // Code 1 is a timer tick. The running time is stored on the handler so
                // endRecording can test it, and is then forwarded to the listener.
                if (resut == 1) {
                    audioRecorderInstance.setRecordTime(recordTime);
                    if (mListener != null) {
                        mListener.startRecordEvent(recordTime);
                    }
                }

                // 录音结束的回调，未经手动结束则视为录音超时
                if (resut == 0) {
                    // Code 0 means the recording thread finished. For example, ending at 12.4 sets
                    // the ready flag and gives success, while reaching 60.0 with no end call
                    // leaves it false and gives TIMEOUT_FAILURE.
                    AudioRecordCollector recordCollector = new AudioRecordCollector();
                    recordCollector.setAudioPath(savePath);
                    recordCollector.setRecordTime(audioRecorderInstance.getRecordTime());

                    if (mAudioReday) {
                        if (mListener != null) {
                            recordCollector.setRecordResult(AudioRecordCollector.RECORD_VOICE_SUCCESS);
                            mListener.completeRecordEvent(recordCollector);
                        }
                    } else {
                        recordCollector.setRecordResult(AudioRecordCollector.TIMEOUT_FAILURE);
                        if (mListener != null) {
                            mListener.completeRecordEvent(recordCollector);
                        }
                    }
                }
            }
        });

        mAudioRecorderThread = new Thread(audioRecorderInstance);

        // The flag is reset before the thread starts so a ready flag left from the previous
        // session cannot turn this completion into a success.
        mAudioReday = false;

        audioRecorderInstance.setRecording(true);

        mAudioRecorderThread.start();
    }

    public void endRecording() {

        // For example, ending at 0.3 fails the check and reports TIME_TOO_LITTER_FAILURE with no
        // path or time, and the recording flag is left unchanged.
        if (checkRecordStateBeforeEnd()) {
            // 未超过最大录音时长（60秒）时，视为录音完成
            if (audioRecorderInstance.getRecordTime() < 60.0F) {
                mAudioReday = true;
            }
            // The ready flag is written before recording is cleared, so the recorder thread reads
            // the final value when it stops and calls back with code 0.
            audioRecorderInstance.setRecording(false);
        } else {
            AudioRecordCollector recordCollector = new AudioRecordCollector();
            recordCollector.setRecordResult(AudioRecordCollector.TIME_TOO_LITTER_FAILURE);
            if (mListener != null) {
                mListener.failRecordEvent(recordCollector);
            }
        }
    }

    public void playRecordVoice(final String audioPath) {
        AudioRecordCollector recordCollector = new AudioRecordCollector();
        recordCollector.setAudioPath(audioPath);
        File file = new File(audioPath);
        if (!file.exists()) {
            if (mListener != null) {
                recordCollector.setRecordResult(AudioRecordCollector.PLAY_RECORD_FAILURE_FILE_NOT_FOUND);
                mListener.failPlayVoiceRecordEvent(recordCollector);
            }
            return;
        }

        // A new play request always stops a clip that is playing. If the request names the same
        // path as the last started clip, it ends with PLAY_RECORD_FAILURE_PLAYING, so tapping that
        // clip again acts as stop.
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer();
            if (playingRecordPath.equals(audioPath)) {
                if (mListener != null) {
                    recordCollector.setRecordResult(AudioRecordCollector.PLAY_RECORD_FAILURE_PLAYING);
                    mListener.failPlayVoiceRecordEvent(recordCollector);
                }
                return;
            }
        }

        playingRecordPath = audioPath;

        /*开启音频播放线程*/
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Playback begins half a second after the request, and the listener's start
                    // event fires after that delay.
                    sleep(500);
                    if (mListener != null) {
                        mListener.startPlayVoiceRecordEvent();
                    }

                    AudioPlayerHandler.getInstance().startPlay(audioPath, new TaskCallback() {
                        @Override
                        public void callback(Object obj) {
                            if (mListener != null) {
                                mListener.completePlayVoiceRecordEvent((String) obj);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any failure here, including an interrupted sleep, is only printed, and the
                    // listener gets no failure event.
                    e.printStackTrace();
                }
            }
        };
        myThread.start();
    }

    private String playingRecordPath = "";

    /**
     * 当用户松开录音按钮停止录音时，当前音频的录音时间必须处于合法的区间就是
     * 不能正在进行录音的时间还没达到 0.5s  [这里直接在安卓代码中硬编码]
     */
    private boolean checkRecordStateBeforeEnd() {
        // Returns false when nothing was started, the recorder has already stopped, or less than
        // 0.5 of recording time has passed; for example, 0.4 fails and 0.5 passes.
        if (audioRecorderInstance == null || !audioRecorderInstance.isRecording() || audioRecorderInstance.getRecordTime() < 0.5) {
            return false;
        }
        return true;
    }

    public void unRegisterRecordStateListener(){
        mListener = null;
    }

    /**
     * Only one listener is kept, so registering replaces the previous one; unregistering sets it
     * to null, and callbacks that test for null then skip notifying.
     */
    public void registerRecordStateListener(onRecordVoiceStateListener listener) {
        this.mListener = listener;
    }
}
