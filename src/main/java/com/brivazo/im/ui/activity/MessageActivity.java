/*
 * Runs one chat conversation: a message list fed by MessageAdapter, an input bar that switches
 * between text, emoji grid, an extra panel (photo, camera, location) and a hold-to-talk voice
 * button, plus title and unread-count views. Network packets reach the static mMsgHandler once
 * registEvents has subscribed it with MessageDispatchCenter. Helper callbacks, timers and
 * network-state changes reach the static mUiHandler. Both handlers run on the main looper. The
 * conversation partner lives in the shared DataModel singleton, and MessageHelper does the sending
 * and history loading and posts results back through these handlers. onCreate must create the
 * handlers before registering them and before initData passes them to MessageHelper. The keyboard
 * height is measured by a global layout listener and saved per input method, so the emoji grid and
 * extra panel can take exactly the keyboard's place.
 */
package com.brivazo.im.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.im.R;
import com.brivazo.im.adapter.MessageAdapter;
import com.brivazo.im.anim.AnimCollect;
import com.brivazo.im.anim.MGAnimManager;
import com.brivazo.im.audio.biz.AudioPlayerHandler;
import com.brivazo.im.audio.biz.AudioRecordHandler;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.biz.ResendHelper;
import com.brivazo.im.biz.UnreadMsgNotify;
import com.brivazo.im.biz.intf.onRequestHistoryDataListener;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.conn.NetStateDispach;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.entity.LoginUser;
import com.brivazo.im.libs.emoji.EmojiView;
import com.brivazo.im.libs.emoji.model.EmojiItem;
import com.brivazo.im.libs.emoji.utils.EmojiParser;
import com.brivazo.im.libs.location.LocationHelper;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.PacketDistinguisher;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.CustomServicePacket;
import com.brivazo.im.packet.biz.P2PReceivePacket;
import com.brivazo.im.packet.biz.RequestShopUserPacket;
import com.brivazo.im.packet.biz.RequestUsersInfoPacket;
import com.brivazo.im.service.Event.UpdateMessageStateEvent;
import com.brivazo.im.sp.IMSharedPreferences;
import com.brivazo.im.support.audio.AudioTaskCallback;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.PushActionToQueueTask;
import com.brivazo.im.ui.base.IMBaseActivity;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.LinkUtil;
import com.brivazo.im.utils.StatisticsUtil;
import com.brivazo.im.widget.CustomEditView;
import com.brivazo.im.widget.IMCustomLinearLayout;
import com.bellano.view.MGDialog;
import com.brivazo.im.widget.MGPullDownView;
import com.brivazo.im.widget.NewMessageToast;
import com.bellano.view.PinkToast;
import com.brivazo.im.widget.ResizeLayout;
import com.brivazo.im.widget.intf.OnListViewTopListener;
import com.brivazo.im.widget.intf.OnRefreshAdapterDataListener;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * The activity is its own listener for clicks, touches on the record button, text changes, the
 * proximity sensor, emoji picks and MessageHelper's history callbacks, so all of these share this
 * instance's fields and flags.
 */
public class MessageActivity extends IMBaseActivity implements View.OnClickListener,
        View.OnTouchListener, TextWatcher, SensorEventListener, View.OnFocusChangeListener,
        EmojiView.EventListener, MessageHelper.onHistoryDataStateListener, onRequestHistoryDataListener {
    private static final String TAG = MessageActivity.class.getName();

    /**
     * Preference file shared by two kinds of entries: the current input method id under
     * DefaultInputMethod, and one keyboard height per input method, keyed by that input method's
     * id string.
     */
    private static final String keyboardSpName = "keyboard_config.ini";
    private static final String DefaultInputMethod = "default_inputmethod";
    /**
     * Toggled when the emoji or extra-panel button is pressed a second time, and saved by onPause
     * under "sp_inputsoft_show_status" in the "message" preferences.
     */
    private boolean isShowSoftKeyBoard = false;


    private AudioRecordHandler audioRecorderInstance = null;

    /**
     * Body of emotion messages, which are sent as text messages of type 5. Example: groupId 3 and
     * connName "abc" format to {"emotionGroup":3, "emotionTag":"abc"}.
     */
    private final static String GIF_IMAGE_JSON_CONTENT = "{\"emotionGroup\":%d, \"emotionTag\":\"%s\"}";
    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    private Sensor sensor = null;

    /**
     * setAudioMode only ever stores MODE_NORMAL (loudspeaker routing) or MODE_IN_COMMUNICATION
     * (earpiece routing).
     */
    private int audioPlayMode = AudioManager.MODE_NORMAL;

    private boolean isShowEmoView = false;
    private boolean isMessageShown = false;
    private boolean mInitBlur = false;
    /**
     * Integer.MIN_VALUE means no baseline yet. The first global layout stores the resize layout's
     * bottom edge, and any later, smaller bottom is read as a keyboard covering the difference.
     */
    int rootBottom = Integer.MIN_VALUE;

    /**
     * With a panel on screen the window must not resize: the panel already has the keyboard's
     * height, so the keyboard simply covers it and the list stays still.
     */
    private final static int SOFT_KEYBOARD_MODE_HAS_PANET = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    /**
     * Without a panel the window resizes, so the message list shrinks above the keyboard instead
     * of being hidden behind it.
     */
    private final static int SOFT_KEYBOARD_MODE_NO_PANET = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    private ResizeLayout mResizeLayout = null;
    private ImageView mTopLeftBtn = null;
    private ImageView mTopRightBtn = null;

    private TextView mTopTitleTxt = null;
    private ImageView mAudioHanderMode = null;

    private ViewGroup mTopBar = null;
    private TextView mTopLeftText = null;
    private TextView mTopRightText = null;
    private TextView mTopRightNotifyText = null;
    private RelativeLayout mTopPromoptBody = null;

    private TextView mTopPromoptTip = null;
    private ImageView mTopPromoptCloseBtn = null;
    private MGPullDownView mPullDownView = null;
	private ListView mPtrListView = null;
	private MessageAdapter mMessageAdapter = null;

    private RelativeLayout mRelativeLayout = null;
    private IMCustomLinearLayout mIMCustomerLinearLayout = null;
    private CustomEditView messageEdt = null;
    private TextView mSendBtn = null;
    private Button mRecordAudioBtn = null;
    private ImageView mKeyboardInputImg = null;

    private ImageView mAudioInputImg = null;
    private ImageView mAddPhotoBtn = null;
    private ImageView mAddEmoBtn = null;

    private Dialog mSoundVolumeDialog = null;
    private ImageView mSoundVolumeImg = null;
    private RelativeLayout mSoundVolumeLayout = null;
    private TextView mSoundVolumeText = null;
    private EmojiView mEmoGridView = null;
    private View addOthersPanelView = null;
    private InputMethodManager inputManager = null;

    private Thread mAudioRecorderThread = null;

    private String mAudioSavePath = null;
    private String mTakePhotoSavePath = "";
    private String mCurPage = "";

    /**
     * Static so that code holding no activity reference can post to this screen, such as the
     * recorder callback and the shop-user request callback. Each new instance overwrites these, so
     * they point at the most recently created chat screen.
     */
    private static Handler mUiHandler = null;
    private static Handler mMsgHandler = null;
    /**
     * The handler this instance created. When mMsgHandler still equals it, this instance owns the
     * shared registration and the DataModel state; onResume and onDestroy both test this.
     */
    private Handler mOwnMsgHandler = null;

    private boolean mShowMessageCount = false;
    /**
     * Becomes true on ACTION_UP only when the clip lasted from 0.5 s to under 60 s and was not
     * cancelled. HANDLER_RECORD_FINISHED sends a voice message only while it is true, and each new
     * ACTION_DOWN clears it.
     */
    private boolean mAudioReday = false;

    /**
     * Y at ACTION_DOWN and the latest ACTION_MOVE on the record button. A drag of more than 200 px
     * upward (start minus current > 200) switches the dialog to cancel mode and keeps the clip
     * from being sent.
     */
    private float touchStartY = 0;
    private float touchCurrentY = 0;

    /**
     * While true, scrollToBottomListItem does not jump to the newest row and showNewMsgTip raises
     * no new-message flag.
     */
    private boolean isScrollDown = false;
    /**
     * First user id returned for the target shop by requestShopUserId. visitUserPage needs it to
     * open the shop's profile page.
     */
    public String mShopUserId = null;

    private boolean mIsClickEmoj = false;
    private boolean mIsClickAdd = false;

    private static final int RESIZE_BIGGER = 1;
    private static final int RESIZE_SMALLER = 2;
    private int mCurrentResize;

    /**
     * Records that the extra panel or the emoji grid was opened by its own button. While set,
     * pressing that button again toggles the soft keyboard instead of the panel.
     */
    private boolean isShowPannelView = false;
    private boolean isNewMsgComming = false;
    private BaseUser mTargetUser = null;
    /**
     * True after pannelDown has collapsed keyboard and panels. The list's touch listener calls
     * pannelDown only while this is false, and the panel buttons set it back to false.
     */
    private boolean isPannelDown = false;

    /**
     * Limits the forbid notice in onReceiveP2PResponse to one toast, until initData resets the
     * flag.
     */
    private boolean hasBeenShow = false;

    /**
     * Receives input-method changes. It is registered in initSoftInputMethod and unregistered in
     * onDestroy.
     */
    switchInputMethodReceiver receiver;
    private String currentInputMethod;
    /**
     * Height in px of the current input method's keyboard. Zero means not yet measured, and the
     * panels then keep their layout height.
     */
    int keyboardHeight = 0;
    
    /**
     * Installed on messageEdt at the end of initView, where it replaces the activity's own
     * onFocusChange. It picks the soft input mode the keyboard will open with, depending on
     * whether a panel is on screen and the keyboard height is known.
     */
    private View.OnFocusChangeListener msgEditOnFocusChangeListener = new View.OnFocusChangeListener() {
    	
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Case split: no panel visible, or height unknown, means panels are hidden and the
				// window resizes. Otherwise a panel of known keyboard height is visible, so the
				// window stays put while the keyboard opens over it. Example: emoji grid visible
				// with keyboardHeight 0 takes the first branch and the grid is hidden.
				if (!(mEmoGridView.getVisibility() == View.VISIBLE || addOthersPanelView.getVisibility() == View.VISIBLE)
						|| keyboardHeight <= 0) {
					isPannelDown = false;
					// The flags are reset only when the height is unknown. With a known height
					// they are kept, so a later press of the same button still counts as a second
					// press and toggles the keyboard.
					if (keyboardHeight <= 0) {
						isShowPannelView = false;
						isShowEmoView = false;
					}
					mEmoGridView.setVisibility(View.GONE);
					addOthersPanelView.setVisibility(View.GONE);
					getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);
				} else {
					getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_HAS_PANET);
				}
				// Scrolls to the newest message, since the keyboard is about to take space at the
				// bottom.
				scrollToBottomListItem();
			}
		}
	};
    
	/**
	 * Collapses keyboard, emoji grid and extra panel together and goes back to resize mode.
	 * isPannelDown is set last, so the list's touch listener skips further calls until a panel
	 * button clears it.
	 */
	private void pannelDown() {
		messageEdt.clearFocus();
		isShowEmoView = false;
		isShowPannelView = false;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (mEmoGridView.getVisibility() == View.VISIBLE) {
			mEmoGridView.setVisibility(View.GONE);
		}
		if (addOthersPanelView.getVisibility() == View.VISIBLE) {
			addOthersPanelView.setVisibility(View.GONE);
		}
		inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
		isPannelDown = true;
	}
	
    /**
     * Values other than MODE_NORMAL and MODE_IN_COMMUNICATION are ignored. Needs audioManager,
     * which initAudioSensor sets.
     */
    public void setAudioMode(int status) {
        if (status == AudioManager.MODE_NORMAL || status == AudioManager.MODE_IN_COMMUNICATION) {
            audioPlayMode = status;
            audioManager.setMode(audioPlayMode);
        }
    }

    /**
     * Returns the UI handler of the most recently created chat screen, which may not be the one on
     * screen.
     */
    public static Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * Returns null after the owning instance ran unregistEvents. The recorder callback treats null
     * as "screen no longer registered".
     */
    public static Handler getMsgHandler() {
        return mMsgHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_message_main);
        initHandler();
        registEvents();
        initSoftInputMethod();
        initView();
        initData();
        initCurPageInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMsgHandler is static: unregistEvents sets it to null, and another instance may have
        // replaced it. Both handlers are then recreated and registered again for this instance.
        if (mMsgHandler == null || mMsgHandler != mOwnMsgHandler) {
            initHandler();
            registEvents();
        }
        // Read by showNewMsgTip so that new-message hints are only raised while this screen is
        // visible.
        isMessageShown = true;

        // Added on every resume and removed in onPause, so the keyboard height is measured only
        // while the screen is in the foreground.
        mResizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        checkKickOff();

        // Puts this screen's conversation partner back into the shared DataModel, which another
        // chat screen may have changed in the meantime.
        if (mTargetUser != null) {
            DataModel.getInstance().setTargetUser(mTargetUser);
        }

        setTopRightView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSupport;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmoGridView.getVisibility() == View.VISIBLE
                    || addOthersPanelView.getVisibility() == View.VISIBLE) {
                isShowPannelView = false;
                isShowEmoView = false;
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                messageEdt.clearFocus();
                mEmoGridView.setVisibility(View.GONE);
                addOthersPanelView.setVisibility(View.GONE);
            } else {
                finish();
            }
            isSupport = true;
        } else {
            isSupport = super.onKeyDown(keyCode, event);
        }
        return isSupport;
    }

    @Override
    public void onPause() {
        super.onPause();

        isMessageShown = false;

        saveSoftKeyBoardStatus();

        // removeOnGlobalLayoutListener exists from API 16. Earlier releases only have
        // removeGlobalOnLayoutListener, which does the same.
        if (Build.VERSION.SDK_INT >= 16) {
            mResizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            mResizeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }

        if (mMessageAdapter != null && mMessageAdapter.getZanAnimationHelper() != null) {
            mMessageAdapter.getZanAnimationHelper().closeZanPopWin();
        }
    }

    /**
     * Hides the keyboard and both panels but, unlike pannelDown, leaves the flags and the soft
     * input mode as they are.
     */
    public void hiddenKeyboard() {
        messageEdt.clearFocus();
        inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
        if (mEmoGridView.getVisibility() == View.VISIBLE) {
            mEmoGridView.setVisibility(View.GONE);
        }
        if (addOthersPanelView.getVisibility() == View.VISIBLE) {
            addOthersPanelView.setVisibility(View.GONE);
        }
    }

    private void saveSoftKeyBoardStatus() {
        if (messageEdt != null) {
            IMSharedPreferences.saveBooleanExtra(this, "message",
                    "sp_inputsoft_show_status", isShowSoftKeyBoard);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode) {
            switch (requestCode) {
                case 5:
                    setIntent(data);
                    break;
                case 3023:
                    handleTakePhotoData(data);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up all views, wires listeners, builds the volume dialog, adds the progress overlay,
     * starts the proximity sensor and sizes the panels. keyboardHeight must already be loaded by
     * initSoftInputMethod.
     */
    private void initView() {
        mTopBar = (ViewGroup) getView(R.id.topbar);
        mTopTitleTxt = (TextView) getView(R.id.title);
        mAudioHanderMode = (ImageView) getView(R.id.im_audio_handset_mode);

        mTopLeftBtn = (ImageView) getView(R.id.left_btn);
        mTopRightBtn = (ImageView) getView(R.id.right_btn);

        mTopLeftText = (TextView) getView(R.id.left_txt);
        mTopRightText = (TextView) getView(R.id.right_txt);
        mTopRightNotifyText = (TextView) getView(R.id.right_txt_notify_single);

        mTopPromoptBody = (RelativeLayout) getView(R.id.im_top_prompt_body);
        mTopPromoptTip = (TextView) getView(R.id.top_tip);
        mTopPromoptCloseBtn = (ImageView) getView(R.id.img_close_audio_toast);
        
        mEmoGridView = (EmojiView) getView(R.id.emo_gridview);
        mPtrListView = (ListView) getView(R.id.message_list);
        mPullDownView = (MGPullDownView)getView(R.id.im_message_pull_down_view);

        mIMCustomerLinearLayout = (IMCustomLinearLayout) getView(R.id.im_layout_bottom);
        mRelativeLayout = (RelativeLayout)getView(R.id.pannel_container);
        
        mSendBtn = (TextView) getView(R.id.send_message_btn);
        mRecordAudioBtn = (Button) getView(R.id.record_voice_btn);
        mAudioInputImg = (ImageView) getView(R.id.voice_btn);
        messageEdt = (CustomEditView) getView(R.id.message_text);
        mKeyboardInputImg = (ImageView) getView(R.id.show_keyboard_btn);

        mAddPhotoBtn = (ImageView) getView(R.id.show_add_photo_btn);
        mAddEmoBtn = (ImageView) getView(R.id.show_emo_btn);
        addOthersPanelView = findViewById(R.id.add_others_panel);
        View takePhotoBtn = findViewById(R.id.pick_photo_btn);
        View takeCameraBtn = findViewById(R.id.take_camera_btn);
        View sendLocBtn = findViewById(R.id.send_loc_btn);

        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mTopRightBtn.setVisibility(View.GONE);
        mTopLeftBtn.setImageResource(R.drawable.im_message_top_left);
        mTopBar.setBackgroundResource(R.drawable.im_message_top_bk);
        setTopLeftView();

        setTopRightView();
        
        mEmoGridView.setEventListener(this);

        initPullToRefreshListView();

        mTopTitleTxt.setOnClickListener(this);
        mTopLeftBtn.setOnClickListener(this);
        mTopLeftText.setOnClickListener(this);
        
        messageEdt.addTextChangedListener(this);
        messageEdt.setOnClickListener(this);
        // This registration is overwritten at the end of this method by
        // msgEditOnFocusChangeListener, so that listener is the one that handles focus on
        // messageEdt.
        messageEdt.setOnFocusChangeListener(this);

        mAddPhotoBtn.setOnClickListener(this);
        mAddEmoBtn.setOnClickListener(this);
        mKeyboardInputImg.setOnClickListener(this);
        mAudioInputImg.setOnClickListener(this);
        mRecordAudioBtn.setOnTouchListener(this);
        mSendBtn.setOnClickListener(this);

        takePhotoBtn.setOnClickListener(this);
        takeCameraBtn.setOnClickListener(this);
        sendLocBtn.setOnClickListener(this);


        initSoundVolumeDlg();

        // The progress layout is laid over the whole content with a 50 px bottom margin, which
        // keeps the bottom strip of the screen uncovered.
        View view = LayoutInflater.from(this).inflate(
                R.layout.im_progress_ly, null);
        RelativeLayout.LayoutParams pgParms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        pgParms.bottomMargin = 50;
        addContentView(view, pgParms);

        // Enables the input controls. onRequestCustomServiceFailed disables them and
        // blockUser(false) enables them again.
        enableInputView(true);

        // Sets audioManager, which setAudioMode and initAudioImageIcon depend on.
        initAudioSensor();
        mResizeLayout = (ResizeLayout)findViewById(R.id.im_resize_layout);
        
        LinearLayout.LayoutParams params =
	               (LinearLayout.LayoutParams) addOthersPanelView.getLayoutParams();
        
	   // With a saved height the extra panel and the emoji grid take the keyboard's exact height,
	   // so switching between keyboard and panel does not move the list.
	   if (keyboardHeight > 0) {
		   params.height = keyboardHeight;
		   addOthersPanelView.setLayoutParams(params);
	   }
	   LinearLayout.LayoutParams paramEmoLayout = (LinearLayout.LayoutParams) mEmoGridView.getLayoutParams();
	   if (keyboardHeight > 0) {
		   paramEmoLayout.height = keyboardHeight;
		   mEmoGridView.setLayoutParams(paramEmoLayout);
	   }
	   
	   messageEdt.setOnFocusChangeListener(msgEditOnFocusChangeListener);
	   
	   // Both touch listeners return true and consume every touch, so touches on empty areas of
	   // the panel container and the input bar stop there.
	   mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
		   
		   @Override
		   public boolean onTouch(View view, MotionEvent motionEvent) {
			   return true;
		   }
	   });
	   
	   mIMCustomerLinearLayout.setOnTouchListener(new View.OnTouchListener() {
		   @Override
		   public boolean onTouch(View view, MotionEvent motionEvent) {
			   return true;
		   }
	   });
    }

    /**
     * Cancels a pending close message so that an earlier prompt's timer cannot hide this one. The
     * prompt flips in over duration ms and closes duration*2 ms after the flip-in ends. Example:
     * duration 1000 starts hiddenAudioModePrompt 2000 ms after the animation ends.
     */
    public void showAudioModePrompt(CharSequence text, int duration) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(HandlerConstant.HANDLER_MESSAGE_CLOSE_AUDIO_MODE_TOAST);
        }
        mTopPromoptBody.setVisibility(View.VISIBLE);
        mTopPromoptTip.setText(text);
        mMGAnim = MGAnimManager.with(AnimCollect.FlipInX)
                .duration(duration)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUiHandler.sendEmptyMessageDelayed(HandlerConstant.HANDLER_MESSAGE_CLOSE_AUDIO_MODE_TOAST, duration * 2);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }
                ).playOn(mTopPromoptBody);
    }

    /**
     * Flips the prompt bar out over 1000 ms and only then sets it GONE, so the view is visible for
     * the whole animation.
     */
    public void hiddenAudioModePrompt() {
        mMGAnim = MGAnimManager.with(AnimCollect.FlipOutX)
                .duration(1000L)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mTopPromoptBody.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }
                ).playOn(mTopPromoptBody);
    }


    /**
     * Reads the "sp_audio_mode" preference. True routes playback to the earpiece (in-communication
     * mode, speaker off, icon shown); false routes it to the loudspeaker. initLoad true applies
     * the routing silently; HANDLER_STOP_PLAY uses that to restore routing after playback.
     */
    public void initAudioImageIcon(boolean initLoad) {
        boolean isAudioHeaderMode = IMSharedPreferences
                .getBooleanExtra(this, "message", "sp_audio_mode");
        if (isAudioHeaderMode) {
            mAudioHanderMode.setVisibility(View.VISIBLE);
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);

            if (!initLoad) {
                showAudioModePrompt(getText(R.string.im_audio_in_call), 1000);
            }
        } else {
            mAudioHanderMode.setVisibility(View.GONE);
            setAudioMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            if (!initLoad) {
                showAudioModePrompt(getText(R.string.im_audio_in_speeker), 1000);
            }
        }
    }

    /**
     * Creates the adapter that every other method uses, keeps the screen on while the list is
     * shown and connects the pull-down view to history loading and top-of-list detection.
     */
    private void initPullToRefreshListView() {
        mMessageAdapter = new MessageAdapter(this);
        mPtrListView.setAdapter(mMessageAdapter);
        mPtrListView.setOnScrollListener(mOnScrollListener);
        mPtrListView.setOnTouchListener(mOnTouchListener);
        mPtrListView.setKeepScreenOn(true);
        mPullDownView.setTopViewInitialize(true);
        mPullDownView.setIsAllowRefersh(true);
        mPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mPullDownView.setOnListViewTopListener(mOnListViewTopListener);
    }

    /**
     * Full-screen, untitled dialog shown while recording. touchVoice swaps its background and
     * text, and onReceiveMaxVolume swaps its image. A tap outside cancels it.
     */
    private void initSoundVolumeDlg() {
        mSoundVolumeDialog = new Dialog(this, R.style.SoundVolumeStyle);
        mSoundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSoundVolumeDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSoundVolumeDialog.setContentView(R.layout.im_sound_volume_dialog);
        mSoundVolumeDialog.setCanceledOnTouchOutside(true);

        mSoundVolumeImg = (ImageView) mSoundVolumeDialog.findViewById(R.id.sound_volume_img);
        mSoundVolumeLayout = (RelativeLayout) mSoundVolumeDialog.findViewById(R.id.sound_volume_bk);
        mSoundVolumeText = (TextView) mSoundVolumeDialog.findViewById(R.id.sound_volume_text);
    }

    /**
     * Gets audio, sensor and power services and listens to the proximity sensor, which drives
     * earpiece or speaker routing in onSensorChanged. Any exception is only printed and leaves the
     * remaining fields null. onDestroy unregisters the listener.
     */
    private void initAudioSensor() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Activity");
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only for a target of type 1 does this ask the server for the users of the target's shop; the
     * answer fills mShopUserId.
     */
    private void requestGroupOrShop() {
        try {
            BaseUser baseUser = DataModel.getInstance().getTargetUser();
            if (baseUser != null && baseUser.getType() == 1) {
                List<String> list = new ArrayList<String>();
                list.add(baseUser.getShopId());
                requestShopUserId(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * hasBeenShow is reset so a forbid notice can be shown again. convertUriFromDetailPage needs
     * both handlers, which initHandler has already created. mTargetUser is read last, after the
     * steps above may have set the target, so onResume can restore it.
     */
    private void initData() {
        hasBeenShow = false;
        requestGroupOrShop();
        MessageHelper.getInstance().convertUriFromDetailPage(this,
                getIntent().getData(), mUiHandler, mMsgHandler);

        fillMessageViewByContact(getIntent());
        showHistoryMessageData();
        mTargetUser = DataModel.getInstance().getTargetUser();
    }

    /**
     * Both handlers are created together, so mOwnMsgHandler and mUiHandler always come from the
     * same instance. An exception is only printed.
     */
    private void initHandler() {
        try {
            initMsgHandler();
            initUIHandler();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the packet types subscribed in registEvents, on the main thread. Types 4001 and 4009
     * only act on a String payload, which is a session id. mOwnMsgHandler records the new handler
     * so ownership can be tested later.
     */
    private void initMsgHandler() throws Exception {
        mMsgHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3008:
                        onGetCustomServiceUserByShopID(msg.obj, MessageActivity.this);
                        break;
                    case 3018:
                        onGetCustomUserInfo(msg.obj);
                        break;
                    case 4001:
                    case 4009:
                        if (msg.obj instanceof String) {
                            onReceiveUnreadMessage((String) msg.obj);
                        }
                        break;
                    case 4002:
                        MessageHelper.getInstance().onReceiveMsgACK(msg.obj);
                        break;
                    case 4015:
                        onReceiveP2PResponse(msg.obj);
                        break;
                }
            }
        };
        mOwnMsgHandler = mMsgHandler;
    }

    /**
     * Dispatches UI work posted by MessageHelper, timers, the recorder and the network-state
     * dispatcher. Cases that start network work or redraw the title first check that this screen
     * is the top activity, so a screen in the background does not act.
     */
    private void initUIHandler() throws Exception {
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HandlerConstant.HANDLER_MSG_SEND_TIMEOUNT:
                        // A send timeout marks the message with state 3, the same state a failed
                        // send gets.
                        mMessageAdapter.updateMessageState((BaseMessage) msg.obj, 3);
                        break;
                    case HandlerConstant.HANDLER_STOP_PLAY:
                        initAudioImageIcon(true);
                        mMessageAdapter.stopVoicePlayAnim((String) msg.obj);
                        break;
                    case HandlerConstant.HANDLER_LOGIN_KICK:
                        // Only the visible chat screen shows the kicked-off dialog.
                        if (CommonUtil.isTopActivy(MessageActivity.this, "com.brivazo.im.ui.activity.MessageActivity")) {
                            checkKickOff();
                        }
                        break;
                    case HandlerConstant.HANDLER_LOGIN_MSG_SERVER:
                        if (CommonUtil.isTopActivy(MessageActivity.this, "com.brivazo.im.ui.activity.MessageActivity")) {
                            // After reconnecting, the message-server session is rebuilt with this
                            // screen's packet handler and history is requested again.
                            MessageHelper.getInstance().onConnectedMsgServer(mMsgHandler, MessageActivity.this);
                            MessageHelper.getInstance().requestDownHistoryMessage(true, true);
                        }
                        break;
                    case HandlerConstant.HANDLER_IMAGE_UPLOAD_SUCESS:
                        MessageHelper.getInstance().onImageUploadFinish(msg.obj,
                                mUiHandler, mMsgHandler);
                        break;
                    case HandlerConstant.HANDLER_IMAGE_UPLOAD_FAILD:
                        onUploadImageFaild(msg.obj);
                        break;
                    case HandlerConstant.HANDLER_RECORD_FINISHED:
                        // The recorder reports every clean end. This gate drops clips that were
                        // cancelled, too short or not released normally.
                        if (mAudioReday) {
                            onRecordVoiceEnd((Float) msg.obj);
                        }
                        break;
                    case HandlerConstant.SHOULD_BLOCK_USER:
                        blockUser(true);
                        break;
                    case HandlerConstant.SHOULD_NOT_BLOCK_USER:
                        blockUser(false);
                        break;
                    case HandlerConstant.START_BLOCK_CHECK:
                        onStartBlockCheck();
                        break;
                    case HandlerConstant.RECEIVE_MAX_VOLUME:
                        onReceiveMaxVolume(((Integer) msg.obj).intValue());
                        break;
                    case HandlerConstant.RECORD_AUDIO_TOO_LONG:
                        doFinishRecordAudio();
                        break;
                    case HandlerConstant.REQUEST_CUSTOM_SERVICE_FAILED:
                        onRequestCustomServiceFailed();
                        break;
                    case HandlerConstant.SET_TOP_RIGHT_TEXT:
                        if (CommonUtil.isTopActivy(MessageActivity.this, "com.brivazo.im.ui.activity.MessageActivity")) {
                            setTopRightView();
                        }
                        break;
                    case HandlerConstant.FINISH_CUR_CHAT_ACT_WITH_TIP:
                        finishCurActWithTip((String) msg.obj);
                        break;
                    case HandlerConstant.HANDLER_MSG_SEND_FAILED:
                        mMessageAdapter.updateMessageState((BaseMessage) msg.obj, 3);
                        break;
                    case HandlerConstant.HANDLER_FINISH_MESSAGE_ACTIVITY:
                        finishMessageActWithButtonTip(getString(R.string.im_unavailable_login));
                        break;
                    case HandlerConstant.HANDLER_SCROLL_TO_BOTTOM:
                        scrollToBottomListItem();
                        break;
                    case HandlerConstant.HANDLER_SET_TOP_TITLE_TEXT:
                        setTitleByUser((BaseUser) msg.obj);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_JOIN_SUCCESS:
                        hideProgressDialog();
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_JOIN_FAIL:
                        hideProgressDialog();
                        PinkToast.makeText(MessageActivity.this, getString(R.string.failed_operator), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_PROGRESS_SHOW:
                        showProgressDialog();
                        break;
                    case HandlerConstant.HANDLER_LISTVIEW_REFRESH_COMPLETED:
                        // Closes the refresh animation and keeps loading blocked for another 500
                        // ms, so the same pull gesture cannot fire a second history request at
                        // once.
                        if (mPullDownView != null) {
                            mPullDownView.closeRefreshAnim(true);
                            mUiHandler.sendEmptyMessageDelayed(HandlerConstant.HANDLER_LISTVIEW_REFRESH_COMPLETED_FORBING_LOAD_DATA, 500L);
                        }
                        break;
                    case HandlerConstant.HANDLER_LISTVIEW_REFRESH_COMPLETED_FORBING_LOAD_DATA:
                        mPullDownView.setIsAllowLoadData(true);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_SHOW_NEED_REFRESH:
                        updateListViewData();
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_REDRAW_WITH_NO_COUNT:
                        redrawMsgAct(false);
                        break;
                    case HandlerConstant.HANDLER_REMOVE_MESSAGE:
                        String id = (String) msg.obj;
                        onDeleteMessageItem(id, msg.arg1);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_CLEAR_ADAPTER:
                        if (mMessageAdapter != null) {
                            mMessageAdapter.clearItem();
                        }
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_UPDATE_MESSAGE_STATE:
                        updateMessageState((UpdateMessageStateEvent) msg.obj);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_UPDATE_MESSAGE_SAVE_PATH:
                        int msgId = msg.arg1;
                        String path = msg.obj.toString();
                        updateMessageSavePath(msgId, path);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST:
                        // arg1 1 means fromStart. arg2 is scrollCount, where 1 marks an
                        // older-history page (see addList). obj is a sorted set of messages.
                        boolean fromStart = msg.arg1 == 1 ? true : false;
                        int scrollCount = msg.arg2;
                        TreeSet<BaseMessage> list = (TreeSet<BaseMessage>) msg.obj;
                        addList(fromStart, scrollCount, list);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD:
                        addItem((BaseMessage) msg.obj);
                        break;
                    case HandlerConstant.HANDLER_SEND_IMAGE:
                        TreeSet<BaseMessage> messageList = (TreeSet<BaseMessage>) msg.obj;
                        MessageHelper.getInstance().sendImageMessage(MessageActivity.this, messageList);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_CHANGE_AUDIO_MODE:
                        initAudioImageIcon(false);
                        break;
                    case HandlerConstant.HANDLER_MESSAGE_CLOSE_AUDIO_MODE_TOAST:
                        hiddenAudioModePrompt();
                        break;
                }
            }
        };
    }

    /**
     * Subscribes mMsgHandler to the listed packet types under this class name, gives the
     * network-state dispatcher the UI handler, and makes this instance MessageHelper's history
     * listener, replacing the one a previous chat screen set.
     */
    private void registEvents() {
        int[] types = new int[]{4001, 4015, 4002, 4011, 3008, 4013, 4009, 4015};
        MessageDispatchCenter.getInstance().register(mMsgHandler, MessageActivity.class.getName(), types);
        NetStateDispach.getInstance().register(MessageActivity.class, mUiHandler);
        MessageHelper.getInstance().setHistoryDataStateListener(this);
        MessageHelper.getInstance().setmRequestHistoryDataListener(this);
    }

    /**
     * Nulling the static handler tells the recorder callback the screen is gone, and makes
     * onResume of any remaining instance register again.
     */
    private void unregistEvents() {
        MessageDispatchCenter.getInstance().unRegister(MessageActivity.class.getName());
        mMsgHandler = null;
    }

    /**
     * Builds this page's identifier: the base page name, plus "?uid=" and the user id for a type 0
     * target or "?bid=" and the shop id for a type 1 target. Other types keep the base name only.
     */
    private void initCurPageInfo() {
        try {
            mCurPage = "mgjim://talk";
            BaseUser baseUser = DataModel.getInstance().getTargetUser();
            if (baseUser != null) {
                if (baseUser.getType() == 0) {
                    mCurPage = mCurPage + "?uid=" + baseUser.getUserId();
                } else if (baseUser.getType() == 1) {
                    mCurPage = mCurPage + "?bid=" + baseUser.getShopId();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Locks the input bar and shows the failure text in the title.
     */
    private void onRequestCustomServiceFailed() {
        enableInputView(false);
        setMessageTitle(getResources().getString(R.string.im_request_custom_service_failed));
    }

    /**
     * One switch for all input controls, so none stays usable on its own when the chat is blocked
     * or has no service user.
     */
    private void enableInputView(boolean enable) {
        mSendBtn.setEnabled(enable);
        mRecordAudioBtn.setEnabled(enable);
        mAudioInputImg.setEnabled(enable);
        messageEdt.setEnabled(enable);
        mKeyboardInputImg.setEnabled(enable);
        mAddPhotoBtn.setEnabled(enable);
        mAddEmoBtn.setEnabled(enable);
    }

    /**
     * Title while no target user is known. Logging in shows "connecting", offline shows
     * "disconnected", and online shows "requesting" only when the list is empty; otherwise the
     * title is left as it is.
     */
    private void setTileByNetState() {
        try {
            if (IMLoginManager.getInstance().isLogining()) {
                setMessageTitle(getString(R.string.im_connecting));
            } else if (IMSocketManager.getInstance().isOnline()) {
                if (mMessageAdapter.getCount() <= 0) {
                    setMessageTitle(getString(R.string.im_requesting));
                }
            } else {
                setMessageTitle(getString(R.string.im_disconnected));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null title is ignored and leaves the current text.
     */
    protected void setMessageTitle(String title) {
        if (title != null) {
            mTopTitleTxt.setText(title);
            mTopTitleTxt.setVisibility(View.VISIBLE);
            mTopTitleTxt.setTextColor(getResources().getColor(R.color.default_light_black_color));
        }
    }

    /**
     * Opened without IS_FROM_CONTACT_ACTIVITY, only the title is set. Opened from the contact
     * list, it shows the unread count, starts the block check, asks for shop service info for type
     * 1 targets with a shop id, sets the title and downloads history. Exceptions are only printed.
     */
    private void fillMessageViewByContact(Intent intent) {
        if (intent != null) {
            try {
                Bundle data = intent.getExtras();
                Boolean flag = false;
                if (data != null) {
                    flag = data.getBoolean("IS_FROM_CONTACT_ACTIVITY", false);
                }

                if (!flag) {
                    if (DataModel.getInstance().getTargetUser() != null) {
                        setTitleByUser(DataModel.getInstance().getTargetUser());
                    } else {
                        setTileByNetState();
                    }
                } else {
                    mShowMessageCount = true;
                    MessageHelper.getInstance().blockUserCheck(mUiHandler);

                    if (DataModel.getInstance().getTargetUser() != null
                            && 1 == DataModel.getInstance().getTargetUser().getType()
                            && !TextUtils.isEmpty(DataModel.getInstance().getTargetShopId())) {
                        int customServiceType = MessageHelper.getInstance().getCustomServiceTypeByShopId(DataModel.getInstance().getTargetShopId());
                        MessageHelper.getInstance().getUserInfoByShopID(DataModel.getInstance().getTargetShopId(), customServiceType);
                    }

                    setTitleByUser(DataModel.getInstance().getTargetUser());
                    MessageHelper.getInstance().requestDownHistoryMessage(true, false);

					String sessionId = DataModel.getInstance().getTargetUser()
							.getSessionId();
					int unreadSize = DataModel.getInstance()
							.getUnreadMessageSize(sessionId);
					int localMsgCount = DatabaseHelper.getInstance()
							.getMessageCountBySession(sessionId);

					// Older history is requested from the lowest local message id only when the unread
					// count equals the number of messages stored locally for the session.
					if (unreadSize == localMsgCount) {
						int msgId = DatabaseHelper.getInstance()
								.getMinMessageId(
										DataModel.getInstance()
												.getTargetUser().getSessionId());

						MessageHelper.getInstance().requestHistoryMessage(
								1, msgId,
								false, true,
								DataModel.getInstance().getTargetUser()
										.getSessionId());
					}
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void redrawMsgAct(boolean setTitle) {
        BaseUser user = DataModel.getInstance().getTargetUser();
        if (user != null) {
            setMessageTitle(DataModel.getInstance().getTargetUser().getName());
            if (setTitle && DataModel.getInstance().getUnreadMessageCount() > 0) {
                mTopLeftText.setText(String.format(getString(R.string.im_message_count_str), DataModel.getInstance().getUnreadMessageCount()));
            } else {
                mTopLeftText.setText("");
            }
            showHistoryMessageData();
        }
    }

    /**
     * Title is picked by priority: shop name, then nickname, then name, then the raw user id.
     * Example: no shop name and nickname "Lin" gives "Lin" even if a name is set.
     */
    private void setTitleByUser(BaseUser user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.getShopName())) {
                setMessageTitle(user.getShopName());
            } else if (!TextUtils.isEmpty(user.getNickName())) {
                setMessageTitle(user.getNickName());
            } else if (!TextUtils.isEmpty(user.getName())) {
                setMessageTitle(user.getName());
            } else {
                setMessageTitle(user.getUserId());
            }
        }
    }

    /**
     * Sends read status for the conversation. A type 0 target is addressed by user id, a type 1
     * target by shop id and source type. The unread notifier then fires with code 21. Nothing is
     * sent for an empty session id or a missing target.
     */
    private void setMessageStatus(String sessionID) {
        try {
            if (!TextUtils.isEmpty(sessionID) && DataModel.getInstance().getTargetUser() != null) {
                BaseUser user = DataModel.getInstance().getTargetUser();
                if (user != null) {
                    if (user.getType() == 0) {
                        MessageHelper.getInstance().sendReadedStatusToServer(user.getUserId());
                    } else if (
                            user.getType() == 1) {
                        MessageHelper.getInstance().sendReadedStatusToServerForShop(user.getShopId(), user.getSourceType());
                    }
                    UnreadMsgNotify.getInstance().doNotify(21);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the unread count only when mShowMessageCount is set, which fillMessageViewByContact
     * does for screens opened from the contact list. A count of 0 clears the text.
     */
    private void setTopLeftView() {
        if (mShowMessageCount) {
            if (DataModel.getInstance().getUnreadMessageCount() > 0) {
                mTopLeftText.setText(String.format(getString(R.string.im_message_count_str), DataModel.getInstance().getUnreadMessageCount()));
            } else {
                mTopLeftText.setText("");
            }
        }
    }

    private void onStartBlockCheck() {
    }

    /**
     * True leaves the chat with a tip. False re-enables the input bar.
     */
    private void blockUser(boolean block) {
        if (block) {
            finishCurActWithTip(getString(R.string.im_block_chat));
        } else {
            enableInputView(true);
        }
    }

    /**
     * Shows the tip and finishes one second later. The Timer runs on its own thread and cancels
     * itself after calling finish. A screen already finishing is left alone.
     */
    private void finishCurActWithTip(String tip) {
        if (!isFinishing()) {
            showPinkToast(tip, true);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MessageActivity.this.finish();
                    timer.cancel();
                }
            }, 1000);
        }
    }

    private void updateMessageSavePath(int msgId, String path) {
        mMessageAdapter.updateItemSavePath(msgId, path);
    }

    private void updateMessageState(int localMsgId, int serverMsgId, int status, int created) {
        mMessageAdapter.updateItemState(localMsgId, serverMsgId, status, created);
    }

    /**
     * Public so other classes can push a single message into this screen's list.
     */
    public void addItem(BaseMessage messageInfo) {
        mMessageAdapter.addItem(messageInfo);
    }

    /**
     * Positions the list after a new target user was merged in. Example: with
     * getOtherMessageCount() 4, selPos is 19, so row 20 is placed topViewHeight + 30 px below the
     * top.
     */
    private void updateListViewData() {
        int selPos = mMessageAdapter.getOtherMessageCount() + 15;
        mPtrListView.setSelectionFromTop(selPos + 1, mPullDownView.getTopViewHeight() + 30);
    }

    /**
     * Runs when the recorder reports the 60 s limit. It stops recording, closes the dialog, fixes
     * the length at 60 s and sends at once, without going through the mAudioReday gate that a
     * normal release uses.
     */
    private void doFinishRecordAudio() {
        try {
            if ((audioRecorderInstance != null) && audioRecorderInstance.isRecording()) {
                audioRecorderInstance.setRecording(false);
            }

            if ((mSoundVolumeDialog != null) && mSoundVolumeDialog.isShowing()) {
                mSoundVolumeDialog.dismiss();
            }

            mRecordAudioBtn.setBackgroundResource(R.drawable.im_pannel_btn_voiceforward_normal);
            if (audioRecorderInstance != null) {
                audioRecorderInstance.setRecordTime(60);
            }
            onRecordVoiceEnd(60);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the recorder's peak amplitude to one of seven volume images in rising bands: under 200,
     * 200 to 599, 600 to 1199, 1200 to 2399, 2400 to 9999, 10000 to 27999, and 28000 or more.
     * Example: 1500 shows image 04.
     */
    private void onReceiveMaxVolume(int value) {
        if (value < 200.0) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_01);
        } else if (value >= 200.0 && value < 600) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_02);
        } else if (value >= 600.0 && value < 1200) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_03);
        } else if (value >= 1200.0 && value < 2400) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_04);
        } else if (value >= 2400.0 && value < 10000) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_05);
        } else if (value >= 10000.0 && value < 28000.0) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_06);
        } else if (value >= 28000.0) {
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_07);
        }
    }

    /**
     * A failed upload puts the message back to state 1 in the list.
     */
    private void onUploadImageFaild(Object obj) {
        if (obj != null) {
            BaseMessage messageInfo = (BaseMessage) obj;
            mMessageAdapter.updateMessageState(messageInfo, 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The camera wrote the picture to mTakePhotoSavePath through EXTRA_OUTPUT, so the message is
     * built from that path, not from the returned intent. created is in seconds. The message id is
     * one above the highest local id; example: highest 17 gives 18. Exceptions are only printed.
     */
    private void handleTakePhotoData(Intent data) {
        try {
            BaseUser user = DataModel.getInstance().getTargetUser();
            ImageMessage msg = new ImageMessage();
            msg.setMsgFromUserId(DataModel.getInstance().getLoginUser().getUserId());
            msg.setCreated((int) (System.currentTimeMillis() / 1000l));
            msg.setSavePath(mTakePhotoSavePath);
            msg.setDisplayType(9);
            msg.setMsgType(1);
            msg.setTargetId(user.getUserId());
            msg.setMsgContent("");
            msg.setMsgLoadState(1);

            int localMsgId = DatabaseHelper.getInstance().getLocalMaxMessageId(msg.getSessionId()) + 1;
            msg.setMsgId(localMsgId);
            MessageHelper.getInstance().sendImageMessage(this, msg, true);

            messageEdt.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from HANDLER_REMOVE_MESSAGE with the message's string object and arg1. The adapter
     * removes the matching row.
     */
    private void onDeleteMessageItem(String sessionId, int msgId) {
        if (mMessageAdapter != null) {
            mMessageAdapter.deleteItem(msgId, sessionId);
        }
    }

    /**
     * Converts the length to whole seconds, never below 1. Adding 0.5 before truncating rounds
     * half up, and the following check adds 1 when the result is still below the real length, so
     * any fraction rounds up. Examples: 2.3 gives 2 and then 3; 2.7 gives 3; 0.4 gives 0 and then
     * 1. A missing target only shows a connecting toast.
     */
    private void onRecordVoiceEnd(float audioLenth) {
        try {
            BaseUser user = DataModel.getInstance().getTargetUser();
            if (user == null) {
                showPinkToast(getResources().getString(R.string.link_is_connecting), true);
            } else {
                int newLength = (int) (audioLenth + 0.5);

                if (newLength < 1) {
                    newLength = 1;
                }

                if (newLength < audioLenth) {
                    newLength += 1;
                }

                AudioMessage msg = new AudioMessage();
                msg.setDisplayType(8);
                msg.setMsgFromUserId(DataModel.getInstance().getLoginUser().getUserId());
                msg.setCreated((int) (System.currentTimeMillis() / 1000l));
                msg.setMsgLoadState(1);
                msg.setSavePath(mAudioSavePath);
                msg.setMsgContent("");
                msg.setMsgAttachContent("");
                msg.setPlayTime(newLength);
                MessageHelper.getInstance().setMsgAudioContent(msg);
                msg.setTargetId(user.getUserId());
                msg.setMsgType(100);

                // Local id is one above the highest stored id for the message's session, the same
                // scheme as for photos.
                int localMsgId = DatabaseHelper.getInstance().getLocalMaxMessageId(msg.getSessionId()) + 1;
                msg.setMsgId(localMsgId);
                MessageHelper.getInstance().sendAudioMessage(this, msg, mAudioSavePath, newLength, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the instance whose handler is still the static one clears shared state, read status,
     * registration and MessageHelper listeners; a newer chat screen that took over keeps all of
     * these. Sensor, image list, emoji and receiver cleanup always run. Everything sits in one
     * try, so an exception skips the remaining cleanup, but super.onDestroy is always called.
     */
    @Override
    public void onDestroy() {
        try {
            boolean ownsHandlers = mMsgHandler == mOwnMsgHandler;
            if (ownsHandlers && DataModel.getInstance().getTargetUser() != null) {
                setMessageStatus(DataModel.getInstance().getTargetUser().getSessionId());
                DataModel.getInstance().removeUnReadMessage(DataModel.getInstance().getTargetUser().getSessionId());
            }

            if (ownsHandlers) {
                DataModel.getInstance().clearCurrentData();
            }
            UnreadMsgNotify.getInstance().doNotify(21);
            sensorManager.unregisterListener(this);

            if (ownsHandlers) {
                unregistEvents();
            }
            MessageHelper.getInstance().clearImageMessageList();
            if (ownsHandlers) {
                MessageHelper.getInstance().setHistoryDataStateListener(null);
                MessageHelper.getInstance().setmRequestHistoryDataListener(null);
            }
            if (mEmoGridView != null) {
                mEmoGridView.recycleEmoji();
            }

            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * Shows a one-button dialog whose button closes the screen. If building or showing the dialog
     * throws, or the screen is already finishing, it finishes directly and ignores any further
     * exception.
     */
    private void finishMessageActWithButtonTip(String tip) {
        if (!isFinishing()) {
            try {
                MGDialog.DialogBuilder builder = new MGDialog.DialogBuilder(this);
                builder.setContentText(tip).setPositiveButtonText(getString(R.string.im_i_know));
                MGDialog dialog = builder.build();
                dialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {

                    @Override
                    public void onOKButtonClick(MGDialog dialog) {
                        dialog.dismiss();
                        MessageActivity.this.finish();
                    }

                    @Override
                    public void onCancelButtonClick(MGDialog dialog) {
                    }
                });
                dialog.show();
            } catch (Exception ex) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        } else {
            try {
                finish();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides both right-hand top-bar views. onResume, initView and SET_TOP_RIGHT_TEXT all call
     * this, so both stay hidden.
     */
    private void setTopRightView() {
		mTopRightBtn.setVisibility(View.GONE);
		mTopRightText.setVisibility(View.GONE);
    }

    /**
     * Handles user-info answers (packet type 3018). It takes only the first user of the queue. A
     * null entry ends the chat with a tip. A type 1 user without a shop id is stored as type 0.
     * The user is cached and saved. If it is the current target, it replaces the target and the
     * title is refreshed through the UI handler.
     */
    private void onGetCustomUserInfo(Object obj) {
        if (obj != null) {
            try {
                Packet packet = (Packet) obj;
                RequestUsersInfoPacket.RequestUsersInfoPacketResponse response = (RequestUsersInfoPacket.RequestUsersInfoPacketResponse) packet.getResponse();
                Queue<BaseUser> baseUserList = response.getBaseUserList();

                if (baseUserList.size() != 0) {
                    BaseUser user = baseUserList.poll();

                    if (user == null) {
                        finishCurActWithTip(getString(R.string.im_unavailable_server));
                    } else {
                        if (user.getType() == 1 && TextUtils.isEmpty(user.getShopId())) {
                            user.setType(0);
                        }

                        DataModel.getInstance().addUser(user);
                        DatabaseHelper.getInstance().insertContact(user);

                        BaseUser cacheUser = DataModel.getInstance().getUser(user.getUserId());
                        // A cached user without a shop id is checked for blocking here; shop users
                        // are not checked on this path.
                        if (cacheUser == null || TextUtils.isEmpty(cacheUser.getShopId())) {
                            MessageHelper.getInstance().blockUserCheck(mUiHandler);
                        }

                        BaseUser targetUser = DataModel.getInstance().getTargetUser();
                        if (targetUser != null && !TextUtils.isEmpty(targetUser.getUserId()) && targetUser.getUserId().equals(user.getUserId())) {
                            DataModel.getInstance().setTargetUser(user);
                            mTargetUser = user;
                            DataModel.getInstance().putTargetUserMap(user);
                            Message msg = new Message();
                            msg.what = HandlerConstant.HANDLER_SET_TOP_TITLE_TEXT;
                            msg.obj = user;
                            getUiHandler().sendMessage(msg);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Routes clicks by view id. Clicks on messageEdt itself match no branch and do nothing here,
     * because focus changes do that work.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title) {
            hideInputmethod(view);
            gotoShop();
        } else if (viewId == R.id.left_btn || viewId == R.id.left_txt) {
            hideInputmethod(view);
            goBack(view);
        } else if (viewId == R.id.show_add_photo_btn) {
            showAddMore();
        } else if (viewId == R.id.pick_photo_btn) {
            gotoPickPhoto();
        } else if (viewId == R.id.take_camera_btn) {
            gotoTakePhoto();
        } else if (viewId == R.id.show_emo_btn) {
            showEmoje();
        } else if (viewId == R.id.send_message_btn) {
            sendMessage();
        } else if (viewId == R.id.voice_btn) {
        	showVoice();
        } else if (viewId == R.id.show_keyboard_btn) {
            showKeyBoard();
        } else if (viewId != R.id.message_text && viewId == R.id.send_loc_btn) {
            sendLocation();
        }
    }

    /**
     * Shows the failure toast on the main thread, posting through mUiHandler when called from
     * another thread.
     */
    private void refreshOperationFailUI() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            PinkToast.makeText(MessageActivity.this, getString(R.string.failed_operator), Toast.LENGTH_SHORT).show();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    PinkToast.makeText(MessageActivity.this, getString(R.string.failed_operator), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A type 1 target opens the profile of mShopUserId, and only if the shop id is non-empty,
     * differs from one excluded id and requestShopUserId has already filled mShopUserId. A type 0
     * target opens its own user's profile. A missing target is only logged.
     */
    private void visitUserPage() {
        BaseUser user = DataModel.getInstance().getTargetUser();

        if (user == null) {
            Logger.e(TAG, "setTopRightView user is null");
        } else {
            if (user.getType() == 1) {
                String shopID = user.getShopId();
                if (!TextUtils.isEmpty(shopID) && !shopID.equals("14ejg") && !TextUtils.isEmpty(shopID)) {
                    if (!TextUtils.isEmpty(mShopUserId)) {
                        final String detailUri = "kksh://profile?userId=" + mShopUserId;
                        LinkUtil.toPageByUri(this, detailUri);
                    } else {
                        Logger.e(TAG, "##MessageActivity## toPageByUri uri is null");
                    }
                }
            } else if (user.getType() == 0) {
                String uri = null;
                if (DataModel.getInstance().getTargetUser() != null) {
                    uri = "kksh://profile?userId=" + DataModel.getInstance().getTargetUser().getUserId();
                }
                if (!TextUtils.isEmpty(uri)) {
                    LinkUtil.toPageByUri(this, uri);
                }
            }
        }
    }


    /**
     * Opens the shop page for the target's shop id. Nothing happens without a target.
     */
    private void gotoShop() {
        if (DataModel.getInstance().getTargetUser() != null) {
            LinkUtil.toShopPage(this, DataModel.getInstance().getTargetUser().getShopId());
        }
    }

    /**
     * Hides the keyboard with the clicked view's window token before finishing, so it does not
     * stay up over the previous screen.
     */
    private void goBack(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        finish();
    }

    /**
     * Holds the last prompt animation started by showAudioModePrompt or hiddenAudioModePrompt.
     */
    MGAnimManager.MGAnimString mMGAnim = null;

    /**
     * Switches the input bar to text mode. On the first press the panel is toggled: a visible
     * panel gives way to the keyboard in resize mode, and a hidden one replaces the keyboard in
     * adjust-nothing mode, with the emoji grid hidden either way. Later presses, while
     * isShowPannelView holds, only toggle the keyboard.
     */
    private void showAddMore() {
       isPannelDown = false;
       scrollToBottomListItem();
       StatisticsUtil.addStatistics("0x7000009c");
       mRecordAudioBtn.setVisibility(View.GONE);
       mKeyboardInputImg.setVisibility(View.GONE);



       messageEdt.setVisibility(View.VISIBLE);
       mAudioInputImg.setVisibility(View.VISIBLE);
       mAddEmoBtn.setVisibility(View.VISIBLE);
       messageEdt.setVisibility(View.VISIBLE);

       if (!isShowPannelView) {
           isShowPannelView = true;
           isShowEmoView = false;
           if (addOthersPanelView.getVisibility() == View.VISIBLE) {
               if(!messageEdt.hasFocus()){
                   messageEdt.requestFocus();
               }
               getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);
               inputManager.toggleSoftInputFromWindow(messageEdt.getWindowToken(),
                       InputMethodManager.SHOW_IMPLICIT, 0);
               addOthersPanelView.setVisibility(View.GONE);
               onTextChangedAction(messageEdt.getText());
               isShowSoftKeyBoard = false;
           } else if (addOthersPanelView.getVisibility() == View.GONE) {
               inputManager.hideSoftInputFromWindow(
                       messageEdt.getWindowToken(), 0);
               // The panel becomes visible after the hide request, and the edit text loses focus
               // so that its focus listener does not hide the panel again.
               addOthersPanelView.setVisibility(View.VISIBLE);
               mRelativeLayout.setFocusable(true);
               mRelativeLayout.setFocusableInTouchMode(true);
               clearEditTextFocus();
               getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_HAS_PANET);
           }
           if (mEmoGridView != null
                   && mEmoGridView.getVisibility() == View.VISIBLE) {
               mEmoGridView.setVisibility(View.GONE);
           }
       } else {
           if (isShowSoftKeyBoard) {
               isShowSoftKeyBoard = false;
               clearEditTextFocus();
               inputManager.hideSoftInputFromWindow(
                       messageEdt.getWindowToken(), 0);
           } else {
               messageEdt.requestFocus();
               inputManager.showSoftInput(messageEdt, 0);
               onTextChangedAction(messageEdt.getText());
               isShowSoftKeyBoard = true;
           }
       }
    }

    /**
     * The picker result comes back with request code 5 and is stored by onActivityResult through
     * setIntent. Focus is cleared so the keyboard does not come back when this screen returns.
     */
    private void gotoPickPhoto() {
        StatisticsUtil.addStatistics("0x700000a0");
        Intent intent = new Intent(this, PickPhotoActivity.class);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.im_album_enter, R.anim.im_album_exit);
        messageEdt.clearFocus();
    }

    /**
     * A new file name from the current milliseconds is chosen before launching, and the camera is
     * told to write there. handleTakePhotoData then reads the same field on request 3023.
     */
    private void gotoTakePhoto() {
        StatisticsUtil.addStatistics("0x7000009e");
        scrollToBottomListItem();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        mTakePhotoSavePath = CommonUtil.getImageSavePath(String.valueOf(System.currentTimeMillis()) + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTakePhotoSavePath)));
        startActivityForResult(intent, 3023);
        messageEdt.clearFocus();
    }

    /**
     * Mirror of showAddMore for the emoji grid. On the first press a visible grid gives way to the
     * keyboard, and a hidden grid replaces the keyboard, closes the extra panel and returns early.
     * Later presses only toggle the keyboard.
     */
    private void showEmoje() {
        isPannelDown = false;
        scrollToBottomListItem();
        if (!isShowEmoView) {
            isShowEmoView = true;
            isShowPannelView = false;
            StatisticsUtil.addStatistics("0x7000009b");
            mRecordAudioBtn.setVisibility(View.GONE);
            mKeyboardInputImg.setVisibility(View.GONE);



            messageEdt.setVisibility(View.VISIBLE);
            mAudioInputImg.setVisibility(View.VISIBLE);
            mAddEmoBtn.setVisibility(View.VISIBLE);
            if (mEmoGridView.getVisibility() == View.VISIBLE) {
                if(!messageEdt.hasFocus()){
                    messageEdt.requestFocus();
                }
                getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);
                inputManager.toggleSoftInputFromWindow(messageEdt.getWindowToken(),
                        InputMethodManager.SHOW_IMPLICIT, 0);
                mEmoGridView.setVisibility(View.GONE);
            } else if (mEmoGridView.getVisibility() == View.GONE) {
                // Adjust-nothing is set before the keyboard is hidden and the grid shown, so the
                // window does not resize and then jump back.
                getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_HAS_PANET);
                inputManager.hideSoftInputFromWindow(
                        messageEdt.getWindowToken(), 0);
                mEmoGridView.setVisibility(View.VISIBLE);
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                inputManager.hideSoftInputFromWindow(
                        messageEdt.getWindowToken(), 0);
                return;
            }
            if (addOthersPanelView.getVisibility() == View.VISIBLE) {
				addOthersPanelView.setVisibility(View.GONE);
			}
        } else {
            if (isShowSoftKeyBoard) {
                isShowSoftKeyBoard = false;
                inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
            } else {
                messageEdt.requestFocus();
                inputManager.showSoftInput(messageEdt, 0);
                onTextChangedAction(messageEdt.getText());
                isShowSoftKeyBoard = true;
            }
        }
    }

    /**
     * Making the container focusable gives the cleared focus a place to go, so it does not land on
     * messageEdt again and reopen the keyboard.
     */
    private void clearEditTextFocus() {
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.setFocusableInTouchMode(true);
        messageEdt.clearFocus();
    }

    /**
     * The trimmed text must be non-empty and at most 300 characters; example: 301 characters shows
     * the too-long toast and nothing is sent. Text goes out as type 1 with the target's shop id.
     * The input is cleared only when a message object was created.
     */
    private void sendMessage() {
        BaseUser user = DataModel.getInstance().getTargetUser();
        if (user == null) {
            showPinkToast(getResources().getString(R.string.link_is_connecting), true);
        } else {
            String content = messageEdt.getText().toString().trim();
            if (content.equals("")) {
                showPinkToast(getResources().getString(R.string.message_null), true);
            } else if (content.length() > 300) {
                showPinkToast(getResources().getString(R.string.message_too_long), true);
            } else {
                int msgType = 1;
                String targetId = user.getUserId();
                BaseMessage msg = MessageHelper.getInstance().obtainTextMessage(targetId, content, msgType);

                if (msg != null) {
                    msg.setShopID(user.getShopId());
                    MessageHelper.getInstance().sendTextMessage(this, msg, true);
                    messageEdt.setText("");
                }
                scrollToBottomListItem();
            }
        }
    }

    /**
     * Switches to voice mode: keyboard and panels closed, edit text and voice icon hidden, record
     * and keyboard buttons shown. onTextRemove restores the add-photo button even though the typed
     * text stays in the hidden field.
     */
    private void showVoice() {

		getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);

		inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
		messageEdt.setVisibility(View.GONE);
		mAudioInputImg.setVisibility(View.GONE);
		mRecordAudioBtn.setVisibility(View.VISIBLE);

		mKeyboardInputImg.setVisibility(View.VISIBLE);
		mEmoGridView.setVisibility(View.GONE);
		addOthersPanelView.setVisibility(View.GONE);
		mIsClickEmoj = false;
		mIsClickAdd = false;

		isShowEmoView = false;
		isShowPannelView = false;

		onTextRemove();
	}

    /**
     * Back to text mode from voice mode. onTextChangedAction shows the send button again if text
     * was typed before switching.
     */
    private void showKeyBoard() {
		getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_HAS_PANET);
		mRecordAudioBtn.setVisibility(View.GONE);
		mKeyboardInputImg.setVisibility(View.GONE);
		messageEdt.setVisibility(View.VISIBLE);
		mAudioInputImg.setVisibility(View.VISIBLE);
		addOthersPanelView.setVisibility(View.GONE);
		onTextChangedAction(messageEdt.getText());
		mIsClickEmoj = false;
		mIsClickAdd = false;
		messageEdt.requestFocus();
		inputManager.toggleSoftInputFromWindow(messageEdt.getWindowToken(), 0, 0);
    }

    private void sendLocation() {
        LocationHelper.getInstance().getLocation(this);
    }


    /**
     * Called with a known target. It queues the session's failed messages for resending, sends
     * read status, clears the unread store and refreshes the count view.
     */
    private void showHistoryMessageData() {
        if (DataModel.getInstance().getTargetUser() != null) {
            loadUnsendMessage(DataModel.getInstance().getTargetUser().getSessionId());
            setMessageStatus(DataModel.getInstance().getTargetUser().getSessionId());
            DataModel.getInstance().removeUnReadMessage(DataModel.getInstance().getTargetUser().getSessionId());
            setTopLeftView();
        }
    }

    /**
     * Type 0 is the emoji grid; any other type is the extra panel.
     */
    private void setBottomFuncVisible(int type, boolean visible) {
        if (type == 0) {
            if (visible) {
                mEmoGridView.setVisibility(View.VISIBLE);
            } else {
                mEmoGridView.setVisibility(View.GONE);
            }
        } else {
            if (visible) {
                addOthersPanelView.setVisibility(View.VISIBLE);
            } else {
                addOthersPanelView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) {
            scrollToBottomListItem();
            if (mEmoGridView.getVisibility() == View.VISIBLE) {
                mEmoGridView.setVisibility(View.GONE);
            }
            if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                addOthersPanelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The payload is either a session id String, handled as unread messages, or a
     * P2PReceivePacket. Response type 1 shows the forbid notice at most once; type 3 shows its tip
     * every time. Any other payload or type is ignored.
     */
    private void onReceiveP2PResponse(Object obj) {
        if (obj != null) {
            try {
                if (obj instanceof String) {
                    onReceiveUnreadMessage((String) obj);
                } else {
                    P2PReceivePacket packet = null;
                    if (obj instanceof P2PReceivePacket) {
                        packet = (P2PReceivePacket) obj;
                    }
                    if (packet != null) {
                        P2PReceivePacket.P2PPacketResponse response = (P2PReceivePacket.P2PPacketResponse) packet.getResponse();

                        if (response != null) {
                            if (response.getP2PResponseType() == 1) {
                                P2PReceivePacket.P2PPacketForbidResponse forbidResponse = (P2PReceivePacket.P2PPacketForbidResponse) response;
                                if (!hasBeenShow) {
                                    showPinkToast(forbidResponse.getDocument(), false);
                                    hasBeenShow = true;
                                }
                            } else if (response.getP2PResponseType() == 3) {
                                P2PReceivePacket.P2PPacketSystemTipsResponse systemTipsResponse = (P2PReceivePacket.P2PPacketSystemTipsResponse) response;
                                showPinkToast(systemTipsResponse.getTips(), false);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isSupport = false;
        try {
            int id = v.getId();
            
            scrollToBottomListItem();
            
            if (id == R.id.record_voice_btn) {
                isSupport = touchVoice(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSupport;
    }

    /**
     * Hold-to-talk gesture. DOWN stops playback, opens the volume dialog and starts a recorder
     * thread writing to a per-user path. MOVE shows cancel mode past 200 px upward. UP stops
     * recording and marks the clip ready only when it is kept and 0.5 s to under 60 s long;
     * shorter clips show a short-clip tip for 700 ms.
     */
    private boolean touchVoice(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StatisticsUtil.addStatistics("0x7000009d");
            if (AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
            }

            touchStartY = event.getY();
            mRecordAudioBtn.setBackgroundResource(R.drawable.im_pannel_btn_voiceforward_pressed);
            mRecordAudioBtn.setText(getResources().getString(R.string.release_to_send_voice));
            mSoundVolumeImg.setImageResource(R.drawable.im_sound_volume_01);
            mSoundVolumeImg.setVisibility(View.VISIBLE);
            mSoundVolumeLayout.setBackgroundResource(R.drawable.im_sound_volume_default_bk);
            mSoundVolumeText.setText(getString(R.string.im_message_voice_tip1));

            if (mSoundVolumeDialog != null) {
                mSoundVolumeDialog.show();
            } else {
                initSoundVolumeDlg();
                mSoundVolumeDialog.show();
            }

            // No login user means no recorder is created, so the dialog is shown but nothing is
            // recorded.
            LoginUser loginUser = DataModel.getInstance().getLoginUser();

            if (loginUser != null) {
                mAudioSavePath = CommonUtil.getAudioSavePath(loginUser.getUserId());
                audioRecorderInstance = new AudioRecordHandler(mAudioSavePath, new AudioTaskCallback() {
                    @Override
                    public void callback(int errorCode, float recordTime) {
                        // The recording thread reports its end here. Without error the length is
                        // posted to the UI thread, which sends the voice message only when the
                        // release gesture marked the clip as ready.
                        if (errorCode == 0) {
                            // A null mMsgHandler means the screen was unregistered, and then no
                            // result is posted. The result itself goes to the UI handler.
                            if (MessageActivity.mMsgHandler != null) {
                                Message msg = MessageActivity.mUiHandler.obtainMessage();
                                msg.what = HandlerConstant.HANDLER_RECORD_FINISHED;
                                msg.obj = audioRecorderInstance.getRecordTime();
                                MessageActivity.mUiHandler.sendMessage(msg);
                            }
                        }
                    }
                });
                mAudioRecorderThread = new Thread(audioRecorderInstance);
                // Cleared before the thread starts, so a ready flag left from the previous clip
                // cannot send this one early.
                mAudioReday = false;
                // Recording is switched on before start, so the thread sees the flag from its
                // first check.
                audioRecorderInstance.setRecording(true);
                mAudioRecorderThread.start();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchCurrentY = event.getY();

            if ((touchStartY - touchCurrentY) > 200) {
                mSoundVolumeImg.setVisibility(View.INVISIBLE);
                mSoundVolumeLayout.setBackgroundResource(R.drawable.im_sound_volume_cancel_bk);
                mSoundVolumeText.setText(getString(R.string.im_message_voice_tip2));
            } else {
                mSoundVolumeImg.setVisibility(View.VISIBLE);
                mSoundVolumeLayout.setBackgroundResource(R.drawable.im_sound_volume_default_bk);
                mSoundVolumeText.setText(getString(R.string.im_message_voice_tip1));
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if ((audioRecorderInstance != null) && audioRecorderInstance.isRecording()) {
                audioRecorderInstance.setRecording(false);
            }

            if ((mSoundVolumeDialog != null) && mSoundVolumeDialog.isShowing()) {
                mSoundVolumeDialog.dismiss();
            }

            mRecordAudioBtn.setBackgroundResource(R.drawable.im_pannel_btn_voiceforward_normal);
            mRecordAudioBtn.setText(getResources().getString(R.string.tip_for_voice_forward));

            // Sending only considers clips not dragged more than 200 px upward; a cancelled clip
            // is stopped and dropped without any tip.
            if (((touchStartY - touchCurrentY) <= 200)) {

                if ((audioRecorderInstance != null) && (audioRecorderInstance.getRecordTime() >= 0.5)) {
                    // Clips of 60 s or more are not marked ready here; the RECORD_AUDIO_TOO_LONG
                    // path sends those through doFinishRecordAudio.
                    if (audioRecorderInstance.getRecordTime() < 60) {
                        mAudioReday = true;
                        StatisticsUtil.addStatistics("0x700000a1");
                    }
                } else {
                    mSoundVolumeImg.setVisibility(View.INVISIBLE);
                    mSoundVolumeLayout.setBackgroundResource(R.drawable.im_sound_volume_short_tip_bk);
                    mSoundVolumeText.setText(getString(R.string.im_message_voice_tip3));
                    mSoundVolumeText.setTextColor(0xFF9C9C9C);
                    
                    if (mSoundVolumeDialog != null) {
                        mSoundVolumeDialog.show();
                    }
                    
                    // Timer thread that closes the short-clip tip after 700 ms and then cancels
                    // itself.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() { 
                        public void run() {
                            if (mSoundVolumeDialog != null && mSoundVolumeDialog.isShowing()) {
                                mSoundVolumeDialog.dismiss();
                            }
                            timer.cancel();
                        }
                    }, 700);
                }
            }
        }
        // Returning false lets the button run its own default touch handling as well.
        return false;
    }


    @Override
    protected void onStop() {
        try {
            if(mMessageAdapter != null) {
                mMessageAdapter.hideMenu();
            }
            if (AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        onTextChangedAction(s);
    }

    /**
     * Non-empty text shows the send button and hides add-photo; empty text does the opposite.
     * Exceptions are only printed.
     */
    private void onTextChangedAction(CharSequence s) {
        try {
            if (s.length() > 0) {
                onTextAdd();
            } else {
                onTextRemove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Rearranges the bar for typed text: the emoji button moves left of the send button, the edit
     * text stays left of the emoji button, and add-photo is hidden.
     */
    private void onTextAdd() {
        mSendBtn.setVisibility(View.VISIBLE);
        
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
        param.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
        
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mAddEmoBtn.getLayoutParams();
        param2.addRule(RelativeLayout.LEFT_OF, R.id.send_message_btn);
        
        mAddPhotoBtn.setVisibility(View.GONE);
        
    }
    
    /**
     * Restores the empty-text bar: the emoji button sits left of add-photo and the send button is
     * hidden.
     */
    private void onTextRemove() {
        mAddPhotoBtn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
        param.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
        
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mAddEmoBtn.getLayoutParams();
        param2.addRule(RelativeLayout.LEFT_OF, R.id.show_add_photo_btn);
        
        mSendBtn.setVisibility(View.GONE);
       
    }

    /**
     * Needs a non-empty adapter and isScrollDown false. The selection is posted so it runs after
     * the list has processed the adapter change that was just made.
     */
    private void scrollToBottomListItem() {
        if ((mPtrListView != null) && (mPtrListView != null) &&
                (mMessageAdapter != null) && (mMessageAdapter.getCount() > 0) &&
                !isScrollDown) {
            mPtrListView.post(new Runnable() {
                @Override
                public void run() {
                    mPtrListView.setSelection((mMessageAdapter.getCount() - 1));
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (mMessageAdapter != null && mMessageAdapter.isAudioPlaying()) {
                float range = event.values[0];
                boolean isAudioHeaderMode = IMSharedPreferences.getBooleanExtra(this, "message", "sp_audio_mode", false);

                if (!isAudioHeaderMode) {
                    if (range != 0) {
                        mAudioHanderMode.setVisibility(View.GONE);
                        setAudioMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        showAudioModePrompt(getText(R.string.im_audio_in_speeker), 1000);
                    } else {
                        mAudioHanderMode.setVisibility(View.VISIBLE);
                        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(false);
                        showAudioModePrompt(getText(R.string.im_audio_in_call), 1000);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the login manager reports a kick-out, a non-cancellable notice with one dismiss button is
     * shown, unless the screen is finishing. Returns true for a kick-out whether or not the dialog
     * could be shown.
     */
    private boolean checkKickOff() {
        boolean kickedOut = false;

        try {
            if (IMLoginManager.getInstance().isKickout()) {
                if (!isFinishing()) {
                    try {
                        MGDialog.DialogBuilder builder = new MGDialog.DialogBuilder(this);
                        builder.setContentText(getString(R.string.im_kick_off)).setPositiveButtonText(getString(R.string.im_confirm_str));
                        MGDialog dialog = builder.build();
                        dialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
                            @Override
                            public void onOKButtonClick(MGDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelButtonClick(MGDialog dialog) {
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                kickedOut = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return kickedOut;
    }

    /**
     * Messages for another session only refresh the unread count. For the open session the pending
     * messages are loaded into the list, read status is sent and the new-message hint may be
     * raised.
     */
    private void onReceiveUnreadMessage(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            try {
                if (DataModel.getInstance().getTargetUser() != null && DataModel.getInstance().getTargetUser().getSessionId().equals(sessionId)) {
                    int unreadSize = loadUnreadMessage(sessionId);
                    if ((getAdapter() != null) && (unreadSize > 0)) {
                        getAdapter().notifyDataSetChanged();
                    }
                    setMessageStatus(sessionId);
                    showNewMsgTip(unreadSize);
                }
                setTopLeftView();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets isNewMsgComming when the screen is visible and unread messages arrived. The scroll
     * listener consumes that flag and shows the new-message toast if the list is not at its end.
     */
    private void showNewMsgTip(int unreadSize) {
        try {
            if ((unreadSize != 0) && !isScrollDown) {
                if (mPtrListView != null) {
                    int curPos = (mPtrListView.getLastVisiblePosition() - 1) + (unreadSize - 1);
                    BaseMessage lastMessage = (BaseMessage) mMessageAdapter.getLastMessageItem();

                    if (isMessageShown && (((mMessageAdapter.getMessageCount() - curPos) > 0) || !isScrollDown)) {
                        isNewMsgComming = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the session's unread set out of DataModel, which empties it in every case. If the
     * list's last id is at least the first unread id, the set counts as already shown and 0 is
     * returned. Example: last 50 with first unread 48 returns 0; with first unread 51 the set is
     * appended and its size returned.
     */
    private int loadUnreadMessage(String sessionId) {
        int unreadMessageSize = 0;

        try {
            TreeSet<BaseMessage> unReadList = DataModel.getInstance().getUnReadMessage(sessionId);
            DataModel.getInstance().removeUnReadMessage(sessionId);

            if (unReadList != null && unReadList.size() != 0) {
                if (mMessageAdapter != null) {
                    BaseMessage lastMessageInfo = (BaseMessage) mMessageAdapter.getLastMessageItem();
                    if ((lastMessageInfo != null) && (lastMessageInfo.getMsgId() >= unReadList.first().getMsgId())) {
                        return unreadMessageSize;
                    }
                    mMessageAdapter.addItem(false, unReadList);
                }

                unreadMessageSize = unReadList.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return unreadMessageSize;
    }

    /**
     * Failed messages of a session are queued for resending only once, while the resender does not
     * yet hold that session.
     */
    private void loadUnsendMessage(String sessionId) {
        try {
            if (!TextUtils.isEmpty(sessionId) && !ResendHelper.getInstance().isResenderContainsMessage(sessionId)) {
                TreeSet<BaseMessage> unsendList = MessageHelper.getInstance().getSendFailedMessages(sessionId);
                ResendHelper.getInstance().addSendMessage(unsendList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the service-user answer for a shop. A missing packet, response or user is only
     * reported when no target exists yet. An answer for another shop than the target's is dropped.
     * With no target the user becomes the target and history is loaded. Otherwise the stored
     * fields of the old target are carried over before it is replaced and the list is
     * repositioned.
     */
    private void onGetCustomServiceUserByShopID(Object obj, Context context) {
        try {
            Packet packet = (Packet) obj;
            if (packet == null) {
                if (DataModel.getInstance().getTargetUser() == null) {
                    mUiHandler.sendEmptyMessage(HandlerConstant.REQUEST_CUSTOM_SERVICE_FAILED);
                }
            } else {
                CustomServicePacket.CustomServiceResponse resp = (CustomServicePacket.CustomServiceResponse) packet.getResponse();
                if (resp == null) {
                    if (DataModel.getInstance().getTargetUser() == null) {
                        Message msg = mUiHandler.obtainMessage();
                        msg.obj = context.getString(R.string.im_unavailable_server);
                        msg.what = HandlerConstant.FINISH_CUR_CHAT_ACT_WITH_TIP;
                        mUiHandler.sendMessage(msg);
                    }
                } else {
                    BaseUser user = resp.getBaseUser();
                    if (user == null) {
                        if (DataModel.getInstance().getTargetUser() == null) {
                            Message msg = mUiHandler.obtainMessage();
                            msg.obj = context.getString(R.string.im_unavailable_server);
                            msg.what = HandlerConstant.FINISH_CUR_CHAT_ACT_WITH_TIP;
                            mUiHandler.sendMessage(msg);
                        }
                    } else {
                        String targetShopId = DataModel.getInstance().getTargetShopId();
                        // Drops stale answers. Example: target shop "A" with an answer for shop
                        // "B", or an answer without a shop id, returns without any change.
                        if (!TextUtils.isEmpty(targetShopId) && (TextUtils.isEmpty(resp.getShop_id()) || !targetShopId.equals(resp.getShop_id()))) {
                            return;
                        }

                        boolean requestForContactUser = false;

                        if (DataModel.getInstance().getTargetUser() != null) {
                            requestForContactUser = true;
                        }

                        if (!requestForContactUser) {
                            MessageHelper.getInstance().blockUserCheck(mUiHandler);
                            user.setShopId(DataModel.getInstance().getTargetShopId());
                            DatabaseHelper.getInstance().insertContact(user);
                            DataModel.getInstance().setTargetUser(user);
                            mTargetUser = user;
                            DataModel.getInstance().putTargetUserMap(user);
                            setTitleByUser(user);
                            MessageHelper.getInstance().requestDownHistoryMessage(true, false);
                        } else {
                            // Keeps the shop name, message dates and forbidden and top flags from
                            // the old target, which the new user object does not carry, and saves
                            // the merged user again.
                            user.setShopName(DataModel.getInstance().getTargetUser().getShopName());
                            user.setShopId(DataModel.getInstance().getTargetShopId());
                            DatabaseHelper.getInstance().insertContact(user);

                            BaseUser oldUser = DataModel.getInstance().getTargetUser();
                            user.setMessageDate(oldUser.getMessageDate());
                            user.setMessageTempDate(oldUser.getMessageTempDate());
                            user.setIsForbiddenUser(oldUser.getIsForbiddenUser());
                            user.setIsTopUser(oldUser.isTopUser());
                            DatabaseHelper.getInstance().insertContact(user);
                            DataModel.getInstance().setTargetUser(user);
                            mTargetUser = user;
                            DataModel.getInstance().putTargetUserMap(user);
                            mUiHandler.sendEmptyMessage(HandlerConstant.HANDLER_MESSAGE_SHOW_NEED_REFRESH);
                        }
                        // Asks again for the shop's user ids now that the target may have changed.
                        requestGroupOrShop();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private MessageAdapter getAdapter() {
        return this.mMessageAdapter;
    }


    @Override
    public void onBackspace() {
        messageEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL));

    }

    @Override
    public void onEmojiSelected(String key) {
        try {
            CharSequence emoji = EmojiParser.getInstance(this)
                    .emoCharsequence(messageEdt.getText().append(key));
            messageEdt.setText(emoji);
            messageEdt.setSelection(messageEdt.getText().length());
        } catch (Exception e) {
            Logger.e(TAG, "onEmojiSelected failed:" + e);
        }
    }

    @Override
    public void onGifSelected(EmojiItem item) {
        sendEmotionGifMessage(item);
    }

    /**
     * Sent as a type 5 text message whose body is the group and tag JSON, shown with display type
     * 14. Without a target only a connecting toast appears.
     */
    private void sendEmotionGifMessage(EmojiItem emojiItem) {
        BaseUser user = DataModel.getInstance().getTargetUser();
        if (user == null) {
            PinkToast.makeText(this, getResources().getString(R.string.link_is_connecting), Toast.LENGTH_LONG).show();
        } else {
            String json = String.format(GIF_IMAGE_JSON_CONTENT, emojiItem.groupId, emojiItem.connName);

            int msgType = 5;
            String targetId = user.getUserId();
            BaseMessage msg = MessageHelper.getInstance().obtainTextMessage(targetId, json, msgType);
            if (msg != null) {
                msg.setDisplayType(14);
                MessageHelper.getInstance().sendTextMessage(this, msg, true);
            }
            scrollToBottomListItem();
        }
    }

    @Override
    public void onImageSelected(EmojiItem emojiItem) {
        if (DataModel.getInstance().getLoginUser() != null && !TextUtils.isEmpty(DataModel.getInstance().getLoginUser().getUserId())) {
            StatisticsUtil.addEmotionImageClick(DataModel.getInstance().getLoginUser().getUserId(), emojiItem.groupId);
            sendEmotionImageMessage(emojiItem);
        }
    }

    /**
     * Same as sendEmotionGifMessage but with display type 15.
     */
    private void sendEmotionImageMessage(EmojiItem emojiItem) {
        BaseUser user = DataModel.getInstance().getTargetUser();
        if (user == null) {
            PinkToast.makeText(this, getResources().getString(R.string.link_is_connecting), Toast.LENGTH_LONG).show();
        } else {
            String json = String.format(GIF_IMAGE_JSON_CONTENT, emojiItem.groupId, emojiItem.connName);

            int msgType = 5;
            String targetId = user.getUserId();
            BaseMessage msg = MessageHelper.getInstance().obtainTextMessage(targetId, json, msgType);
            if (msg != null) {
                msg.setDisplayType(15);
                MessageHelper.getInstance().sendTextMessage(this, msg, true);
            }
            scrollToBottomListItem();
        }
    }


    /**
     * On an input-method change it saves the new method's id and loads its saved keyboard height.
     * A different height hides both panels and resizes their layout params in place, which takes
     * effect on the next layout. The closing block runs for every broadcast received and leaves
     * both panels hidden, the panel flags cleared and the window in resize mode.
     */
    private class switchInputMethodReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.INPUT_METHOD_CHANGED")) {
                currentInputMethod = Settings.Secure.getString(getContentResolver(), "default_input_method");
                IMSharedPreferences.saveStringExtra(MessageActivity.this, keyboardSpName, DefaultInputMethod, currentInputMethod);
                int currentKeyboardHeight = IMSharedPreferences.getIntegerExtra(MessageActivity.this, keyboardSpName, currentInputMethod);
                //if keyboard height is different, reset current
                if (keyboardHeight != currentKeyboardHeight) {
                    keyboardHeight = currentKeyboardHeight;
                    //hide emo/add-others panel
                    addOthersPanelView.setVisibility(View.GONE);
                    mEmoGridView.setVisibility(View.GONE);
                    messageEdt.requestFocus();

                    // A saved height of 0 means this method has not been measured yet, so the
                    // panels keep their current height.
                    if (keyboardHeight != 0 && addOthersPanelView.getLayoutParams().height != keyboardHeight) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                        params.height = keyboardHeight;
                    }
                    if (keyboardHeight != 0 && mEmoGridView.getLayoutParams().height != keyboardHeight) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEmoGridView.getLayoutParams();
                        params.height = keyboardHeight;
                    }
                } else {
                    if (addOthersPanelView.getVisibility() == View.GONE
                            && mEmoGridView.getVisibility() == View.GONE) {
                        addOthersPanelView.setVisibility(View.VISIBLE);
                    }
                    messageEdt.requestFocus();
                }

            }
			addOthersPanelView.setVisibility(View.GONE);
			mEmoGridView.setVisibility(View.GONE);
			isShowEmoView = false;
			isShowPannelView = false;
			getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);
        }

    }
    
    /**
     * The first call stores the baseline bottom. Later calls that see a higher bottom edge
     * (smaller value) take the difference as the keyboard height. Example: baseline 1800 and
     * bottom 1100 give 700 px. Params are changed in place and apply on the next layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        	Rect rect = new Rect();
        	mResizeLayout.getGlobalVisibleRect(rect);
        	if (rootBottom == Integer.MIN_VALUE) {
        		rootBottom = rect.bottom;
        	} else {
        		if (rect.bottom < rootBottom) {
            		//记录键盘高度
            		keyboardHeight = rootBottom - rect.bottom;
            		// Saved under the current input method's id, so each keyboard keeps its own
            		// height.
            		IMSharedPreferences.saveIntegerExtra(MessageActivity.this, keyboardSpName, currentInputMethod, keyboardHeight);
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                    params.height = keyboardHeight;
                    LinearLayout.LayoutParams paramEmoLayout = (LinearLayout.LayoutParams) mEmoGridView.getLayoutParams();
                    paramEmoLayout.height = keyboardHeight;
            	}
			}
        }
    };

    /**
     * Starts in resize mode, listens for input-method changes and loads the saved height for the
     * current method, which initView then applies to the panels. Exceptions are only printed.
     */
    private void initSoftInputMethod() {
        try {
            getWindow().setSoftInputMode(SOFT_KEYBOARD_MODE_NO_PANET);
            inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            receiver = new switchInputMethodReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
            registerReceiver(receiver, filter);

            currentInputMethod = Settings.Secure.getString(
                    getContentResolver(), "default_input_method");
            keyboardHeight = IMSharedPreferences.getIntegerExtra(this, keyboardSpName, currentInputMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Asks the server for the user ids of the given shops and queues the request through
	 * TaskManager. On success the first id becomes mShopUserId, fills the target's user id when it
	 * is empty, and starts a profile-introduction request. Any non-null response then posts
	 * SET_TOP_RIGHT_TEXT. Timeouts and failures are ignored.
	 */
	private void requestShopUserId(List<String> shopIds) {
		try {
			Object[] objects = new Object[] { shopIds };
			Packet packet = PacketDistinguisher.make(3,
					33,
					objects, false);

			ActionCallback<Packet> callback = new ActionCallback<Packet>() {

				@Override
				public void onSuccess(Packet t) {
					if (t != null) {
						RequestShopUserPacket.ShopUserResponse response = (RequestShopUserPacket.ShopUserResponse) t
								.getResponse();

						if (response != null) {
							List<RequestShopUserPacket.ShopUser> shopUserList = response
									.getShopUserList();

							List<String> userIdList = getShopUserIdList(shopUserList);
							if (userIdList != null && userIdList.size() > 0) {
									mShopUserId = userIdList.get(0);
									BaseUser user = DataModel.getInstance().getTargetUser();
									if (user != null && TextUtils.isEmpty(user.getUserId())) {
										user.setUserId(mShopUserId);
										DataModel.getInstance().addUser(user);
									}
									ContactHelper.getInstance().reqUserIntroduce(userIdList.get(0));
							}

							MessageActivity.getUiHandler().sendEmptyMessage(HandlerConstant.SET_TOP_RIGHT_TEXT);
						}
					}
				}

				@Override
				public void onTimeout(Packet t) {
				}

				@Override
				public void onFaild(Packet t) {
				}
			};

			PushActionToQueueTask sendMessageTask = new PushActionToQueueTask(
					packet, callback);
			TaskManager.getInstance().trigger(sendMessageTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty input; the caller checks for both.
	 */
	private List<String> getShopUserIdList(List<RequestShopUserPacket.ShopUser> shopUserList) {
		List<String> list = null;
		if (shopUserList != null && shopUserList.size() > 0) {
			list = new ArrayList<String>();
			for (RequestShopUserPacket.ShopUser entity : shopUserList) {
				list.add(entity.userId);
			}
		}
		return list;
	}

	private void hideInputmethod(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unpacks the event into the local id, server id, state and server creation time and passes
	 * them to the adapter.
	 */
	private void updateMessageState(UpdateMessageStateEvent event) {
		int localMsgId = event.getLocalMsgId();
		int serverMsgId = event.getServerMsgId();
		int state = event.getState();
		int serverCreateTime = event.getServerCreateTime();
		updateMessageState(localMsgId, serverMsgId, state, serverCreateTime);
	}
	
	/**
	 * With scrollCount 1, older history is inserted and the list is positioned near the old top.
	 * Example: other count 4 puts row 20 twice the top view height plus 11 px from the top.
	 * Otherwise the set is appended only when the list is empty or its first id is above the last
	 * shown id: last 30 and first 31 is appended, first 25 is dropped.
	 */
	private void addList(boolean fromStart, int scrollCount, TreeSet<BaseMessage> list) {
		if (getAdapter() != null && list != null && list.size() > 0) {
			if (scrollCount == 1) {
				getAdapter().addItemWithoutRefresh(fromStart, list);
				getAdapter().notifyDataSetChanged();
				int frontPos = mMessageAdapter.getOtherMessageCount() + 15;
				mPtrListView.setSelectionFromTop(frontPos + 1, mPullDownView.getTopViewHeight() * 2 + 11);
			} else {
				Object lastObject = getAdapter().getLastMessageItem();
	            if (getAdapter().getMessageCount() == 0
	                        || (lastObject != null && lastObject instanceof BaseMessage
	                        && (((BaseMessage) lastObject).getMsgId() < list.first().getMsgId()))) {
	            	getAdapter().addItemWithoutRefresh(fromStart, list);
	            	// The scroll is posted, so it runs after the notifyDataSetChanged below and
	            	// lands on the new last row.
	            	scrollToBottomListItem();
	            	getAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void recvHistoryDataState(boolean loadMoreData) {
		mPullDownView.setIsAllowLoadMoreData(loadMoreData);
		mPullDownView.setIsAllowLoadData(loadMoreData);
	}

	@Override
	public Activity getCurActivity() {
		return this;
	}

	public Handler getMessageActivityUiHandler() {
		return mUiHandler;
	}


    /**
     * A pull at the top asks for one more page of history before the first visible message, or
     * from -1 when the list is empty. The other-message count is reset first, because
     * updateListViewData and addList use it to compute positions.
     */
    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {
            @Override
            public void onListViewRefreshData() {
                mMessageAdapter.setOtherMessageCount(0);
                BaseMessage messageInfo = mMessageAdapter.getVisibleFirstMessageItem();
                int firstMsgId = messageInfo != null ? messageInfo.getMsgId() : -1;
                String sessionId = MessageHelper.getInstance().getCurSessionId();
                MessageHelper.getInstance().requestHistoryMessage(1, firstMsgId, false, true, sessionId);
            }
    };

    /**
     * The pull-down view asks this before starting a pull. It answers true when the child looked
     * up with the first visible position exists and its top edge is at 0.
     */
    private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

        @Override
        public boolean getIsListViewToTop() {
            View topChildView = mPtrListView.getChildAt(mPtrListView.getFirstVisiblePosition());
            return (topChildView != null && topChildView.getTop() == 0);
        }
    };

    /**
     * Local data closes the refresh animation after 500 ms; data from the server closes it at
     * once. Both go through HANDLER_LISTVIEW_REFRESH_COMPLETED.
     */
    @Override
    public void closeListViewRefreshAnim(boolean isNativeData) {
        if (mUiHandler != null) {
            if(isNativeData) {
                mUiHandler.sendEmptyMessageDelayed(HandlerConstant.HANDLER_LISTVIEW_REFRESH_COMPLETED, 500);
            }else {
                mUiHandler.sendEmptyMessage(HandlerConstant.HANDLER_LISTVIEW_REFRESH_COMPLETED);
            }
        }

    }

    /**
     * An idle list whose looked-up top child sits at 0 starts the pull-down view's top scroll.
     * During scrolling, reaching the last item clears the new-message flag. Scrolling elsewhere
     * while the flag is set shows the toast once and clears the flag.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == SCROLL_STATE_IDLE) {
                int firstVisibleItemPos = mPtrListView.getFirstVisiblePosition();
                View topView = mPtrListView.getChildAt(firstVisibleItemPos);

                if (topView != null && topView.getTop() == 0) {
                    mPullDownView.startTopScroll();
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                isNewMsgComming = false;
            } else {
                if (isNewMsgComming) {
                    NewMessageToast.getInstance(MessageActivity.this).show();
                    isNewMsgComming = false;
                }
            }

        }
    };

    /**
     * Any press or release on the list collapses keyboard and panels once per opening. Returning
     * false lets the list scroll and handle item touches as usual.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
        	switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN :
				if(!isPannelDown) {
					pannelDown();
				}
				break;
			case MotionEvent.ACTION_UP :
				if (!isPannelDown) {
					pannelDown();
				}
				break;
			default:
				break;
			}
            return false;
        }
    };
}
