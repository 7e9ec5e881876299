/*
 * Test screen for the shared MGAudioManager. Its buttons start and end recording to one fixed
 * file, play that file back once or a hundred times in a row, and switch the system audio route
 * between earpiece and speaker. The activity registers itself as the record-state listener.
 * Recording progress updates the timer label on the UI thread, and completion and failure
 * explanations are posted as Toast messages through handler. initAudioPath creates the target
 * folder in onCreate, before any button can be pressed.
 */
package com.brivazo.im.test;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.im.R;
import com.brivazo.im.support.audio.AudioRecordCollector;
import com.brivazo.im.support.audio.MGAudioManager;
import com.brivazo.im.support.audio.onRecordVoiceStateListener;

import java.io.File;
import java.text.DecimalFormat;

public class TestAudioSdk extends Activity implements onRecordVoiceStateListener {

    /**
     * Every record and play call uses this one path; initAudioPath creates its parent folder
     * before the first recording.
     */
    private static final String SAVE_PATH = "/sdcard/testAudio/audio1";

    private MGAudioManager mAudioManager;
    private TextView mCalcTime;
    private TextView mSaveAudioPath;
    private Button mStartRecordBtn;
    private Button mEndRecordBtn;
    private Button mPlayRecordBtn;
    private Button mTestHeapRecordBtn;
    private Button mEarPieceMode;
    private Button mSpeakerMode;

    /**
     * Formats elapsed seconds with at most two decimals, so 3.456 shows as 3.46 and 2.0 shows as
     * 2.
     */
    DecimalFormat df = new DecimalFormat("#.##");

    /**
     * The platform audio service; only the earpiece and speaker buttons use it, to change the mode
     * and speakerphone routing.
     */
    private AudioManager ysAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_audio_sdk);

        mCalcTime = (TextView) findViewById(R.id.calc_time);
        mSaveAudioPath = (TextView) findViewById(R.id.save_audio_path);
        mStartRecordBtn = (Button) findViewById(R.id.start_record);
        mEndRecordBtn = (Button) findViewById(R.id.end_record);
        mPlayRecordBtn = (Button) findViewById(R.id.start_play_record);
        mTestHeapRecordBtn = (Button) findViewById(R.id.start_test_heap);
        mEarPieceMode = (Button) findViewById(R.id.earpiece_mode);
        mSpeakerMode = (Button) findViewById(R.id.speaker_mode);


        mAudioManager = MGAudioManager.getInstance();
        ysAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Registers this activity for the callbacks below: startRecordEvent for progress, and the
        // complete and fail events for results.
        mAudioManager.registerRecordStateListener(this);

        initAudioPath();

        //开始录音
        mStartRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioManager.startRecording(SAVE_PATH);
            }
        });

        //终止录音
        mEndRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioManager.endRecording();
            }
        });

        //播放录音
        mPlayRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioManager.playRecordVoice(SAVE_PATH);
            }
        });

        //测试堆内存情况
        mTestHeapRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 100 plays spaced 500 ms apart, about 50 s in total, all scheduled from one click;
                // the counter shown is zero-based.
                for (int i =0;i<100;i++) {
                    // The loop index is copied into a final local so each delayed runnable shows
                    // its own iteration number rather than the loop's last value.
                    final int count = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAudioManager.playRecordVoice(SAVE_PATH);
                            mSaveAudioPath.setText("当前播放第"+count+"次");
                        }
                    }, i * 500L);
                }
            }
        });

        //到听筒模式
        mEarPieceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestAudioSdk.this,"听筒模式",Toast.LENGTH_SHORT).show();
                // MODE_IN_CALL with the speakerphone off routes playback to the earpiece; the
                // speaker button reverses both settings.
                ysAudioManager.setMode(AudioManager.MODE_IN_CALL);
                ysAudioManager.setSpeakerphoneOn(false);
            }
        });

        //到扬声器模式
        mSpeakerMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestAudioSdk.this,"扬声器模式",Toast.LENGTH_SHORT).show();
                ysAudioManager.setMode(AudioManager.MODE_NORMAL);
                ysAudioManager.setSpeakerphoneOn(true);
            }
        });
    }

    /**
     * 初始化录音保存路径
     */
    private void initAudioPath() {
        // Only the parent folder is created here; creating the audio file itself is left to the
        // recorder.
        File file = new File(SAVE_PATH);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Created while the activity is constructed on the main thread. Every message it receives must
     * carry a String in obj, which it shows as a Toast. The result callbacks use it to reach the
     * UI, and the heap test posts its delayed runnables here too.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(TestAudioSdk.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void completeRecordEvent(AudioRecordCollector audioRecordCollector) {
        Message msg = Message.obtain();
        // The collector turns its own result code into a readable explanation, which becomes the
        // Toast text.
        msg.obj = audioRecordCollector.getRecordResultExplain(audioRecordCollector.getRecordResult());
        handler.sendMessage(msg);
    }

    @Override
    public void startRecordEvent(final float recordTime) {
        // runOnUiThread lets this callback update the label from whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCalcTime.setText(df.format(recordTime) + "s");
            }
        });
    }

    @Override
    public void startPlayVoiceRecordEvent() {

    }

    @Override
    public void completePlayVoiceRecordEvent(String playAudioPath) {
        // Shows the finished file path in the same label that the heap test uses for its play
        // counter.
        Toast.makeText(this,"播放录音结束",Toast.LENGTH_SHORT).show();
        mSaveAudioPath.setText(playAudioPath);
    }

    @Override
    public void failRecordEvent(AudioRecordCollector audioRecordCollector) {
        // Uses the same reporting path as completeRecordEvent: the failure explanation is shown as
        // a Toast through handler.
        Message msg = Message.obtain();
        msg.obj = audioRecordCollector.getRecordResultExplain(audioRecordCollector.getRecordResult());
        handler.sendMessage(msg);
    }

    @Override
    public void failPlayVoiceRecordEvent(AudioRecordCollector audioRecordCollector) {
        Message msg = Message.obtain();
        msg.obj = audioRecordCollector.getRecordResultExplain(audioRecordCollector.getRecordResult());
        // Playback failures are reported the same way, using the collector's own result
        // explanation.
        handler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test_audio_sdk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no further action; any other item goes to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
