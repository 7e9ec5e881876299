/*
 * Backs the chat list view with one mixed list that holds messages, time titles, forbidden-user
 * tip messages and a history divider string, and turns each entry into a row. Callers feed it
 * through addItem, addItemWithoutRefresh and the update methods. Each batch add re-registers image
 * messages with MessageHelper, then inserts a tip after each message in load state 4, then inserts
 * time titles where DateUtil finds the gap large enough, in that order. getView picks a row type
 * from the sender, the target and the display type, reuses or inflates a row through
 * MessageViewAndHolder, and then binds the shared parts before the type-specific parts. Taps and
 * long presses open previews, links, audio playback or the operate popup, while playingPath and
 * audioPathAnimMap carry the audio state that stopVoicePlayAnim resets.
 */
package com.brivazo.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.brivazo.im.R;
import com.brivazo.im.audio.biz.AudioPlayerHandler;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.conn.IMTokenManager;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.entity.TimeTileMessage;
import com.brivazo.im.libs.emoji.GifImageView;
import com.brivazo.im.libs.emoji.utils.EmojiParser;
import com.brivazo.im.libs.zan.ZanAnimationHelper;
import com.brivazo.im.log.Logger;
import com.brivazo.im.sp.IMSharedPreferences;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.UploadImageTask;
import com.brivazo.im.ui.activity.MessageActivity;
import com.brivazo.im.ui.activity.PreviewMessageImagesActivity;
import com.brivazo.im.ui.activity.PreviewTextActivity;
import com.brivazo.im.ui.tools.AsyncBubbleBitmapLoader;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.DateUtil;
import com.brivazo.im.utils.FileUtil;
import com.brivazo.im.utils.LinkUtil;
import com.brivazo.im.utils.StatisticsUtil;
import com.brivazo.im.utils.StringUtil;
import com.brivazo.im.widget.IMBaseImageView;
import com.brivazo.im.widget.MessageOperatePopup;
import com.bellano.view.PinkToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = "MessageAdapter";

    /**
     * Items in mMessageList that are equal to this string are drawn as the fixed history divider
     * row and carry no data.
     */
    private static final String HISTORY_DIVIDER_TAG = "history_divider_tag";

    private Activity mActivity = null;
    private LayoutInflater mInflater = null;

    /**
     * Holds the rows in display order: message objects, TimeTileMessage titles, tip messages with
     * display type 17, and the divider string. Every index here is a ListView position, so
     * inserting a title or a tip shifts the positions of all later rows.
     */
    private List<Object> mMessageList = new ArrayList<Object>();

    /**
     * Maps an audio file path to the animation of the row that started playing it, so
     * stopVoicePlayAnim can stop that exact animation later. playingPath holds the path now
     * playing; handleAudioMessage compares against it when rebinding rows, and null or an empty
     * string means nothing plays.
     */
    private volatile HashMap<String, AnimationDrawable> audioPathAnimMap
            = new HashMap<String, AnimationDrawable>();
    private String playingPath = null;

    /**
     * Created lazily by showMenu on first use and then reused for every message; only its item
     * listener is replaced.
     */
    private MessageOperatePopup mOperatePopup = null;

    /**
     * Main-thread handler. Image load results and the start of the audio animation are posted here
     * because both touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Monitor held by the posted image-load update while it changes a holder's progress bar,
     * bitmap and listeners.
     */
    private byte[] lock = new byte[0];

    /**
     * Row view types, not the display types (7, 8, 9, 14, 15, 17) that BaseMessage carries. The
     * values 0 to 16 must stay below VIEW_TYPE_COUNT, because ListView requires every
     * getItemViewType result to lie in 0..getViewTypeCount()-1.
     */
    private static final int MESSAGE_TYPE_INVALID = 0;
    private static final int MESSAGE_TYPE_MINE_TETX = 1;
    private static final int MESSAGE_TYPE_MINE_IMAGE = 2;
    private static final int MESSAGE_TYPE_MINE_AUDIO = 3;
    private static final int MESSAGE_TYPE_OTHER_TEXT = 4;
    private static final int MESSAGE_TYPE_OTHER_IMAGE = 5;
    private static final int MESSAGE_TYPE_OTHER_AUDIO = 6;
    private static final int MESSAGE_TYPE_MINE_GOODS_DETAL = 7;
    private static final int MESSAGE_TYPE_TIME_TITLE = 8;
    private static final int MESSAGE_TYPE_HISTORY_DIVIDER = 9;
    private static final int MESSAGE_TYPE_MINE_EMOTION_GIF = 10;
    private static final int MESSAGE_TYPE_OTHER_EMOTION_GIF = 11;
    private static final int MESSAGE_TYPE_MINE_EMOTION_IMAGE = 12;
    private static final int MESSAGE_TYPE_OTHER_EMOTION_IMAGE = 13;
    private static final int MESSAGE_TYPE_MINE_UNSUPPORT = 14;
    private static final int MESSAGE_TYPE_OTHER_UNSUPPORT = 15;
    private static final int MESSAGE_TYPE_FORBID_USER_TIPS = 16;

    /**
     * One more than the largest row type, 16. Raise it whenever a new row type constant is added.
     */
    private static final int VIEW_TYPE_COUNT = 17;

    private boolean findViewType = true;

    /**
     * Incremented once for each time title that addTimeLineCore inserts. Callers read and reset it
     * through the getter and setter.
     */
    private int otherMessageCount = 0;

    protected ZanAnimationHelper mZanAnimationHelper;

    /**
     * Without an Activity, neither the inflater nor the ZanAnimationHelper is set, and rows are
     * only inflated when mInflater is set.
     */
    public MessageAdapter(Activity cxt) {
        this.mActivity = cxt;
        if (mActivity != null) {
            mInflater = mActivity.getLayoutInflater();
            // The helper is given one dip converted to pixels for the current screen.
            mZanAnimationHelper = new ZanAnimationHelper(mActivity, ScreenTools.instance(mActivity).dip2px(1));
        }
    }

    public ZanAnimationHelper getZanAnimationHelper() {
        return mZanAnimationHelper;
    }

    /**
     * Counts the items that are not time titles.
     *
     * @return return the count of messages
     */
    public int getMessageCount() {
        // Apart from null entries, only time titles are left out, so tip messages and the divider
        // string are counted too. Any exception while iterating yields 0. Example: [title, A, B,
        // tip] gives 3.
        int count = 0;
        try {
            if (mMessageList != null && mMessageList.size() != 0) {
                for (Object obj : mMessageList) {
                    if (obj != null && !(obj instanceof TimeTileMessage)) {
                        count++;
                    } else {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            count = 0;
        }

        return count;
    }

    /**
     * Looks for the first message, starting at the second item, whose load state is 2.
     *
     * @return return the first matching message item.
     */
    public BaseMessage getVisibleFirstMessageItem() {
        // Starts at index 1, so the entry at position 0 is never returned even when it matches.
        // Non-message entries such as the divider string are stepped over. Returns null when no
        // message has load state 2.
        int i = 1;
        while (i <= mMessageList.size() - 1) {
            if (mMessageList.get(i) instanceof BaseMessage) {
                BaseMessage msgInfo = (BaseMessage) mMessageList.get(i);
                if (msgInfo.getMsgLoadState() == 2) {
                    return msgInfo;
                }
                i++;
            } else {
                i++;
            }
        }
        return null;
    }

    /**
     * @return return the last message item.
     */
    public Object getLastMessageItem() {
        // Walks back from the end and returns the newest entry that is a BaseMessage, passing over
        // the divider string. Returns null on an empty list.
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            if (mMessageList.get(i) instanceof BaseMessage) {
                return mMessageList.get(i);
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * clean the item
     */
    public void clearItem() {
        try {
            // Drops every row, including titles and tips; otherMessageCount is left as it was.
            mMessageList.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete an item.
     *
     * @param msgId MsgId
     */
    public void deleteItem(int msgId, String session) {
        // Both the message id and the session id must match. Only the first match is removed, and
        // the view is refreshed once.
        try {
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i) instanceof BaseMessage) {
                    BaseMessage msgInfo = (BaseMessage) mMessageList.get(i);
                    if (msgInfo.getMsgId() == msgId && msgInfo.getSessionId().equals(session)) {
                        mMessageList.remove(i);
                        notifyDataSetChanged();
                        return;
                    } else {
                        continue;
                    }
                } else {
                    // do nothing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a batch of messages at the start or the end of the list and refreshes the view.
     */
    public void addItem(boolean bHis, TreeSet<BaseMessage> list) {
        // bHis true prepends the batch at index 0 as older history; false appends it. The batch
        // keeps the TreeSet's sorted order. Tips are inserted before titles, and addTimeLine then
        // finds the batch through the indices of list.first() and list.last(). A null or empty
        // batch changes nothing.
        try {
            if (list != null && list.size() != 0) {
                mMessageList.addAll(bHis ? 0 : mMessageList.size(), list);
                // Walks the whole list, not only the new batch, and registers every image message
                // with MessageHelper.
                addImageToImgList();
                addForbiddenErrorMessage();
                addTimeLine(list);

                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImageToImgList() {
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            Object obj = mMessageList.get(i);
            if (obj instanceof ImageMessage) {
                // Add image messages to the messageHelper ImgList
                MessageHelper.getInstance().addToImageMessageList((ImageMessage) obj);
            } else {
                // do nothing
            }
        }
    }

    /**
     * Adds a batch of messages at the start or the end of the list without refreshing the view.
     */
    public void addItemWithoutRefresh(boolean bHis, TreeSet<BaseMessage> list) {
        // Runs the same steps as addItem(boolean, TreeSet) but without notifyDataSetChanged, so
        // the caller must refresh the list after the change.
        try {
            if (list != null && list.size() != 0) {
                mMessageList.addAll(bHis ? 0 : mMessageList.size(), list);
                addImageToImgList();
                addForbiddenErrorMessage();
                addTimeLine(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add a message.
     */
    public void addItem(BaseMessage info) {
        try {
            // An entry equal to info, or any entry with the same message id, makes this a no-op.
            // The new message is appended at the end, so addSingleTimeLine can treat the last
            // index as its position.
            if (info != null && !mMessageList.contains(info)) {
                /* filter the items with the same message id */
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (info.getMsgId() == ((BaseMessage) mMessageList.get(i)).getMsgId()) {
                        return;
                    }
                }

                mMessageList.add(info);

                if (info instanceof ImageMessage) {
                    // Add image messages to the messageHelper ImgList
                    MessageHelper.getInstance().addToImageMessageList((ImageMessage) info);
                } else {
                    // do nothing
                }

                // Must follow the add, because addSingleTimeLine reads the new size and inserts
                // the title just before the last entry.
                addSingleTimeLine(info);

                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * update the message state.
     *
     * @param messageInfo messageInfo, msgLoadState msgState
     */
    public void updateMessageState(BaseMessage messageInfo, int msgLoadState) {
        // Negative ids are ignored. The passed object is written to the database first. The list
        // entry with the same id, which can be a different object, then gets the state and, for
        // picture messages (display type 9), the save path; only the first match is changed.
        // addForbiddenErrorMessage runs afterwards, so a state of 4 gains its tip row before the
        // refresh.
        try {
            if (messageInfo == null || messageInfo == null || messageInfo.getMsgId() < 0) {
                return;
            }

            messageInfo.setMsgLoadState(msgLoadState);
            DatabaseHelper.getInstance().updateMessageInfo(messageInfo);

            for (Object obj : mMessageList) {
                if (obj instanceof BaseMessage) {
                    BaseMessage message = (BaseMessage) obj;
                    if (message.getMsgId() == messageInfo.getMsgId()) {
                        message.setMsgLoadState(msgLoadState);
                        if (message.getDisplayType() == 9) {
                            // picture message: keep the save path in sync
                            message.setSavePath(messageInfo.getSavePath());
                        }

                        break;
                    }
                } else {
                    // do nothing
                }
            }

            addForbiddenErrorMessage();

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the new sent message to the successfully message.
     *
     * @param localMsgId msgId
     * @param serverMsgId  serverMsgId
     * @param serverCreateTime serverCreateTime
     */
    public void updateItemState(int localMsgId, int serverMsgId, int msgLoadState, int serverCreateTime) {
        // Used when a locally sent message is confirmed. The entry found by its local id receives
        // the new state, the server id and the server creation time in seconds, which later become
        // a Date after multiplying by 1000. From then on, lookups must use serverMsgId. Negative
        // local ids are ignored, only the first match changes, and nothing is written to the
        // database here.
        if (localMsgId < 0) {
            return;
        }

        try {
            for (Object obj : mMessageList) {
                if (obj instanceof BaseMessage) {
                    BaseMessage message = (BaseMessage) obj;
                    if (message.getMsgId() == localMsgId) {
                        message.setMsgLoadState(msgLoadState);
                        message.setMsgId(serverMsgId);
                        message.setCreated(serverCreateTime);

                        notifyDataSetChanged();
                        return;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the save path of a message.
     *
     * @param msgId msgId
     * @param path  path
     */
    public void updateItemSavePath(int msgId, String path) {
        // Sets the path on the first entry with this id, persists that entry and refreshes the
        // view. With no match, nothing changes.
        try {
            for (Object obj : mMessageList) {
                if (obj instanceof BaseMessage) {
                    BaseMessage message = (BaseMessage) obj;
                    if (message.getMsgId() == msgId) {
                        message.setSavePath(path);
                        DatabaseHelper.getInstance().updateMessageInfo(message);
                        notifyDataSetChanged();
                        return;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range give null instead of throwing.
        return (position < getCount() && position >= 0) ? mMessageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size, and any exception while classifying, give
        // MESSAGE_TYPE_INVALID, which getView leaves unbound.
        int nType = MESSAGE_TYPE_INVALID;
        try {
            if (position < mMessageList.size()) {
                nType = findViewType(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nType;
    }

    /**
     * Classification order is: prompt rows (time title, divider, forbidden tip) first, then known
     * message types by side and display type, then the unsupported fallback by side. Example: a
     * message from the login user with display type 14 gets MESSAGE_TYPE_MINE_EMOTION_GIF in the
     * second step; with display type 20 it falls through to MESSAGE_TYPE_MINE_UNSUPPORT.
     */
    private int findViewType(int position) {
        Object obj = mMessageList.get(position);
        int nType = getPromptItemViewType(obj);
        if (nType == MESSAGE_TYPE_INVALID) {
            nType = getBaseItemViewType(obj);
            if (nType == MESSAGE_TYPE_INVALID) {
                nType = getBizItemViewType(obj);
            }
        }

        return nType;
    }

    /**
     * Reached only for display types other than 7, 8, 9, 14 and 15. A sender equal to the login
     * user means mine and a target equal to it means other; a message that involves neither gives
     * MESSAGE_TYPE_INVALID.
     */
    private int getBizItemViewType(Object obj) {
        BaseMessage info = (BaseMessage) obj;
        if (info != null) {
            if (info.getMsgFromUserId().equals(
                    DataModel.getInstance().getLoginUser().getUserId())) {
                return MESSAGE_TYPE_MINE_UNSUPPORT;
            } else if (info.getTargetId().equals(
                    DataModel.getInstance().getLoginUser().getUserId())) {
                return MESSAGE_TYPE_OTHER_UNSUPPORT;
            } else {
                return MESSAGE_TYPE_INVALID;
            }
        } else {
            return MESSAGE_TYPE_INVALID;
        }
    }

    // display types: 7 text, 8 audio, 9 picture, 14 emotion gif, 15 emotion image
    private int getBaseItemViewType(Object obj) {
        // A sender equal to the login user's id selects the MINE types; otherwise a target equal
        // to it selects the OTHER types. Any other display type, or no matching side, returns
        // MESSAGE_TYPE_INVALID so that findViewType tries the next step.
        BaseMessage info = (BaseMessage) obj;
        if (info != null) {
            if (info.getMsgFromUserId().equals(DataModel.getInstance()
                    .getLoginUser().getUserId())) {
                if (info.getDisplayType() == 7) {
                    return MESSAGE_TYPE_MINE_TETX;
                } else if (info.getDisplayType() == 9) {
                    return MESSAGE_TYPE_MINE_IMAGE;
                } else if (info.getDisplayType() == 8) {
                    return MESSAGE_TYPE_MINE_AUDIO;
                } else if (info.getDisplayType() == 14) {
                    return MESSAGE_TYPE_MINE_EMOTION_GIF;
                } else if (info.getDisplayType() == 15) {
                    return MESSAGE_TYPE_MINE_EMOTION_IMAGE;
                } else {
                    return MESSAGE_TYPE_INVALID;
                }
            } else if (info.getTargetId().equals(DataModel.getInstance()
                    .getLoginUser().getUserId())) {
                if (info.getDisplayType() == 7) {
                    return MESSAGE_TYPE_OTHER_TEXT;
                } else if (info.getDisplayType() == 9) {
                    return MESSAGE_TYPE_OTHER_IMAGE;
                } else if (info.getDisplayType() == 8) {
                    return MESSAGE_TYPE_OTHER_AUDIO;
                } else if (info.getDisplayType() == 14) {
                    return MESSAGE_TYPE_OTHER_EMOTION_GIF;
                } else if (info.getDisplayType() == 15) {
                    return MESSAGE_TYPE_OTHER_EMOTION_IMAGE;
                } else {
                    return MESSAGE_TYPE_INVALID;
                }
            }

            return MESSAGE_TYPE_INVALID;
        } else {
            return MESSAGE_TYPE_INVALID;
        }
    }

    private int getPromptItemViewType(Object obj) {
        // Time titles are recognised by class and the divider by string equality; a message with
        // display type 17 is a forbidden-user tip. Any other string gives MESSAGE_TYPE_INVALID.
        BaseMessage info = (BaseMessage) obj;
        if (obj instanceof TimeTileMessage) {
            return MESSAGE_TYPE_TIME_TITLE;
        } else if (obj instanceof String) {
            if (obj.equals(HISTORY_DIVIDER_TAG)) {
                return MESSAGE_TYPE_HISTORY_DIVIDER;
            }
        } else if (info.getDisplayType() == 17) {
            // forbidden user tips
            return MESSAGE_TYPE_FORBID_USER_TIPS;
        }

        return MESSAGE_TYPE_INVALID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Binding runs in three stages. MessageViewAndHolder supplies a row and holder that
            // match nType, dealWithSpecial fills rows that have no message holder, and every other
            // row gets the common parts and then its type-specific parts. An exception anywhere is
            // printed, and the current convertView is returned.
            int nType = getItemViewType(position);

            MessageHolderBase holder = null;

            MessageViewAndHolder viewAndHolder = new MessageViewAndHolder(convertView, parent, nType, holder)
                    .invoke(nType);
            convertView = viewAndHolder.getConvertView();
            holder = viewAndHolder.getHolder();

            if (!dealWithSpecial(position, convertView, nType)) {
                BaseMessage info = (BaseMessage) mMessageList.get(position);

                // general operation
                dealWithCommon(parent, nType, holder, info);

                // message type based operation
                dealWithMessageType(parent, nType, holder, info);
            } else {
                // do nothing.
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Returns true when the row is finished here, so getView skips the message binding. Divider
     * and invalid rows need no data. Time titles show DateUtil's relative description of their
     * time, with the divider line shown only at position 0. Tip rows show the tip text. A failure
     * in either filling branch returns false.
     */
    private boolean dealWithSpecial(int position, View convertView, int nType) {
        boolean bSpecialType = false;
        if (nType == MESSAGE_TYPE_HISTORY_DIVIDER || nType == MESSAGE_TYPE_INVALID) {
            // do nothing
            // MESSAGE_TYPE_HISTORY_DIVIDER: fixed layout, not need any data.
            // MESSAGE_TYPE_INVALID: UI error, never happened type
            bSpecialType = true;
        } else if (nType == MESSAGE_TYPE_TIME_TITLE) {
            try {
                // MessageViewAndHolder always inflates a fresh title row, so the tag here is this
                // holder type.
                if (convertView.getTag() instanceof TimeTitleMessageHodler) {
                    TimeTileMessage timeSection = (TimeTileMessage) mMessageList.get(position);
                    ((TimeTitleMessageHodler) convertView.getTag()).timeTitle.setText(DateUtil
                            .getTimeDiffDesc(timeSection.getTime()));
                    ((TimeTitleMessageHodler) convertView.getTag()).timeDiver.setVisibility(position == 0 ? View.VISIBLE
                            : View.GONE);

                    bSpecialType = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bSpecialType = false;
            }

        } else if (nType == MESSAGE_TYPE_FORBID_USER_TIPS) {
            try {
                BaseMessage msg = (BaseMessage) mMessageList.get(position);
                ForbiddenUserTipMessageHolder holder = (ForbiddenUserTipMessageHolder) convertView.getTag();
                holder.forbiddenTipContent.setText(msg.getMsgContent());
                bSpecialType = true;
            } catch (Exception e) {
                e.printStackTrace();
                bSpecialType = false;
            }
        } else {
            bSpecialType = false;
        }

        return bSpecialType;
    }

    /**
     * Shared by every message row. The name label and role flag are hidden first, so a recycled
     * row keeps neither. Own row types show the login user's avatar. All others show the target
     * user's avatar, and only for role types equal to Integer.MIN_VALUE or 1073741824 do they also
     * show the nickname, falling back to the name. Then the avatar click is bound and the sending
     * and failed indicators are set from the load state.
     */
    private void dealWithCommon(ViewGroup parent, int nType,
                                           MessageHolderBase holder, final BaseMessage info) throws Exception {
        String user_portrait = null;
        String userName = "";
        if (holder.userName != null) {
            holder.userName.setVisibility(View.GONE);
            holder.contactRoleFlag.setVisibility(View.GONE);
        }

        BaseUser currentUser = null;
        if (nType == MESSAGE_TYPE_MINE_TETX || nType == MESSAGE_TYPE_MINE_AUDIO || nType == MESSAGE_TYPE_MINE_IMAGE
                || nType == MESSAGE_TYPE_MINE_EMOTION_GIF || nType == MESSAGE_TYPE_MINE_EMOTION_IMAGE || nType == MESSAGE_TYPE_MINE_UNSUPPORT
                || nType == MESSAGE_TYPE_MINE_GOODS_DETAL) {
            if (DataModel.getInstance() != null
                    && DataModel.getInstance().getLoginUser() != null) {
                currentUser = DataModel.getInstance().getLoginUser();
                user_portrait = currentUser.getAvatar();
            }
        } else {
            if (DataModel.getInstance() != null
                    && DataModel.getInstance().getTargetUser() != null) {
                currentUser = DataModel.getInstance().getTargetUser();
                user_portrait = currentUser.getAvatar();
                if (currentUser.getRoleType() == Integer.MIN_VALUE
                        || currentUser.getRoleType() == 1073741824) {
                    if (!TextUtils.isEmpty(currentUser.getNickName())) {
                        userName = currentUser.getNickName();
                    } else if (!TextUtils.isEmpty(currentUser.getName())) {
                        userName = currentUser.getName();
                    }

                    if (holder.userName != null) {
                        holder.userName.setText(userName);
                        holder.userName.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        if (null != holder.portrait) {
            holder.portrait.setDefaultImageRes(R.drawable.im_default_user_portrait_corner);
            holder.portrait.setAvatarAppend("_100x100.jpg");
            holder.portrait.setCorner(0);
            holder.portrait.setImageUrl(user_portrait);
        }

        // The user is copied into a final local for the click listener. Type 1 opens the shop page
        // by shop id and type 0 opens a profile page by user id; other types and a missing user do
        // nothing.
        final BaseUser finalCurrentUser = currentUser;
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalCurrentUser != null) {
                    if (finalCurrentUser.getType() == 1) {
                        // shop account
                        LinkUtil.toShopPage(mActivity, finalCurrentUser.getShopId());
                    } else if (finalCurrentUser.getType() == 0) {
                        // ordinary user
                        String detailUri = "kksh://profile?userId=" + finalCurrentUser.getUserId();
                        LinkUtil.toPageByUri(mActivity, detailUri);
                    }
                }
            }
        });

        // load states: 1 sending, 3 failed, 4 forbidden error
        if (info.getMsgLoadState() == 3) {
            // A failed message gets a tap target on its failed icon, which opens the operate menu
            // anchored on the content view. getMenuType gives -1 for display types other than 7, 8
            // and 9, so failed emotion messages show the icon but no menu.
            final View baseView = getBaseViewForMenu(holder, info);
            holder.messageFailed.setVisibility(View.VISIBLE);
            holder.messageFailed.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int nType = getMenuType(info);
                    if (nType > 0) {
                        showMenu(mActivity, nType, parent, info, baseView);
                    }
                }
            });
        } else {
            holder.messageFailed.setVisibility(View.GONE);
        }

        // This must come after the state-3 branch, which hides the failed icon for every other
        // state. State 4 shows the icon again and clears any listener left from a recycled row.
        if (info.getMsgLoadState() == 4) {
            holder.messageSending.setVisibility(View.GONE);
            holder.messageFailed.setVisibility(View.VISIBLE);
            holder.messageFailed.setOnClickListener(null);
        }

        // Runs last, so the spinner reflects state 1 even after the state-4 block has hidden it.
        // Example: state 4 ends with the spinner hidden and the failed icon shown without a
        // listener; state 1 ends with the spinner shown and the failed icon hidden.
        if (info.getMsgLoadState() == 1) {
            holder.messageSending.setVisibility(View.VISIBLE);
        } else {
            holder.messageSending.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the three handlers in turn until one reports that it bound the row. dealWithBizMsgType
     * returns false for every type, so unsupported rows reach dealWithPromptMsgType.
     */
    private void dealWithMessageType(ViewGroup parent, int nType, MessageHolderBase holder,
                                          BaseMessage info) throws Exception {
        boolean isDealed = dealWithBaseMsgType(parent, holder, info, nType);

        if (!isDealed) {
            isDealed = dealWithBizMsgType(parent, holder, info, nType);
        }

        if(!isDealed) {
            isDealed = dealWithPromptMsgType(parent, holder, nType);
        }

    }

    /**
     * Casts the holder to the subclass that MessageViewAndHolder inflated for nType. The boolean
     * passed to the text, image and audio handlers marks own messages, and both sides of each
     * emotion type share one handler.
     */
    private boolean dealWithBaseMsgType(ViewGroup parent, MessageHolderBase holder,
                                             BaseMessage info, int nType) {
        boolean isDealed = false;
        switch (nType) {
            case MESSAGE_TYPE_MINE_TETX:
                isDealed = true;
                handleTextMessage((TextMessageHolder) holder, info, parent,true);
                break;
            case MESSAGE_TYPE_MINE_IMAGE:
                isDealed = true;
                handleImageMessage((ImageMessageHolder) holder, (ImageMessage) info, true, parent);
                break;
            case MESSAGE_TYPE_MINE_AUDIO:
                isDealed = true;
                handleAudioMessage((AudioMessageHolder) holder, (AudioMessage) info, true, parent);
                break;
            case MESSAGE_TYPE_OTHER_TEXT:
                isDealed = true;
                handleTextMessage((TextMessageHolder) holder, info, parent,false);
                break;
            case MESSAGE_TYPE_OTHER_IMAGE:
                isDealed = true;
                handleImageMessage((ImageMessageHolder) holder, (ImageMessage) info, false, parent);
                break;
            case MESSAGE_TYPE_OTHER_AUDIO:
                isDealed = true;
                handleAudioMessage((AudioMessageHolder) holder, (AudioMessage) info, false, parent);
                break;

            case MESSAGE_TYPE_MINE_EMOTION_GIF:
            case MESSAGE_TYPE_OTHER_EMOTION_GIF:
                isDealed = true;
                handleEmotionGifMessage((EmotionGifMessageHolder) holder, info, parent);
                break;

            case MESSAGE_TYPE_MINE_EMOTION_IMAGE:
            case MESSAGE_TYPE_OTHER_EMOTION_IMAGE:
                isDealed = true;
                handleEmotionImageMessage((EmotionImageMessageHolder) holder, info, parent);
                break;

            default:
                isDealed = false;
                break;
        }

        return isDealed;
    }

    /**
     * Unsupported messages show a fixed default string instead of their content, with the same
     * double-tap preview as text.
     */
    private boolean dealWithPromptMsgType(ViewGroup parent, MessageHolderBase holder, int nType) {
        boolean isDealed = false;
        switch (nType) {
            case MESSAGE_TYPE_MINE_UNSUPPORT:
            case MESSAGE_TYPE_OTHER_UNSUPPORT:
                isDealed = true;
                handleUnsupportMessage((TextMessageHolder) holder,
                        mActivity.getString(R.string.im_unsupport_message_default_show), parent);
                break;

            default:
                isDealed = false;
                break;
        }

        return isDealed;
    }

    private boolean dealWithBizMsgType(ViewGroup parent, MessageHolderBase holder, BaseMessage info,
                                            int nType) {
        boolean isDealed = false;

        return isDealed;
    }

    /**
     * Holder for time title rows; dealWithSpecial shows timeDiver only at the first list position.
     */
    private static final class TimeTitleMessageHodler {
        TextView timeTitle;

        View timeDiver;
    }

    /* holder filling method */
    private void fillTimeHolder(
            TimeTitleMessageHodler timeTitleMessageHodler, View convertView) {
        timeTitleMessageHodler.timeTitle = (TextView) convertView.findViewById(R.id.time_title);
        timeTitleMessageHodler.timeDiver = convertView.findViewById(R.id.time_diver);
    }

    private static final class ForbiddenUserTipMessageHolder {
        TextView forbiddenTipContent;
    }

    /* holder filling method */
    private void fillForbiddenUserTipsHolder(
            ForbiddenUserTipMessageHolder forbiddenUserTipMessageHolder, View convertView) {
        forbiddenUserTipMessageHolder.forbiddenTipContent = (TextView) convertView
                .findViewById(R.id.im_message_forbidden_tip_text);
    }

    /**
     * Views shared by all the message holders.
     */
    private static class MessageHolderBase {
        IMBaseImageView portrait;

        ImageView messageFailed;

        ProgressBar messageSending;

        TextView userName;

        TextView contactRoleFlag;
        /**
         * isMine and type record what the holder was inflated for. MessageViewAndHolder.invoke
         * compares them with the requested type to decide whether a recycled row can be reused.
         */
        boolean isMine = true;
        int type;
    }

    public static final class ImageMessageHolder extends MessageHolderBase {
        public View messageLayout;
        public ImageView messageImage;
        public ProgressBar downloadProgress;
    }

    private static final class AudioMessageHolder extends MessageHolderBase {
        View messageLayout;
        View audioAnimView;
        TextView audioDuration;
    }

    private static final class TextMessageHolder extends MessageHolderBase {
        TextView messageContent;
    }

    private static final class GroupChangeTipsMessageHolder {
        TextView tipContent;
    }

    public static final class EmotionGifMessageHolder extends MessageHolderBase {
        public View messageLayout;
        public GifImageView emotionGif;
        public TextView emotionGifText;
    }

    public static final class EmotionImageMessageHolder extends MessageHolderBase {
        public View messageLayout;
        public ImageView emotionImage;
        public TextView emotionImageText;
    }

    private static final class JoinGroupHolder extends MessageHolderBase {
        TextView joinTipsText;
        Button joinBtn;
    }

    /**
     * Resolves the views that every message row layout shares. The name and role flag start
     * hidden; dealWithCommon shows the name when the user's role type calls for it.
     */
    private void fillBaseMessageholder(MessageHolderBase holder, View convertView) {
        holder.portrait = (IMBaseImageView) convertView.findViewById(R.id.user_portrait);
        holder.messageFailed = (ImageView) convertView.findViewById(R.id.message_state_failed);
        holder.messageSending = (ProgressBar) convertView.findViewById(R.id.message_state_sending);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.userName.setVisibility(View.GONE);
        holder.contactRoleFlag = (TextView) convertView.findViewById(R.id.contact_role_flag);
        holder.contactRoleFlag.setVisibility(View.GONE);
    }

    /**
     * The layouts for both sides use the same view ids, so one fill method serves both mine and
     * other rows.
     */
    private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
    }

    private void fillImageMessageHolder(ImageMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.messageImage = (ImageView) convertView.findViewById(R.id.message_image);
        holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.image_download_progress);
    }

    private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.messageLayout = convertView.findViewById(R.id.message_layout);
        holder.audioAnimView = convertView.findViewById(R.id.audio_anim_view);
        holder.audioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
    }

    private void fillEmotionGifMessgeHolder(EmotionGifMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.messageLayout = convertView.findViewById(R.id.message_layout);
        holder.emotionGif = (GifImageView) convertView.findViewById(R.id.message_emotion_gif);
        holder.emotionGifText = (TextView) convertView.findViewById(R.id.message_emotion_gif_text);
    }

    private void fillEmotionImageMessgeHolder(EmotionImageMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.messageLayout = convertView.findViewById(R.id.message_layout);
        holder.emotionImage = (ImageView) convertView.findViewById(R.id.message_emotion_image);
        holder.emotionImageText = (TextView) convertView.findViewById(R.id.message_emotion_image_text);
    }

    /**
     * Opens the text preview when the view is touched twice within a second.
     */
    class onDoubleClick implements View.OnTouchListener {
        /**
         * Tap counter for one listener. A new listener is set at each bind, so the count starts
         * fresh for every bound row.
         */
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        String content = null;

        private onDoubleClick(String txt) {
            this.content = txt;
        }

        /**
         * Counts only ACTION_DOWN events. The first records a time; the second opens
         * PreviewTextActivity if it came within 1000 ms and resets the counter either way.
         * Example: taps at 0 and 700 ms open the preview; taps at 0 and 1500 ms do not, and the
         * next tap starts a new pair. Returning false leaves the event to the click and long-click
         * listeners on the same view.
         */
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    // Times are cut to int; only their difference is used.
                    firClick = (int) System.currentTimeMillis();

                } else if (count == 2) {
                    secClick = (int) System.currentTimeMillis();

                    if (secClick - firClick < 1000) {
                        Intent intent = new Intent(mActivity,
                                PreviewTextActivity.class);
                        intent.putExtra("content", content);
                        // preview types: 0 text, 1 image emotion, 2 gif emotion
                        if (v.getId() == R.id.message_content) {
                            intent.putExtra("type", 0);
                        } else if(v.getId() == R.id.message_emotion_image) {
                            intent.putExtra("type", 1);
                        } else if(v.getId() == R.id.message_emotion_gif) {
                            intent.putExtra("type", 2);
                        }

                        // A view with another id, such as an emotion fallback text, starts the
                        // preview without a type extra.
                        mActivity.startActivity(intent);
                    }

                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
            }
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleUnsupportMessage(TextMessageHolder holder, String content, View parent) {
        try {
            if (holder == null || TextUtils.isEmpty(content)) {
                return;
            }

            holder.messageContent.setText(content);
            holder.messageContent.setOnTouchListener(new onDoubleClick(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleTextMessage(TextMessageHolder holder, final BaseMessage info, View parent, boolean bOwn) {
        try {
            if (holder == null || info == null)
                return;

            String sContent = info.getMsgContent();
            final String sUrl = StringUtil.getUrlFromText(sContent);

            CharSequence msgText = StringUtil.parserTextMessageContent(mActivity, sContent, bOwn);
            // The parsed text depends on the side (bOwn); an empty result leaves the view's text
            // unchanged.
            if (!TextUtils.isEmpty(msgText)) {
                holder.messageContent.setText(msgText);
            }

            holder.messageContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMenu(mActivity, 1, parent, info,
                            holder.messageContent);
                    return true;
                }
            });
            holder.messageContent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (!TextUtils.isEmpty(sUrl)) {
                        if (sUrl.contains("http://") || sUrl.contains("https://")) {
                            LinkUtil.skipLink(mActivity, sUrl);
                        } else if (sUrl.contains("mgj://")) {
                            LinkUtil.toPageByUri(mActivity, sUrl);
                        }
                    }
                }
            });
            holder.messageContent.setOnTouchListener(new onDoubleClick(info.getMsgContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the bubble bitmap cache first. A hit marks the message downloaded and binds the tap
     * (preview) and the long press (image menu, type 2). On a miss the listeners are cleared so a
     * recycled row cannot open another message's image, a default bubble is shown, and the
     * asynchronous loader reports progress and the result through the callback.
     */
    private void handleImageMessage(final ImageMessageHolder holder, final ImageMessage msgInfo, final boolean isMine, final View parent) {
        if (holder == null || msgInfo == null)
            return;
        try {
            Bitmap cacheBitmap = AsyncBubbleBitmapLoader.getInstance().getCacheBubbleBitmap(msgInfo);

            if (cacheBitmap != null) {
                msgInfo.setIsDownLoad(true);
                holder.messageImage.setImageBitmap(cacheBitmap);
                // The tap goes through ImageOrAudioBtnListener, which opens the preview for
                // display type 9.
                holder.messageImage.setOnClickListener(new ImageOrAudioBtnListener(msgInfo, isMine));
                holder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMenu(mActivity,
                                2, parent, msgInfo,
                                holder.messageImage);
                        return true;
                    }
                });
            } else {
                holder.messageImage.setOnClickListener(null);
                holder.messageImage.setOnLongClickListener(null);
                // generate a default bitmap to the background
                Bitmap defaultBitmap = AsyncBubbleBitmapLoader.getInstance().getDefaultBubbleBitmap(msgInfo, isMine);
                if (null != defaultBitmap) {
                    holder.messageImage.setImageBitmap(defaultBitmap);
                }

                // load the bitmap asynchronously
                AsyncBubbleBitmapLoader.getInstance().loadBubbleBitmap(holder, msgInfo, isMine, handler, new AsyncBubbleBitmapLoader.ImageCallBack() {
                    @Override
                    public void callBack(final ImageMessageHolder imageHolder, final Bitmap bitmap, final ImageMessage message, final boolean isFinishLoding) {

                        // View updates are posted to the main-thread handler, whatever thread
                        // calls back. An unfinished load shows the progress bar. A finished load
                        // hides it and, only when a bitmap came back, binds that bitmap with the
                        // same listeners as a cache hit; a finished load without a bitmap keeps
                        // the default bubble and no listeners.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    if (!isFinishLoding) {
                                        imageHolder.downloadProgress.setVisibility(View.VISIBLE);
                                    } else {
                                        imageHolder.downloadProgress.setVisibility(View.GONE);

                                        if (bitmap != null) {
                                            // Marking the message downloaded is what lets
                                            // handleImageClick open the preview; before this, a
                                            // tap does nothing.
                                            msgInfo.setIsDownLoad(true);
                                            imageHolder.messageImage.setImageBitmap(bitmap);
                                            imageHolder.messageImage.setOnClickListener(new ImageOrAudioBtnListener(message, isMine));
                                            imageHolder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View v) {
                                                    showMenu(mActivity,
                                                            2, parent, message,
                                                            imageHolder.messageImage);
                                                    return true;
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add a time division call.
     *
     * @param list info
     */
    private void addTimeLine(TreeSet<BaseMessage> list) {
        // A null batch does nothing. Each message in the batch's range gets a title before it when
        // it is the first message in the list, or when DateUtil.needDisplayTime finds its creation
        // time far enough from the nearest earlier message's. Creation times are in seconds, so
        // they are multiplied by 1000 for Date.
        if (list == null) {
            return;
        }

        try {
            // Walks the positions of mMessageList from the batch's first to its last message,
            // wherever the batch landed. Going from high to low means a title inserted at i does
            // not move the lower indices still to be visited.
            int start = mMessageList.indexOf(list.first());
            for (int i = mMessageList.indexOf(list.last()); i >= start && i >= 0; i--) {
                Object obj = mMessageList.get(i);
                if (obj instanceof BaseMessage) {
                    BaseMessage info = (BaseMessage) obj;

                    BaseMessage preInfo = null;
                    // Looks back to the nearest earlier entry that is a BaseMessage, skipping only
                    // non-message entries such as the divider string.
                    for (int k = i - 1; k >= 0; k--) {
                        if (mMessageList.get(k) instanceof BaseMessage) {
                            preInfo = (BaseMessage) mMessageList.get(k);
                            break;
                        } else {
                            continue;
                        }
                    }

                    // When that nearest entry is already a time title, no second title is added;
                    // addTimeLineCore also refuses to insert when the entry at i is a title.
                    if (!(preInfo instanceof TimeTileMessage)) {
                        if (preInfo == null) {
                            addTimeLineCore(info, i);
                        } else {
                            if (DateUtil.needDisplayTime(preInfo == null ? null
                                    : new Date(preInfo.getCreated() * 1000l),
                                    new Date(info.getCreated() * 1000l))) {
                                addTimeLineCore(info, i);
                            }
                        }
                    } else {
                        continue;
                    }

                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add a time division call.
     *
     * @param info info
     */
    private void addSingleTimeLine(BaseMessage info) {
        // Expects info to be the entry just appended at index count-1. With one entry, the title
        // goes to index 0, before it. Otherwise the nearest earlier message that is not a
        // forbidden tip is compared with info, and needDisplayTime gets null for the earlier time
        // when there is none. A title is inserted at count-1, which pushes info to index count.
        int count = mMessageList.size();

        if (count == 1 || count == 0) {
            addTimeLineCore(info, 0);
            return;
        }

        BaseMessage preInfo = null;
        for (int i = count - 2; i >= 0; i--) {
            // skip the forbidden user tips (display type 17)
            if (mMessageList.get(i) instanceof BaseMessage
                    && ((BaseMessage) mMessageList.get(i)).getDisplayType() != 17) {
                preInfo = (BaseMessage) mMessageList.get(i);
                break;
            } else {
                continue;
            }
        }

        if (DateUtil.needDisplayTime(preInfo == null ? null : new Date(
                preInfo.getCreated() * 1000l), new Date(
                info.getCreated() * 1000l))) {
            addTimeLineCore(info, count - 1);
        }
    }

    /**
     * Inserts a title carrying info's creation time at index i, so it sits before the entry
     * previously at i, unless that entry already is a title. The title's display type is set to
     * MESSAGE_TYPE_TIME_TITLE, but getPromptItemViewType recognises titles by class. An index out
     * of range is caught, and nothing is inserted.
     */
    private void addTimeLineCore(BaseMessage info, int i) {
        try {
            TimeTileMessage timeTitle = new TimeTileMessage();
            timeTitle.setTime(new Date(info.getCreated() * 1000l));
            timeTitle.setDisplayType(MESSAGE_TYPE_TIME_TITLE);
            if (!(mMessageList.get(i) instanceof TimeTileMessage)) {
                otherMessageCount++;
                mMessageList.add(i, timeTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bubble width grows with the play time through CommonUtil.getAudioBkSize; own bubbles
     * align right and others left. The duration shows the play time followed by a double quote, so
     * 5 gives 5". The animation and listeners are set only once a save path exists.
     */
    private void handleAudioMessage(final AudioMessageHolder holder,
                                         final AudioMessage info, boolean bSend, View parent) {
        try {
            RelativeLayout.LayoutParams revLayoutParam = new RelativeLayout.LayoutParams(CommonUtil.getAudioBkSize(info.getPlayTime(), mActivity),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (bSend) {
                revLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                revLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            holder.messageLayout.setLayoutParams(revLayoutParam);

            holder.audioDuration.setText(info.getPlayTime() + "\"");

            if (info.getSavePath() != null) {
                if (bSend) {
                    holder.audioAnimView.setBackgroundResource(R.drawable.im_voice_play_mine);
                } else {
                    holder.audioAnimView.setBackgroundResource(R.drawable.im_voice_play_other);
                }

                // Rows are rebound while scrolling, so the animation is started only on the row
                // whose path equals playingPath, and is stopped and reset to its first frame on
                // any other row.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder
                        .audioAnimView.getBackground();
                if (playingPath != null && playingPath.equals(info.getSavePath())) {
                    animationDrawable.start();
                } else {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }

                // A tap plays or stops the audio; a long press opens the audio menu, type 3.
                holder.messageLayout.setOnClickListener(new ImageOrAudioBtnListener(info, bSend));
                holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMenu(mActivity, 3, parent, info,
                                holder.messageLayout);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the emotionTag field of the JSON content, so {"emotionTag":"smile"} gives smile.
     * Invalid JSON or a missing field gives null, which the emotion handlers treat as undecodable.
     */
    private String decodeMessageContext(String msgContext) {
        JSONObject jsonObj;
        String messageContext = null;
        try {
            jsonObj = new JSONObject(msgContext);
            messageContext = jsonObj.getString("emotionTag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageContext;
    }

    /**
     * Decodes the emotion tag, then asks EmojiParser for the GIF bytes. An empty tag or missing
     * bytes hides the GIF and shows the default error text; otherwise the GIF is shown and
     * animated. A long press opens the emotion menu (type 4) anchored on the message layout, and a
     * double tap previews the tag with preview type 2.
     */
    private void handleEmotionGifMessage(EmotionGifMessageHolder holder, final BaseMessage info, final View parent) {
        if (holder == null || info == null)
            return;

        try {
            String content = info.getMsgContent();
            content = decodeMessageContext(content);

            if (TextUtils.isEmpty(content)) {
                Logger.e(TAG, "can't decode gif expression");
                holder.emotionGif.setVisibility(View.GONE);
                holder.emotionGifText.setText(mActivity.getString(R.string.im_emoji_error_default_show));
                holder.emotionGifText.setVisibility(View.VISIBLE);
                holder.emotionGifText.setOnTouchListener(new onDoubleClick(content));
            } else {
                byte[] gif = EmojiParser.getInstance(mActivity).getBytesOfGif(content);
                if (gif == null) {
                    Logger.e(TAG, "handleEmotionGifMessage: gif bytes is null");
                    holder.emotionGif.setVisibility(View.GONE);
                    holder.emotionGifText.setText(mActivity.getString(R.string.im_emoji_error_default_show));
                    holder.emotionGifText.setVisibility(View.VISIBLE);
                    holder.emotionGifText.setOnTouchListener(new onDoubleClick(content));
                } else {
                    holder.emotionGif.setVisibility(View.VISIBLE);
                    holder.emotionGifText.setVisibility(View.GONE);

                    holder.emotionGif.setBytes(gif);
                    holder.emotionGif.startAnimation();
                    holder.emotionGif.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showMenu(mActivity,
                                    4, parent, info,
                                    holder.messageLayout);
                            return true;
                        }
                    });

                    holder.emotionGif.setOnTouchListener(new onDoubleClick(content));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleEmotionImageMessage(EmotionImageMessageHolder holder, final BaseMessage info, final View parent) {
        if (holder == null || info == null)
            return;

        try {
            String content = info.getMsgContent();
            content = decodeMessageContext(content);

            if (TextUtils.isEmpty(content)) {
                Logger.e(TAG, "can't decode image expression");
                holder.emotionImage.setVisibility(View.GONE);
                holder.emotionImageText.setText(mActivity.getString(R.string.im_emoji_error_default_show));
                holder.emotionImageText.setVisibility(View.VISIBLE);
                holder.emotionImageText.setOnTouchListener(new onDoubleClick(content));
            } else {
                try {
                    Drawable drawable = EmojiParser.getInstance(mActivity).getDrawable(content);
                    if (drawable == null) {
                        Logger.e(TAG, "handleEmotionImageMessage: drawable is null");
                        holder.emotionImage.setVisibility(View.GONE);
                        holder.emotionImageText.setText(mActivity.getString(R.string.im_emoji_error_default_show));
                        holder.emotionImageText.setVisibility(View.VISIBLE);
                        holder.emotionImageText.setOnTouchListener(new onDoubleClick(content));
                        return;
                    }

                    holder.emotionImageText.setVisibility(View.GONE);
                    holder.emotionImage.setVisibility(View.VISIBLE);
                    holder.emotionImage.setImageDrawable(drawable);
                    holder.emotionImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showMenu(mActivity,
                                    4, parent, info,
                                    holder.messageLayout);
                            return true;
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }

                holder.emotionImage.setOnTouchListener(new onDoubleClick(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a tip message with display type 17 after each message in load state 4 whose next
     * entry is not already a tip, so repeated calls add no duplicates. It iterates a snapshot and
     * offsets each insert by the tips already added. Example: the snapshot [A(4), B, C(4)] first
     * inserts at 1, giving [A, tip, B, C], then at 1+2+1=4, giving [A, tip, B, C, tip]. The last
     * entry has no next entry and needs only state 4.
     */
    private void addForbiddenErrorMessage() {
        int forbidCount = 0;
        try {
            ArrayList<Object> forbidList = new ArrayList<Object>(mMessageList);

            for (int i = 0; i < forbidList.size(); i++) {
                BaseMessage nextMsg = null;
                if (i < forbidList.size() - 1) {
                    nextMsg = (BaseMessage) forbidList.get(i + 1);
                }

                if (forbidList.get(i) instanceof BaseMessage) {
                    BaseMessage msgInfo = (BaseMessage) forbidList.get(i);
                    // insert a tip (display type 17) unless the next item already is one
                    if ((nextMsg == null || nextMsg.getDisplayType() != 17)
                            && msgInfo.getMsgLoadState() == 4) {
                        BaseMessage forbidMsg = new BaseMessage();
                        forbidMsg.setMsgContent(mActivity.getString(R.string.im_message_forbid_user_send_str));
                        forbidMsg.setDisplayType(17);

                        mMessageList.add(forbidCount + i + 1, forbidMsg);
                        forbidCount++;
                    }
                }
            }

            forbidList.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap handler for audio rows (display type 8) and image rows (display type 9); other display
     * types are ignored.
     */
    class ImageOrAudioBtnListener implements View.OnClickListener {

        private BaseMessage msgInfo = null;
        private boolean isMine = false;

        public ImageOrAudioBtnListener(BaseMessage msg, boolean me) {
            msgInfo = msg;
            isMine = me;
        }

        @Override
        public void onClick(View v) {
            try {
                if (msgInfo.getDisplayType() == 8) {
                    handleAudioClick(v);
                } else if (msgInfo.getDisplayType() == 9) {
                    handleImageClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A missing file shows a toast. If audio is playing it is stopped first, and a tap on the
         * message that was playing ends there, so a second tap acts as stop. Otherwise the row's
         * animation is registered under the path, and playingPath is set at once so that rebinding
         * rows animate this one. Playback then starts on a new thread.
         */
        private void handleAudioClick(View v) throws Exception {
            File file = new File(msgInfo.getSavePath());
            if (!file.exists()) {
                PinkToast.makeText(
                        mActivity,
                        mActivity.getResources().getString(
                                R.string.notfound_audio_file),
                        Toast.LENGTH_LONG).show();
            } else {
                if (AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer();

                    if (playingPath.equals(msgInfo.getSavePath())) {
                        return;
                    }
                }

                // v is the tapped message layout, which contains the animation view.
                AnimationDrawable animationDrawable = (AnimationDrawable) v
                        .findViewById(R.id.audio_anim_view).getBackground();
                // The map entry lets stopVoicePlayAnim find this animation by its path when
                // playback ends.
                audioPathAnimMap.put(msgInfo.getSavePath(), animationDrawable);

                playingPath = msgInfo.getSavePath();

                Thread myThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Playback starts on a new thread after a 500 ms delay, and the
                            // animation is started on the main thread.
                            Thread.sleep(500);
                            AudioPlayerHandler.getInstance().startPlay(
                                    msgInfo.getSavePath());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    animationDrawable.start();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                myThread.start();
            }
        }

        /**
         * Records a statistics event, then requires an available SD card and a downloaded image.
         * The preview activity receives the message as the serializable extra CUR_MESSAGE and
         * opens with the image-enter transition. A message that is not yet downloaded does
         * nothing.
         */
        private void handleImageClick() throws Exception {
            StatisticsUtil.addStatistics("0x700000a3", "page", "message");
            try {
                ImageMessage message = (ImageMessage) msgInfo;
                if (!FileUtil.isSdCardAvailuable()) {
                    PinkToast.makeText(
                            mActivity,
                            mActivity.getString(R.string.im_sdcard_unavaluable),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (message.isDownLoad()) {
                        Intent i = new Intent(mActivity, PreviewMessageImagesActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("CUR_MESSAGE", msgInfo);
                        i.putExtras(b);
                        mActivity.startActivity(i);
                        mActivity.overridePendingTransition(R.anim.im_image_enter, R.anim.im_stay);
                    } else {
                        // do nothing
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mType receives the menu type from showMenu (1 text, 2 image, 3 audio, 4 emotion).
     * onResendClick compares it with row-type constants whose values 1 to 4 coincide with those,
     * so type 4 takes the text branch. Renumbering either set changes what resend does.
     */
    private class OperateItemClickListener implements
            MessageOperatePopup.OnItemClickListener {

        private int mType = MESSAGE_TYPE_INVALID;
        private BaseMessage mMsgInfo = null;

        public OperateItemClickListener(int nType, BaseMessage msgInfo) {
            mType = nType;
            mMsgInfo = msgInfo;
        }

        @SuppressLint("NewApi")
        @Override
        public void onCopyClick() {
            // Uses ClipData on API level 11 and above, and the older text clipboard below it; the
            // copied text is the raw message content.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager)
                                mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("data",
                            mMsgInfo.getMsgContent());
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                            mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(mMsgInfo.getMsgContent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResendClick() {
            // Text, audio and menu type 4 are resent through sendTextMessage, and audio first gets
            // its content filled by MessageHelper when it has none. Own images are queued as an
            // upload task with the current IM token. The state set to 1 afterwards changes only
            // this object; the spinner appears the next time the row is bound.
            try {
                if (mType == MESSAGE_TYPE_MINE_TETX || mType == MESSAGE_TYPE_MINE_AUDIO || mType == MESSAGE_TYPE_OTHER_TEXT) {
                    if (mMsgInfo.getDisplayType() == 8 && mMsgInfo.getAudioContent() == null) {
                        MessageHelper.getInstance().setMsgAudioContent((AudioMessage) mMsgInfo);
                    } else {
                        // do nothing....
                    }

                    MessageHelper.getInstance().sendTextMessage(mActivity, mMsgInfo, false);
                } else if (mType == MESSAGE_TYPE_MINE_IMAGE) {
                    String token = IMTokenManager.getInstance().getImToken().dao;
                    ArrayList<ImageMessage> uploadImageMessages = new ArrayList<ImageMessage>();
                    uploadImageMessages.add((ImageMessage) mMsgInfo);
                    UploadImageTask upTask = new UploadImageTask("https://www.shop.example/upload/addpic/",
                            token, uploadImageMessages);
                    TaskManager.getInstance().trigger(upTask);
                }

                // sending
                mMsgInfo.setMsgLoadState(1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSpeakerClick() {
            if (mActivity != null) {
                try {
                    // audio mode
                    boolean isAudioHeadphoneMode = IMSharedPreferences.getBooleanExtra(mActivity,
                            "message", "sp_audio_mode", false);
                    if (!isAudioHeadphoneMode) {
                        IMSharedPreferences.saveBooleanExtra(mActivity, "message",
                                "sp_audio_mode", true);
                    } else {
                        IMSharedPreferences.saveBooleanExtra(mActivity, "message",
                                "sp_audio_mode", false);
                    }

                    // notify activity
                    if (MessageActivity.getUiHandler() != null) {
                        MessageActivity.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_MESSAGE_CHANGE_AUDIO_MODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * show menu
     */
    private void showMenu(Context cxt, int nType, View parent, BaseMessage msg, View layout) {
        // Nothing happens without an anchor view. The popup is built once, by the first call that
        // has a parent, and reused afterwards. Each call installs a new listener bound to this
        // message and menu type, so actions apply to the last menu shown. bIsSelf and isFailed
        // (load state 3) are passed to the popup's show.
        if (layout != null) {
            boolean bIsSelf = msg.getMsgFromUserId().equals(DataModel.getInstance().getLoginUser().getUserId());
            boolean isFailed = msg.getMsgLoadState() == 3;

            OperateItemClickListener listener = new OperateItemClickListener(nType, msg);

            if (mOperatePopup == null) {
                if (parent == null) {
                    return;
                }

                mOperatePopup = new MessageOperatePopup(mActivity, parent);
            }

            mOperatePopup.setOnItemClickListener(listener);

            mOperatePopup.show(layout, nType, isFailed, bIsSelf);
        }
    }

    /**
     * hide menu
     */
    public void hideMenu() {
        if (mOperatePopup != null) {
            mOperatePopup.dismiss();
        }
    }

    // menu types: 1 text, 2 image, 3 audio
    private int getMenuType(BaseMessage msg) {
        // Example: display type 9 gives 2. Any type other than 7, 9 and 8 gives -1, and callers
        // then show no menu.
        int nType = -1;

        if (msg.getDisplayType() == 7) {
            nType = 1;
        } else if (msg.getDisplayType() == 9) {
            nType = 2;
        } else if (msg.getDisplayType() == 8) {
            nType = 3;
        }

        return nType;
    }

    /**
     * Picks the view that the failed-state menu anchors on, using the same mapping as getMenuType,
     * and returns null for other display types. The cast assumes the holder was inflated for the
     * same display type.
     */
    private View getBaseViewForMenu(MessageHolderBase holder, BaseMessage msg) {
        View view = null;

        if (msg.getDisplayType() == 7) {
            view = ((TextMessageHolder) holder).messageContent;
        } else if (msg.getDisplayType() == 9) {
            view = ((ImageMessageHolder) holder).messageImage;
        } else if (msg.getDisplayType() == 8) {
            view = ((AudioMessageHolder) holder).messageLayout;
        }

        return view;
    }

    /**
     * Counterpart of handleAudioClick, called when playback of path ends. The animation is
     * stopped, reset to its first frame and dropped from the map only if it is running.
     * playingPath becomes empty when it matches path, which makes isAudioPlaying false.
     */
    public void stopVoicePlayAnim(String path) {
        if (path != null) {
            AnimationDrawable anim;
            if (audioPathAnimMap.containsKey(path)) {
                anim = audioPathAnimMap.get(path);
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    anim.selectDrawable(0);

                    audioPathAnimMap.remove(path);
                }
            }

            if (!(playingPath == null || !playingPath
                    .equals(path))) {
                playingPath = "";
            }
        }
    }

    /**
     * is voice playing now?
     *
     * @return playing or not
     */
    public boolean isAudioPlaying() {
        // Both null and the empty string count as not playing.
        return !TextUtils.isEmpty(playingPath);
    }

    public int getOtherMessageCount() {
        return otherMessageCount;
    }

    public void setOtherMessageCount(int otherMessageCount) {
        this.otherMessageCount = otherMessageCount;
    }

    /**
     * Decides, for each getView call, whether the recycled row can be reused or a new one must be
     * inflated for the row type, and exposes the resulting view and holder.
     */
    private class MessageViewAndHolder {
        private boolean invokeOk = false;
        private View convertView;
        private ViewGroup parent;
        private int type;
        private MessageHolderBase holder;

        public MessageViewAndHolder(View convertView, ViewGroup parent, int type, MessageHolderBase holder) {
            this.convertView = convertView;
            this.parent = parent;
            this.type = type;
            this.holder = holder;
        }

        public View getConvertView() {
            return convertView;
        }

        public MessageHolderBase getHolder() {
            return holder;
        }

        /**
         * A null convertView is inflated when an inflater exists. A recycled row is reused only
         * when its tag is a MessageHolderBase with matching type and side. Title, divider and tip
         * rows are always inflated again: titles skip the check, and the other two carry tags that
         * are not message holders.
         */
        public MessageViewAndHolder invoke(int type) {
            if (convertView == null && mInflater != null) {
                // infalte a new view to be used
                invokeMsgType();
            } else {
                // Special handle for MESSAGE_TYPE_TIME_TITLE
                if (type != MESSAGE_TYPE_TIME_TITLE) {
                    if (convertView.getTag() instanceof MessageHolderBase) {
                        holder = (MessageHolderBase) convertView.getTag();
                        // Example: a recycled row tagged for MESSAGE_TYPE_MINE_TETX that is asked
                        // to show MESSAGE_TYPE_OTHER_TEXT differs in type, so a fresh other-text
                        // row is inflated.
                        if (holder.type != type || checkTypeIsMine(type) != holder.isMine) {
                            // if holders type is not the same
                            invokeMsgType();
                        }
                    } else {
                        /**
                         * if convert view is not the same as base message holder
                         * then we still have to inflate a new view.
                         */
                        invokeMsgType();
                    }
                } else {
                    invokeMsgType();
                }
            }
            return this;
        }

        /**
         * Only the six OTHER types give false; every other type, the prompt types included, counts
         * as mine.
         */
        private boolean checkTypeIsMine(int type) {
            boolean isMine = true;
            switch (type) {
                case MESSAGE_TYPE_OTHER_TEXT:
                case MESSAGE_TYPE_OTHER_IMAGE:
                case MESSAGE_TYPE_OTHER_AUDIO:
                case MESSAGE_TYPE_OTHER_EMOTION_GIF:
                case MESSAGE_TYPE_OTHER_EMOTION_IMAGE:
                case MESSAGE_TYPE_OTHER_UNSUPPORT:
                    isMine = false;
                    break;

                default:
                    break;
            }
            return isMine;
        }

        /**
         * invokeOk is cleared so the base step runs; the prompt step then acts only when the base
         * step inflated nothing.
         */
        private void invokeMsgType() {
            invokeOk = false;
            // base msg
            invokeBaseType();
            // prompt msg
            invokePromptType();
        }

        /**
         * Each branch inflates the layout for its side and type, tags the view with a new holder
         * and fills it. holder.type is then set to the requested type whenever a holder exists.
         */
        private boolean invokeBaseType() {
            if (invokeOk) {
                return invokeOk;
            }
            if (type == MESSAGE_TYPE_MINE_TETX) {
                convertView = mInflater.inflate(R.layout.im_mine_text_message_item, parent, false);
                holder = new TextMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);

                fillTextMessageHolder((TextMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_MINE_IMAGE) {
                convertView = mInflater.inflate(R.layout.im_mine_image_message_item, parent, false);
                holder = new ImageMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);

                fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_MINE_AUDIO) {
                convertView = mInflater.inflate(R.layout.im_mine_audio_message_item, parent, false);
                holder = new AudioMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);

                fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_TEXT) {
                convertView = mInflater.inflate(R.layout.im_other_text_message_item, parent, false);
                holder = new TextMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);

                fillTextMessageHolder((TextMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_IMAGE) {
                convertView = mInflater.inflate(R.layout.im_other_image_message_item, parent, false);
                holder = new ImageMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);

                fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_AUDIO) {
                convertView = mInflater.inflate(R.layout.im_other_audio_message_item, parent, false);
                holder = new AudioMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);

                fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_MINE_EMOTION_GIF) {
                convertView = mInflater.inflate(R.layout.im_mine_emotion_gif_message_item, parent, false);
                holder = new EmotionGifMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);
                fillEmotionGifMessgeHolder((EmotionGifMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_EMOTION_GIF) {
                convertView = mInflater.inflate(R.layout.im_other_emotion_gif_message_item, parent, false);
                holder = new EmotionGifMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);
                fillEmotionGifMessgeHolder((EmotionGifMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_MINE_EMOTION_IMAGE) {
                convertView = mInflater.inflate(R.layout.im_mine_emotion_image_message_item, parent, false);
                holder = new EmotionImageMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);
                fillEmotionImageMessgeHolder((EmotionImageMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_EMOTION_IMAGE) {
                convertView = mInflater.inflate(R.layout.im_other_emotion_image_message_item, parent, false);
                holder = new EmotionImageMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);
                fillEmotionImageMessgeHolder((EmotionImageMessageHolder) holder, convertView);
                invokeOk = true;
            }

            if (holder != null) {
                holder.type = type;
            }
            return invokeOk;
        }

        /**
         * Handles row types that have no message layout of their own. Title and tip rows are
         * tagged with holders not derived from MessageHolderBase, and the divider row has no tag.
         * Unsupported messages use the text layout of their side with a TextMessageHolder.
         */
        private boolean invokePromptType() {
            if (invokeOk) {
                return invokeOk;
            }
            if (type == MESSAGE_TYPE_TIME_TITLE) {
                convertView = mInflater.inflate(R.layout.im_message_item_title_time, parent, false);
                TimeTitleMessageHodler timeTitleMessageHodler = new TimeTitleMessageHodler();
                convertView.setTag(timeTitleMessageHodler);

                fillTimeHolder(timeTitleMessageHodler, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_HISTORY_DIVIDER) {
                /*just a divider, do it nothing*/
                convertView = mInflater.inflate(R.layout.im_message_item_history_divider, parent, false);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_FORBID_USER_TIPS) {
                convertView = mInflater.inflate(R.layout.im_message_item_forbidden_user_tips, parent, false);
                ForbiddenUserTipMessageHolder forbiddenUserTipMessageHolder = new ForbiddenUserTipMessageHolder();
                convertView.setTag(forbiddenUserTipMessageHolder);
                fillForbiddenUserTipsHolder(forbiddenUserTipMessageHolder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_MINE_UNSUPPORT) {
                convertView = mInflater.inflate(R.layout.im_mine_text_message_item, parent, false);
                holder = new TextMessageHolder();
                holder.isMine = true;
                convertView.setTag(holder);

                fillTextMessageHolder((TextMessageHolder) holder, convertView);
                invokeOk = true;
            } else if (type == MESSAGE_TYPE_OTHER_UNSUPPORT) {
                convertView = mInflater.inflate(R.layout.im_other_text_message_item, parent, false);
                holder = new TextMessageHolder();
                holder.isMine = false;
                convertView.setTag(holder);

                fillTextMessageHolder((TextMessageHolder) holder, convertView);
                invokeOk = true;
            }

            return invokeOk;
        }

    }
}
