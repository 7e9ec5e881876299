/*
 * Acts as the single coordinator for chat message traffic. It builds outgoing text, image and
 * audio messages and stores them. It queues packets as PushActionToQueueTask jobs on TaskManager,
 * and their ActionCallback results return as Handler messages to MessageActivity, ContactFragment
 * or ResendHelper. Incoming unread, online and history packets are unpacked here, saved through
 * DatabaseHelper and posted to the UI; history comes from the local database first and then from
 * the server in batches of 15. Most paths read DataModel's current target user, target shop id and
 * target session, so these must be set before sending or loading history. Most errors are caught
 * and printed, so a failure usually shows up as a missing UI update rather than an exception.
 */
package com.brivazo.im.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.brivazo.im.R;
import com.brivazo.im.adapter.album.ImageItem;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.bitmap.BitmapConfig;
import com.brivazo.im.biz.intf.onRequestHistoryDataListener;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.conn.IMTokenManager;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.entity.PushMessage;
import com.brivazo.im.entity.UnReadMsgCountInfo;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.PacketContentAnalyse;
import com.brivazo.im.packet.PacketDistinguisher;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.CINFOPacket;
import com.brivazo.im.packet.biz.CINFOPushPacket;
import com.brivazo.im.packet.biz.ReadShopMsgACK;
import com.brivazo.im.packet.biz.RecvMessagePacket;
import com.brivazo.im.packet.biz.RequestUsersInfoPacket;
import com.brivazo.im.packet.biz.SendMessagePacket;
import com.brivazo.im.packet.biz.ShopHistoryPacket;
import com.brivazo.im.packet.biz.UnReadMsgCountPacket;
import com.brivazo.im.packet.biz.UnReadMsgInfoPacket;
import com.brivazo.im.packet.biz.UserHistoryPacket;
import com.brivazo.im.service.Event.UpdateMessageStateEvent;
import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.PushActionToQueueTask;
import com.brivazo.im.task.biz.SendAudioMessageTask;
import com.brivazo.im.task.biz.UploadImageTask;
import com.brivazo.im.task.biz.entity.CheckBlockMeta;
import com.brivazo.im.ui.activity.MessageActivity;
import com.brivazo.im.ui.fragment.ContactFragment;
import com.brivazo.im.ui.tools.AsyncBubbleBitmapLoader;
import com.brivazo.im.ui.tools.ImageTools;
import com.brivazo.im.utils.CalcUtil;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.FileUtil;
import com.brivazo.im.utils.JsonUtil;
import com.brivazo.im.utils.SessionUtil;
import com.brivazo.im.utils.StatisticsUtil;
import com.bellano.view.PinkToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Holds no per-conversation state of its own besides two listeners and the image list; the current
 * conversation always comes from DataModel.
 */
public class MessageHelper {
    private static final String TAG = MessageHelper.class.getName();
    /**
     * Created lazily by getInstance; every internal call also goes through getInstance, so all
     * callers share one helper.
     */
    private static MessageHelper instance = null;
    
    /* 无论任何情况下，从远程下载或从本地获取消息都限制同一时间一个线程 */
    public static final ReentrantLock lock = new ReentrantLock();
    
    /* 客服类型定死 */
    private int customServiceType = 23;
    
    /* 请求历史消息监听 */
    private onRequestHistoryDataListener mRequestHistoryDataListener;
    
    /* 历史消息回调 */
	private onHistoryDataStateListener mHistoryDataStateListener;
    
    /* 图片消息列表，排序（从小到大）,用于看大图时左右滑动，默认弹出最新发送的图片消息 */
    private volatile  TreeSet<ImageMessage> imageList = new TreeSet<ImageMessage>();
    
    /**
     * Synchronized so that two threads racing on the first call cannot create two helpers.
     */
    public static final synchronized MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }
        
        return instance;
    }
    
    /**
     * Passing null sends later history replies to the contact list path instead of the chat
     * screen.
     */
    public void setmRequestHistoryDataListener(onRequestHistoryDataListener mRequestHistoryDataListener) {
    	this.mRequestHistoryDataListener = mRequestHistoryDataListener;
    }
    
    /**
     * Scans the whole set linearly and compares message ids with ==, so a second ImageMessage with
     * the same id is ignored even if other fields differ. For example, with ids 3 and 7 stored,
     * adding id 7 changes nothing and adding id 5 inserts it. Exceptions from the add are printed
     * and swallowed.
     */
    public synchronized void addToImageMessageList(ImageMessage msg) {
        try {
            boolean isContainImg = false;
            
            for (ImageMessage image : imageList) {
                if (image.getMsgId() == msg.getMsgId()) {
                    isContainImg = true;
                    
                    break;
                }
            }
            
            if (!isContainImg) {
                imageList.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the same set instance that add and clear modify; the caller does not receive a
     * separate copy.
     */
    public synchronized TreeSet<ImageMessage> getImageMessageList() {
        return imageList;
    }
    
    public synchronized void clearImageMessageList() {
        imageList.clear();
    }
    
    /**
     * Runs after a reconnect to fill in what the open chat needs. If a target user exists, it
     * re-requests the user card when the card looks unusable, and it pulls history when the local
     * session is empty. If there is no target user but a shop id is stored, it asks for the shop's
     * user info and pulls history.
     */
    public void onConnectedMsgServer(Handler msgHandler, Context context) {
        try {
            // 连接MsgServer成功后，要去获取联系人信息和历史消息
            BaseUser targetBaseUser = DataModel.getInstance().getTargetUser();
            
            if (targetBaseUser != null) { // 直接从聊天界面重连的情况
                boolean invalidShopName = false;
                
                // A missing shop name only counts as invalid when the chat is with a shop, meaning
                // a target shop id is set.
                if (!TextUtils.isEmpty(DataModel.getInstance().getTargetShopId())) {
                    if (TextUtils.isEmpty(targetBaseUser.getShopName()) || "null".equals(targetBaseUser.getShopName())) {
                        invalidShopName = true;
                    }
                }
                
                boolean invalidName;
                // The literal text "null" is treated as missing, as well as an empty string,
                // because such values can come back in a card.
                if (TextUtils.isEmpty(targetBaseUser.getName()) || "null".equals(targetBaseUser.getName())) {
                    invalidName = true;
                } else {
                    invalidName = false;
                }
                
                boolean invalidNickName;
                if (TextUtils.isEmpty(targetBaseUser.getNickName()) || "null".equals(targetBaseUser.getNickName())) {
                    invalidNickName = true;
                } else {
                    invalidNickName = false;
                }
                
                // 当获取不到姓名
                // 和蘑菇号或者获取不到店铺名称时所有的链接都需要重新获取下标题
                if ((invalidName && invalidNickName) || invalidShopName) {
                    // 重新获取目标用户数据
                    requestUserInfo(targetBaseUser.getUserId(), msgHandler);
                }
                
                // 网络打开时，需要继续从服务端获取数据的情况
                int msgCount = DatabaseHelper.getInstance().getMessageCountBySession(targetBaseUser.getSessionId());
                
                // Only an empty local session triggers a server pull; if at least one message is
                // stored, the existing list is kept as is.
                if (msgCount < 1) {
                    // 重连的情况下获取历史消息
                    MessageHelper.getInstance().requestDownHistoryMessage(true, false);
                }
            } else if (!TextUtils.isEmpty(DataModel.getInstance().getTargetShopId())) { // 当屏幕点掉或者Activity被
                // destory,即DataModel中无目标用户数据,等重连成功,还需要获取
                // 店铺信息等一些其他相关内容
                getUserInfoByShopID(DataModel.getInstance().getTargetShopId(), customServiceType);
                
                // 重连的情况下获取历史消息
                MessageHelper.getInstance().requestDownHistoryMessage(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * 通知聊天界面刷新消息列表
     */
    private void sendHandleMessageToMessageAct(int what, int arg1, int arg2, Object obj) {
        // The UI handler is read at call time, so if the chat screen has none registered the
        // update is dropped silently.
        Handler messageActUiHandler = MessageActivity.getUiHandler();
        
        if (messageActUiHandler != null) {
            Message msg = messageActUiHandler.obtainMessage(what);
            
            // Zero arguments and a null obj are skipped, which leaves the values that
            // obtainMessage already provides, so passing 0 and "unset" mean the same thing to the
            // receiver.
            if (arg1 != 0) {
                msg.arg1 = arg1;
            }
            
            if (arg2 != 0) {
                msg.arg2 = arg2;
            }
            
            if (obj != null) {
                msg.obj = obj;
            }
            
            messageActUiHandler.sendMessage(msg);
        }
    }
    
    /*
     * 延迟通知
     */
    public void sendDelayHandleMessageToMessageAct(int what, int arg1, int arg2, Object obj, boolean isDelay) {
        // Same as sendHandleMessageToMessageAct, but with isDelay set the message is posted 400 ms
        // later. requestHistoryMessage uses the delay for local upward loads.
        Handler messageActUiHandler = MessageActivity.getUiHandler();
        
        if (messageActUiHandler != null) {
            Message msg = messageActUiHandler.obtainMessage(what);
            
            if (arg1 != 0) {
                msg.arg1 = arg1;
            }
            
            if (arg2 != 0) {
                msg.arg2 = arg2;
            }
            
            if (obj != null) {
                msg.obj = obj;
            }
            
            if (isDelay) {
                messageActUiHandler.sendMessageDelayed(msg, 400);
            } else {
                messageActUiHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * @Title: onReceiveMsgACK
     * @Description: 收到消息发送确认
     * @param obj
     */
    public synchronized void onReceiveMsgACK(Object obj) {
        // Anything other than a SendMessagePacket, or a packet without a response, is ignored.
        if (obj != null) {
            SendMessagePacket packet = null;
            
            try {
                if (obj instanceof SendMessagePacket) {
                    packet = (SendMessagePacket) obj;
                }
                
                if (packet != null) {
                    SendMessagePacket.SendMessageAckResponse response = packet
                            .getResponse();
                    
                    if (response != null) {
                        // Maps the server ack onto the local message: the header sequence number
                        // identifies the local message, and the server's id and time replace the
                        // local ones. State 2 is the same value saveMessageData assigns to stored
                        // non-image messages.
                        UpdateMessageStateEvent event = new UpdateMessageStateEvent();
                        event.setLocalMsgId(response.getHeader().getSeqNO());
                        event.setServerMsgId(response.getMsgId());
                        event.setState(2);
                        event.setServerCreateTime(response.getServerTime());
                        
                        // view中消息状态处理
                        sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_UPDATE_MESSAGE_STATE, 0, 0, event);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @Title: getCustomServiceTypeByShopId
     * @Description: 根据ShopId获取类型
     * @param shopId
     * @return type
     */
    public int getCustomServiceTypeByShopId(String shopId) {
        // One fixed shop id maps to 101 and every other id maps to 23. The shopId must not be
        // null, because equals is called on it.
        int type = 23;
        
        if (shopId.equals("14ejg")) {
            type = 101;
        }
        
        return type;
    }
    
    /**
     * 从商品详情页面跳过来时解析uri
     */
    public void convertUriFromDetailPage(Context context, Uri uri, Handler uiHandler, Handler msgHandler) {
        // Only URIs whose text contains "talk" are handled. Query pairs are copied into a map, so
        // if a name repeats, the last value wins.
        if ((uri != null) && uri.toString().contains("talk")) {
            List<NameValuePair> nameValuePairs = URLEncodedUtils.parse(URI.create(uri.toString()), "utf-8");
            HashMap<String, String> hmPairs = new HashMap<String, String>();
            
            for (NameValuePair item : nameValuePairs) {
                hmPairs.put(item.getName(), item.getValue());
            }
            
            String targetUserId = hmPairs.get("userId");
            
            // 先根据已有数据设置标题名称
            setTitleFromCache(targetUserId, uiHandler);
            
            // 聊天普通人
            if (!TextUtils.isEmpty(targetUserId)) {
                // The new BaseUser carries only the user id; name fields are filled later by
                // requestUserInfo.
                BaseUser targetBaseUser = new BaseUser(targetUserId);
                DataModel.getInstance().setTargetUser(targetBaseUser);
                
                uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_MESSAGE_ACT_REDRAW_WITH_NO_COUNT);
            }
            
            // 保存当前targetSessionId
            if (DataModel.getInstance().getTargetUser() != null) {
                String sessionId = null;
                
                // Type 1 keys the session by shop id and type 0 by user id. Any other type leaves
                // sessionId null, and setTargetSession stores that null.
                if (DataModel.getInstance().getTargetUser().getType() == 1) {
                    sessionId = SessionUtil.getSessionByShopId(DataModel.getInstance().getTargetUser().getShopId());
                } else if (DataModel.getInstance().getTargetUser().getType() == 0) {
                    sessionId = SessionUtil.getSessionByUserId(DataModel.getInstance().getTargetUser().getUserId());
                }
                
                DataModel.getInstance().setTargetSession(sessionId);
                
                // 获取历史消息
                MessageHelper.getInstance().requestDownHistoryMessage(true, false);
                
                // 去远程获取目标用户数据
                requestUserInfo(targetUserId, msgHandler);
            }
        }
    }
    
    /**
     * Looks the user up only in DataModel's target-user map, never in the database. Nothing is
     * posted when the handler is null, the id is empty or "null", or no cached card exists.
     */
    private void setTitleFromCache(String targetUserId, Handler uiHandler) {
        if (uiHandler != null) {
            BaseUser cacheBaseUser = null;
            
            if (!TextUtils.isEmpty(targetUserId) && !"null".equals(targetUserId)) {
                cacheBaseUser = DataModel.getInstance().getTargetUserMap().get(targetUserId);
            }
            
            if (cacheBaseUser != null) {
                Message message = uiHandler.obtainMessage();
                
                message.obj = cacheBaseUser;
                message.what = HandlerConstant.HANDLER_SET_TOP_TITLE_TEXT;
                
                uiHandler.sendMessage(message);
            }
        }
    }
    
    public void convertUriFromShareDetailPage(Uri uri, BaseUser toUser, Handler uiHandler) {
    }
    
    /**
     * @Title: getUserInfoByShopID
     * @Description: 请求用户数据（message 模块），仅在建立连接后获取一次
     * @param shopID
     * @param type
     */
    public void getUserInfoByShopID(String shopID, int type) {
        // Empty shop ids are skipped. Otherwise the id and type are packed, in that order, into a
        // packet of service 3, command 7, and queued without a callback.
        if (!TextUtils.isEmpty(shopID)) {
            Object[] obj = { shopID, type };
            Packet packet = PacketDistinguisher.make(3, 7, obj, true);// 编辑IMShopIDGetPacket数据并加入发送池
            
            PushActionToQueueTask task = new PushActionToQueueTask(packet, null);// 执行Task
            TaskManager.getInstance().trigger(task);
        }
    }
    
    /*
     * 发送已读未读状态给服务器
     */
    public void sendReadedStatusToServer(String userId) {
        // Queues a service 4, command 3 packet for the user without waiting for a reply; any
        // packet-building error is only printed.
        try {
            Object[] objReadAck = { userId };
            Packet packetReadAck = PacketDistinguisher.make(4, 3, objReadAck, false);// 确认MsgServer未读消息已接收
            PushActionToQueueTask taskReadAck = new PushActionToQueueTask(packetReadAck, null);
            TaskManager.getInstance().trigger(taskReadAck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @param shopId
     * @param sourceType
     */
    public void sendReadedStatusToServerForShop(String shopId, int sourceType) {
        // Uses a ReadShopMsgACK packet built directly rather than through PacketDistinguisher, and
        // queues it with no callback.
        try {
            ReadShopMsgACK.ConfirmUnReadMsgInfoPacketForShopRequest request = new ReadShopMsgACK.ConfirmUnReadMsgInfoPacketForShopRequest(
                    shopId, sourceType);
            Packet<ReadShopMsgACK.ConfirmUnReadMsgInfoPacketForShopResponse> packetReadAck = new ReadShopMsgACK(request);

            // 确认MsgServer未读消息已接收
            PushActionToQueueTask taskReadAck = new PushActionToQueueTask(packetReadAck, null);
            TaskManager.getInstance().trigger(taskReadAck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: blockUserCheck
     * @Description: 检查目标店铺或用户是否被屏蔽
     * @param uiHandler
     * @return void
     */
    public void blockUserCheck(final Handler uiHandler) {
        // When a target shop id is set, the shop is checked and the target user is ignored;
        // otherwise the target user's id is checked, and nothing happens when neither is
        // available.
        try {
            final String checkID = DataModel.getInstance().getTargetShopId();
            
            if (!TextUtils.isEmpty(checkID)) {
                blockUserCheck(checkID, true, uiHandler);
            } else {
                if (DataModel.getInstance().getTargetUser() != null) {
                    final String userCheckID = DataModel.getInstance().getTargetUser().getUserId();
                    
                    if (!TextUtils.isEmpty(userCheckID)) {
                        blockUserCheck(userCheckID, false, uiHandler);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Answers from DataModel's cache when needCheckBlock says no check is needed. Otherwise, if
     * online, it posts START_BLOCK_CHECK and asks the server; if offline, it replies "not
     * blocked". An exception also produces "not blocked", so the screen always gets some reply
     * unless the remote call fails.
     */
    private void blockUserCheck(final String id, final boolean isShopId, final Handler uiHandler) {
        try {
            if (!DataModel.getInstance().needCheckBlock(id)) {
                if (DataModel.getInstance().needBlock(id)) { // true - 屏蔽
                    uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_BLOCK_USER);
                } else { // 不屏蔽
                    uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_NOT_BLOCK_USER);
                }
            } else {
                if (IMSocketManager.getInstance().isOnline()) {
                    // 线上执行网络判断
                    uiHandler.sendEmptyMessage(HandlerConstant.START_BLOCK_CHECK);
                    
                    HashMap<String, String> hmParams = new HashMap<String, String>();
                    // Shop ids are sent under the key "bid" and user ids under "uid".
                    hmParams.put(isShopId ? "bid" : "uid", id);
                    
                    BaseApi.getInstance().post("http://www.im-platform.example/nmapi/im/v1/auth/isBlock", hmParams,
                            CheckBlockMeta.class, false, new UICallback<CheckBlockMeta>() {
                                @Override
                                public void onSuccess(CheckBlockMeta checkBlockMeta) {
                                    Logger.d(TAG, "checkIsBlocked#onSuccess, id:%s isShop:%d", id, isShopId ? 1 : 0);
                                    
                                    if (null != checkBlockMeta) {
                                        // The server verdict is cached through addBlock, so the
                                        // next check for the same id can be served from DataModel.
                                        CheckBlockMeta.Result response = checkBlockMeta.getResult();
                                        
                                        if (uiHandler != null) {
                                            if (response.isBlock) { // true-屏蔽
                                                uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_BLOCK_USER);
                                            } else {
                                                uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_NOT_BLOCK_USER);
                                            }
                                        }
                                        
                                        DataModel.getInstance().addBlock(id, response.isBlock);
                                    }
                                }
                                
                                @Override
                                public void onFailure(int code, String msg) {
                                    // A failed request only logs; no SHOULD_ message is posted, so
                                    // the screen keeps whatever state START_BLOCK_CHECK left it
                                    // in.
                                    Logger.e(TAG, "checkIsBlocked#onFailure(%d,%s)", code, msg);
                                }
                            });
                } else {
                    uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_NOT_BLOCK_USER);
                }
            }
        } catch (Exception e) {
            uiHandler.sendEmptyMessage(HandlerConstant.SHOULD_NOT_BLOCK_USER);
        }
    }
    
    /**
     * @Title: requestUserInfo
     * @param userId
     * @param isRefreshUI
     */
    public void requestUserInfo(String userId, final boolean isRefreshUI) {
        // Requests one user's card and, on success, drains the returned queue into DataModel. With
        // isRefreshUI set, it then asks the chat screen to redraw. Empty ids are skipped; timeouts
        // and failures do nothing.
        try {
            if (!TextUtils.isEmpty(userId)) {
                ArrayList<String> userList = new ArrayList<String>();
                
                userList.add(userId);
                
                sendTaskForUserInfo(userList, new ActionCallback<Packet>() {
                    @Override
                    public void onSuccess(Packet packet) {
                        if (packet != null) {
                            try {
                                RequestUsersInfoPacket.RequestUsersInfoPacketResponse response = (RequestUsersInfoPacket.RequestUsersInfoPacketResponse) packet
                                        .getResponse();
                                Queue<BaseUser> baseUserList = response.getBaseUserList();
                                
                                // poll removes each entry, so the response's queue is empty
                                // afterwards; null entries are skipped.
                                while (baseUserList.size() > 0) {
                                    BaseUser contactUser = baseUserList.poll();
                                    
                                    if (contactUser != null) {
                                        DataModel.getInstance().addUser(contactUser);
                                    }
                                }
                                
                                if (isRefreshUI) {
                                    // 刷新View
                                    sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_REFRESH_UI, 0, 0, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    @Override
                    public void onTimeout(Packet packet) {
                    }
                    
                    @Override
                    public void onFaild(Packet packet) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: requestUserInfo
     * @Description: 消息界面中获取用户信息
     * @param msgHandler
     */
    public void requestUserInfo(String userId, final Handler msgHandler) {
        // Unlike the boolean overload, this one does not check for an empty id. The raw reply
        // packet is forwarded to msgHandler, whose what code comes from the packet's service and
        // command ids.
        try {
            ArrayList<String> userList = new ArrayList<String>();
            
            userList.add(userId);
            sendTaskForUserInfo(userList, new ActionCallback<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    sendMessageToMsgHandler(packet, msgHandler);
                }
                
                @Override
                public void onTimeout(Packet packet) {
                }
                
                @Override
                public void onFaild(Packet packet) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: requestUserInfo
     * @Description: 重新获取名片且触发回调
     */
    public void requestUserInfo(String userId, ActionCallback callBack) {
        // Lets the caller handle success, timeout and failure through its own callback.
        try {
            ArrayList<String> userList = new ArrayList<String>();
            
            userList.add(userId);
            sendTaskForUserInfo(userList, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: requestUserInfoForMessage
     * @Description: 消息界面中获取用户信息
     * @param msgHandler
     */
    public void requestUserInfoForMessage(String userId, final Handler msgHandler) {
        // Does the same as requestUserInfo(String, Handler); saveMessageData uses it to fetch an
        // unknown sender's card for the contact list.
        try {
            ArrayList<String> userList = new ArrayList<String>();
            
            userList.add(userId);
            sendTaskForUserInfo(userList, new ActionCallback<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    sendMessageToMsgHandler(packet, msgHandler);
                }
                
                @Override
                public void onTimeout(Packet packet) {
                }
                
                @Override
                public void onFaild(Packet packet) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: onImageUploadFinish
     * @Description: 消息最后处理 -- 图片上传成功后
     * @param obj
     */
    public void onImageUploadFinish(Object obj, Handler uiHandler, Handler msgHandler) {
        // Runs after an upload with the ImageMessage that carries the returned URL. An empty
        // decoded URL, including one left empty because decoding threw, marks the send as failed
        // on uiHandler. Otherwise the local file is copied, the message content is rewritten, the
        // bubble cache is primed, the row is updated, and the message is sent.
        if (obj != null) {
            try {
                ImageMessage messageInfo = (ImageMessage) obj;
                
                String imageUrl = messageInfo.getUrl();
                String realImageURL = "";
                
                try {
                    // The server URL arrives percent-encoded; for example "a%2Fb.jpg" decodes to
                    // "a/b.jpg", and the decoded form is what gets stored and sent.
                    realImageURL = URLDecoder.decode(imageUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                // 设置URL
                messageInfo.setUrl(realImageURL);
                
                // 上传失败
                if (realImageURL.equals("")) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = HandlerConstant.HANDLER_MSG_SEND_FAILED;
                    msg.obj = messageInfo;
                    
                    uiHandler.sendMessage(msg);
                } else {
                    String savePath = CommonUtil.getImagePath(realImageURL);
                    
                    // 将原图片Copy到
                    ImageTools.copyImage(messageInfo.getSavePath(), savePath);
                    // The save path must be switched after the copy, because copyImage reads from
                    // the old path.
                    messageInfo.setSavePath(savePath);
                    
                    // 以标记包裹图片URL作为消息内容
                    messageInfo.setMsgContent("&$#@~^@[{:" + realImageURL
                            + ":}]&$~@#@");
                    
                    // 设置气泡图片缓存
                    Context context = APPEntrance.getInstance().getContext();
                    
                    if (context != null) {
                        // Decodes the copied file, so the cache key path and the bitmap refer to
                        // the same bytes that the message now points at.
                        Bitmap bitmap = BitmapConfig.decodeBitmapFromFile(savePath);
                        AsyncBubbleBitmapLoader.getInstance().setCacheBubbleBitmap(bitmap, savePath, realImageURL);
                    }
                    
                    // 消息重新存储到数据库
                    DatabaseHelper.getInstance().updateMessageInfo(messageInfo);
                    
                    // 执行发送
                    doSendTask(messageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @Title: getMessageInfoByImageItem
     * @Description: 根据图片获取待发送图片消息
     * @param item
     * @return
     */
    public ImageMessage getMessageInfoByImageItem(ImageItem item) {
        // Returns null for a null item, for a missing target user or on any exception; otherwise
        // returns an outgoing image message in state 1 with an empty content.
        ImageMessage msg = null;
        
        if (item != null) {
            try {
                msg = new ImageMessage();
                
                // Prefers the full image, then the thumbnail, and records no path when neither
                // file exists on disk.
                if (!TextUtils.isEmpty(item.getImagePath()) && new File(item.getImagePath()).exists()) {
                    // 这里因包含存储卡路径，因此要判断是否为存储卡路径，哪些用户无SDK，那么不存在本地路径 直接设置null即可，后续再次做判断处理
                    msg.setSavePath(item.getImagePath());
                } else if (!TextUtils.isEmpty(item.getThumbnailPath()) && new File(item.getThumbnailPath()).exists()) {
                    msg.setSavePath(item.getThumbnailPath());
                } else {
                    msg.setSavePath(null);
                }
                
                // 此处不能用sessionId预先判断，targetUser在此处时更为了解
                BaseUser targetUser = DataModel.getInstance().getTargetUser();
                
                if (targetUser == null) {
                    return null;
                }
                
                // 设置发送者 -- 登录者
                msg.setMsgFromUserId(DataModel.getInstance().getLoginUser().getUserId());
                
                // 时间属性
                msg.setCreated(getMsgCurrentCreate());
                
                // Display type 9 is the image type that getMessageOverviewText and
                // retsetLoadStateForUnAvailuableSDCARD check for.
                msg.setDisplayType(9);
                
                msg.setMsgContent("");
                
                msg.setMsgAttachContent("");
                
                // 设置聊天对象
                msg.setTargetId(targetUser.getUserId());
                
                msg.setMsgType(1);
                
                // 消息状态为发送中
                msg.setMsgLoadState(1);
                
                // 消息ID
                int maxId = DatabaseHelper.getInstance().getLocalMaxMessageId(msg.getSessionId()) + 1;
                msg.setMsgId(maxId);
            } catch (Exception e) {
                e.printStackTrace();
                msg = null;
            }
        }
        
        return msg;
    }
    
    /**
     * @Title: sendImageMessage
     * @Description: 创建图片消息 -- 重新发送图片消息
     * @param messageList
     */
    public void sendImageMessage(Context context, TreeSet<BaseMessage> messageList) {
        try {
            // Needs a non-empty set. Every message is registered with ResendHelper before any of
            // them is shown or stored.
            if ((context != null) && (messageList != null) && messageList.size() >= 1) {
                String sessionId = null;
                boolean isOnline = IMSocketManager.getInstance().isOnline();
                
                ResendHelper.getInstance().addSendMessage(messageList);
                
                for (BaseMessage message : messageList) {
                    if (message != null) {
                        // After the loop, sessionId holds the session of the last non-null message
                        // in iteration order, and that session alone is resent.
                        sessionId = message.getSessionId();
                        
                        message.setMsgLoadState(1);
                        
                        if (message != null) {
                            // view处理
                            sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD, 0, 0, message);
                        }
                        
                        // 存储到数据库
                        DatabaseHelper.getInstance().addMessage(message);
                    }
                }
                
                // 更新会话
                ContactHelper.getInstance().updateContactByMessage(sessionId, messageList.last());
                
                // When offline, the messages stay stored in state 1 and are not sent here.
                if (isOnline) {
                    if (!TextUtils.isEmpty(sessionId)) {
                        ResendHelper.getInstance().resendMessage(context, sessionId);
                    }
                    
                    // 取消禁止用户限制
                    cancelForbiddenTargetUser();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: sendImageMessage
     * @Description: 发送图片消息
     * @param context
     * @param message
     * @param needSolveData
     */
    public void sendImageMessage(Context context, ImageMessage message, boolean needSolveData) {
        // With needSolveData set, the message is treated as new: it is shown, stored and handed to
        // ResendHelper to send. Without it, the message is assumed to be stored already: it goes
        // through the upload task when online, or gets a failure dispatch when offline.
        try {
            if ((context != null) && (message != null)) {
                // A message whose id and session are already in the sending list is ignored, so
                // repeated taps or resends do not queue it twice.
                if (ResendHelper.getInstance().isSendingListContainsMsg(message.getMsgId(), message.getSessionId())) {
                    return;
                }
                
                message.setMsgLoadState(1);
                
                // 防控消息
                if (needSolveData) {
                    // New messages go to the send list and resends go to the sending list; the
                    // ResendHelper entries decide how resendMessage and the duplicate check see
                    // them.
                    ResendHelper.getInstance().addSendMessage(message);
                } else {
                    ResendHelper.getInstance().addSendingMessage(message);
                }
                
                // view处理
                if (needSolveData) {
                    if (message != null) {
                        // view处理
                        sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD, 0, 0, message);
                    }
                    
                    // 存储到数据库里
                    DatabaseHelper.getInstance().addMessage(message);
                }
                
                if (needSolveData) {
                    // 执行发送
                    ResendHelper.getInstance().resendMessage(context, message.getSessionId());
                } else {
                    if (IMSocketManager.getInstance().isOnline()) {
                        // 创建存放消息的列表
                        List<ImageMessage> messageList = new ArrayList<ImageMessage>();
                        
                        messageList.add(message);
                        
                        // The upload task carries the current IM token field, so a token must
                        // already exist before an image is uploaded.
                        String Dao = IMTokenManager.getInstance().getImToken().dao;
                        UploadImageTask upTask = new UploadImageTask("https://www.im-platform.example/upload/addpic/",
                                Dao, messageList);
                        
                        // 方式1相当于通过线程返回上传结果
                        TaskManager.getInstance().trigger(upTask);
                        
                        // 取消禁止用户限制
                        cancelForbiddenTargetUser();
                    } else {
                        // 发送失败消息
                        MessageDispatchCenter.getInstance().sendMessage(HandlerConstant.HANDLER_MSG_SEND_FAILED, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: sendAudioMessage
     * @Description: 语音消息发送
     * @param context
     * @param message
     * @param audioSavePath
     * @param audioLen
     */
    public void sendAudioMessage(final Context context, AudioMessage message, String audioSavePath, int audioLen,
            boolean needSolveData) {
        try {
            if ((context != null) && (message != null)) {
                if (ResendHelper.getInstance().isSendingListContainsMsg(message.getMsgId(), message.getSessionId())) {
                    return;
                }
                
                message.setMsgLoadState(1);
                
                if (needSolveData) {
                    // 防控消息
                    ResendHelper.getInstance().addSendMessage(message);
                } else {
                    ResendHelper.getInstance().addSendingMessage(message);
                }
                
                // view处理
                if (needSolveData) {
                    if (message != null) {
                        // view处理
                        sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD, 0, 0, message);
                    }
                    
                    // 数据保存到数据库
                    DatabaseHelper.getInstance().addMessage(message);
                    
                    // 更新Contact 显示
                    ContactHelper.getInstance().updateContactByMessage(message.getSessionId(), message);
                }
                
                if (needSolveData) {
                    // 执行发送
                    ResendHelper.getInstance().resendMessage(context, message.getSessionId());
                } else {
                    if (IMSocketManager.getInstance().isOnline()) {
                        // 异步执行创建音频消息
                        SendAudioMessageTask sendTask = new SendAudioMessageTask(context, message, audioSavePath,
                                audioLen);
                        sendTask.setCallBack(new TaskCallback() {
                            @Override
                            public void callback(Object result) {
                                // 如果内容为空，提示写入语音文件失败
                                if (result == null) {
                                    PinkToast.makeText(context,
                                            context.getResources().getString(R.string.write_audio_file_failed),
                                            1).show();
                                }
                            }
                        });
                        TaskManager.getInstance().trigger(sendTask);
                        
                        // 取消禁止用户限制
                        cancelForbiddenTargetUser();
                    } else {
                        // 发送失败消息
                        MessageDispatchCenter.getInstance().sendMessage(HandlerConstant.HANDLER_MSG_SEND_FAILED, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: sendTextMessage
     * @Description: 文本消息发送处理,由界面调用或者发送失败重连后调用
     * @param context
     * @param message
     * @param needSolveData
     */
    public void sendTextMessage(Context context, BaseMessage message, boolean needSolveData) {
        // Called both from the screen with needSolveData set and after reconnect without it; the
        // two paths differ just as in sendImageMessage. When online, a resend sends the packet
        // directly through doSendTask.
        try {
            if ((context != null) && (message != null)) {
                if (ResendHelper.getInstance().isSendingListContainsMsg(message.getMsgId(), message.getSessionId())) {
                    return;
                }
                
                message.setMsgLoadState(1);
                
                // 防控消息
                if (needSolveData) {
                    ResendHelper.getInstance().addSendMessage(message);
                } else {
                    ResendHelper.getInstance().addSendingMessage(message);
                }
                
                // view处理
                if (needSolveData) {
                    if (message != null) {
                        // view处理
                        sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD, 0, 0, message);
                    }
                    
                    // 数据保存到数据库
                    DatabaseHelper.getInstance().addMessage(message);
                    
                    // 更新Contact 显示
                    ContactHelper.getInstance().updateContactByMessage(message.getSessionId(), message);
                }
                
                if (needSolveData) {
                    // 执行发送
                    ResendHelper.getInstance().resendMessage(context, message.getSessionId());
                } else {
                    if (IMSocketManager.getInstance().isOnline()) {
                        // 执行发送
                        CalcUtil.endCalc("将SendTask 入Task队列.");
                        doSendTask(message);
                        
                        // 取消禁止用户限制
                        cancelForbiddenTargetUser();
                    } else {
                        // 发送失败消息
                        MessageDispatchCenter.getInstance().sendMessage(HandlerConstant.HANDLER_MSG_SEND_FAILED, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: cancelForbiddenTargetUser
     * @Description: 取消禁止发送
     * @return void
     */
    private void cancelForbiddenTargetUser() {
    	
    }
    
    /**
     * @Title: doSendTask
     * @Description: 执行发送任务
     */
    private void doSendTask(final BaseMessage msgInfo) {
        // Wraps the message in a service 4, command 1 packet and queues it. On success the reply
        // goes to both ResendHelper's handler and the chat screen's handler. On timeout or
        // failure, a timeout dispatch is sent for the message held in the request, and a failure
        // counter is recorded by message kind.
        if (msgInfo != null) {
            try {
                Object[] objs = { msgInfo };
                Packet packet = PacketDistinguisher.make(4, 1, objs, true);
                
                ActionCallback<Packet> callback = new ActionCallback<Packet>() {
                    @Override
                    public void onSuccess(Packet request) {
                        // 通知重发界面
                        MessageHelper.getInstance().sendMessageToMsgHandler(request,
                                ResendHelper.getInstance().getMsgHandler());
                        
                        // 通知消息界面更新
                        MessageHelper.getInstance().sendMessageToMsgHandler(request, MessageActivity.getMsgHandler());
                    }
                    
                    @Override
                    public void onTimeout(Packet request) {
                        if (request != null) {
                            SendMessagePacket.SendMessageRequest ssRequest = (SendMessagePacket.SendMessageRequest) request
                                    .getRequest();
                            
                            if (ssRequest != null) {
                                BaseMessage info = ssRequest.getMsgInfo();
                                
                                if (info != null) {
                                    // 发送超时
                                    MessageDispatchCenter.getInstance().sendMessage(HandlerConstant.HANDLER_MSG_SEND_TIMEOUNT, info);
                                    
                                    // The kind is taken from the original msgInfo, not from the
                                    // request's copy. Images and audio are told apart by class;
                                    // other messages are split by msgType, where 5 counts as
                                    // emotion and the rest as text.
                                    if (msgInfo instanceof ImageMessage) {
                                        StatisticsUtil.addSendMessageFailed("MESSAGE_TYPE_IMAGE");
                                    } else if (msgInfo instanceof AudioMessage) {
                                        StatisticsUtil.addSendMessageFailed("MESSAGE_TYPE_AUDIO");
                                    } else {
                                        if (msgInfo.getMsgType() == 5) {
                                            StatisticsUtil.addSendMessageFailed("MESSAGE_TYPE_EMOTION");
                                        } else {
                                            StatisticsUtil.addSendMessageFailed("MESSAGE_TYPE_TEXT");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFaild(Packet packet) {
                        // Failure is handled exactly like a timeout, so the UI cannot distinguish
                        // the two.
                        onTimeout(packet);
                    }
                };
                
                PushActionToQueueTask task = new PushActionToQueueTask(packet, callback);
                TaskManager.getInstance().trigger(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @Title: sendMessageToMsgHandler
     * @Description: 消息发送
     * @param packet
     * @param msgHandler
     */
    public void sendMessageToMsgHandler(Packet packet, Handler msgHandler) {
        // Packets without a response or header are dropped, as are null handlers.
        try {
            if ((packet != null) && (msgHandler != null)) {
                if ((packet.getResponse() != null) && (packet.getResponse().getHeader() != null)) {
                    int serviceId = packet.getResponse().getHeader().getServiceId();
                    int commandId = packet.getResponse().getHeader().getCommandId();
                    
                    Message msg = new Message();
                    // Combines the two ids into one code; for example, service 3 with command 17
                    // gives 3 * 1000 + 17 = 3017. Receivers switch on these combined codes.
                    msg.what = serviceId * 1000 + commandId;
                    msg.obj = packet;
                    msgHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: sendTaskForUserInfo
     * @Description: 组装并发送RequestUserInfoTask 的task任务
     * @param userIdList
     */
    public void sendTaskForUserInfo(ArrayList<String> userIdList, ActionCallback callback) {
        // Every requestUserInfo variant ends here: the id list becomes a service 3, command 17
        // packet, and the given callback is attached to the queued task.
        try {
            Object[] obj = { userIdList };
            Packet packet = PacketDistinguisher.make(3, 17, obj, true);
            PushActionToQueueTask task = new PushActionToQueueTask(packet, callback);
            TaskManager.getInstance().trigger(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: retsetLoadStateForUnAvailuableSDCARD
     * @Description: SDCARD不可用时重设图片消息的加载状态
     * @param msgList
     */
    public void retsetLoadStateForUnAvailuableSDCARD(TreeSet<BaseMessage> msgList) {
        // Does nothing while the SD card is available. Otherwise, every image message in the set
        // is marked state 3 and written back one by one, and a null set fails inside the try and
        // is only printed.
        try {
            if (!FileUtil.isSdCardAvailuable()) {
                for (BaseMessage info : msgList) {
                    if (info.getDisplayType() == 9) {
                        info.setMsgLoadState(3);
                        
                        DatabaseHelper.getInstance().updateMessageInfo(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the content or target id is empty or when building fails. Otherwise
     * returns a text message with display type 7, filled by setMsgBaseInfo.
     */
    public BaseMessage obtainTextMessage(String targetUserId, String content, int msgType) {
        BaseMessage message = null;
        
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            
            if (TextUtils.isEmpty(targetUserId)) {
                return null;
            }
            
            message = new BaseMessage();
            
            message.setMsgContent(content);
            
            int displayType = 7;
            
            message = setMsgBaseInfo(DataModel.getInstance().getLoginUser().getUserId(), targetUserId, displayType,
                    msgType, message);
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        
        return message;
    }
    
    /**
     * @Title: setMsgBaseInfo
     * @param fromId
     * @param toId
     * @param msgDisplayType
     * @param msgType
     * @param msg
     * @return
     */
    public BaseMessage setMsgBaseInfo(String fromId, String toId, int msgDisplayType, int msgType, BaseMessage msg) {
        // Fills in sender, current time, target, types, state 1 and an empty attachment, then
        // takes the next local id for the session. Returns null for a null message or empty ids,
        // and also when any step throws.
        try {
            if ((msg == null) || TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toId)) {
                return null;
            }
            
            msg.setMsgFromUserId(fromId);
            
            // 时间属性
            msg.setCreated(getMsgCurrentCreate());
            
            msg.setTargetId(toId);
            
            msg.setDisplayType(msgDisplayType);
            
            msg.setMsgType(msgType);
            
            // 消息状态
            msg.setMsgLoadState(1);
            
            // 附加内容
            msg.setMsgAttachContent("");
            
            // 消息ID
            int maxId = DatabaseHelper.getInstance().getLocalMaxMessageId(msg.getSessionId()) + 1;
            msg.setMsgId(maxId);
        } catch (Exception e) {
            e.printStackTrace();
            
            msg = null;
        }
        
        return msg;
    }
    
    /**
     * @Title: setMsgAudioContent
     * @Description: 将音频文件内容转化成音频消息文体
     * @param msg
     */
    public void setMsgAudioContent(AudioMessage msg) {
        if (msg != null) {
            try {
                // A negative play time leaves the content unset. A zero length is allowed.
                int tLen = msg.getPlayTime();
                
                if (tLen >= 0) {
                    byte[] result = CommonUtil.intToBytes(tLen);
                    String msgAudioSavePath = msg.getSavePath();
                    
                    if ((msgAudioSavePath != null) && !TextUtils.isEmpty(msgAudioSavePath)) {
                        byte[] bytes = FileUtil.getFileContent(msgAudioSavePath);
                        
                        if (bytes != null) {
                            int contentLength = bytes.length;
                            // The content is the play time as four bytes followed by the raw file;
                            // for example, a 1000-byte file gives a 1004-byte array. It relies on
                            // intToBytes returning at least four bytes.
                            byte[] byteAduioContent = new byte[contentLength + 4];
                            
                            System.arraycopy(result, 0, byteAduioContent, 0, 4);
                            System.arraycopy(bytes, 0, byteAduioContent, 4,
                                    contentLength);
                            msg.setAudioContent(byteAduioContent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @Title: saveMessageData
     * @Description: 消息数据存储到本地
     * @param message
     */
    synchronized private void saveMessageData(BaseMessage message) {
        // Called once per incoming message. It sets the load state, then stores the message and
        // counts it as unread only when the peer is a known contact or has a usable name.
        // Otherwise it stores nothing and requests the peer's card for the contact list.
        try {
            // 设置消息状态
            if (message.getDisplayType() != 9) {
                message.setMsgLoadState(2);
            } else if (!FileUtil.isSdCardAvailuable()) {
                message.setMsgLoadState(3);
            }
            
            String userId;
            
            // The peer is whichever side is not the logged-in user; for messages the user sent
            // from another device, that is the target.
            if (DataModel.getInstance().getLoginUser().getUserId().equals(message.getMsgFromUserId())) {
                userId = message.getTargetId();
            } else {
                userId = message.getMsgFromUserId();
            }
            
            BaseUser contactBaseUser = null;
            
            if (!TextUtils.isEmpty(userId)) {
                contactBaseUser = DataModel.getInstance().getUser(userId);
            }
            
            boolean isInContact = false;
            
            if (contactBaseUser != null) {
                String id;
                String type = "user";
                
                // A card with a shop id is looked up as a "shop" contact under that id; otherwise
                // as a "user" contact under the user id.
                if (!TextUtils.isEmpty(contactBaseUser.getShopId())) {
                    id = contactBaseUser.getShopId();
                    type = "shop";
                } else {
                    id = contactBaseUser.getUserId();
                }
                
                isInContact = ContactHelper.getInstance().isInContact(id, type);
            }
            
            if (isInContact
                    || ((contactBaseUser != null) && (!TextUtils.isEmpty(contactBaseUser.getName()) || !TextUtils
                            .isEmpty(contactBaseUser.getNickName())))) {
                // 如果会话已经存在或者存在用户名和昵称，直接相加，无需重新获取联系人
                if (!isInContact && (contactBaseUser != null)) {
                    DatabaseHelper.getInstance().insertContact(contactBaseUser);
                }
                
                // 存储到数据库
                DatabaseHelper.getInstance().addMessage(message);
                
                // 未读消息计数
                DataModel.getInstance().addUnReadMessage(message.getSessionId(), message);
            } else {
                // 获取不到名片时，先请求联系人信息
                requestUserInfoForMessage(userId, ContactFragment.getMsgHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: onRecvUnreadMsgCount
     * @Description: 接收到未读消息
     * @param msg
     */
    public void onRecvUnreadMsgCount(Object msg) {
        if (msg != null) {
            try {
                // Each entry with at least one unread message and a non-null sender triggers its
                // own service 4, command 8 request, the same packet that
                // requestUnreadMessage(String, ActionCallback) builds. Entries with a count of
                // zero are skipped.
                UnReadMsgCountPacket _packet = (UnReadMsgCountPacket) msg;
                ArrayList<UnReadMsgCountInfo> unreadMsgCountList = _packet
                        .getResponse().getUnReadMsgCountList();
                
                for (int i = 0; i < unreadMsgCountList.size(); i++) {
                    UnReadMsgCountInfo info = unreadMsgCountList.get(i);
                    
                    if (info.getUnReadCount() >= 1) {
                        Object[] obj = { info.getFromUserId() };
                        
                        if (obj[0] != null) {
                            Packet packet = PacketDistinguisher.make(4, 8, obj, true);
                            PushActionToQueueTask task = new PushActionToQueueTask(packet, null);
                            
                            TaskManager.getInstance().trigger(task);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /*
     * 首次获取未读消息
     */
    public void requestUnreadMessage() {
        try {
            // Sends a service 4, command 6 packet with no arguments and no callback; the reply
            // arrives through the general packet dispatch.
            Packet _packet = PacketDistinguisher.make(4, 6, null, false);
            PushActionToQueueTask unreadMsgTask = new PushActionToQueueTask(_packet, null);
            TaskManager.getInstance().trigger(unreadMsgTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * 根据UserId或者ShopId获取对应的未读消息
     */
    public void requestUnreadMessage(String userId, ActionCallback callback) {
        // Does nothing for an empty id.
        if (!TextUtils.isEmpty(userId)) {
            Object[] obj = { userId };
            Packet packet = PacketDistinguisher.make(4, 8, obj, true);
            PushActionToQueueTask task = new PushActionToQueueTask(packet, callback);
            TaskManager.getInstance().trigger(task);
        }
    }
    
    /**
     * @Title: onReceiveSysPushMessage
     * @Description: 接收到推送信息
     * @param object
     */
    public void onReceiveSysPushMessage(Context context, Object object) {
        // Accepts either a CINFOPacket or a CINFOPushPacket and takes the push-info map from its
        // response. Any other object, or a missing response, does nothing.
        try {
            Map<String, Integer> pushInfo = null;
            
            Packet packet;
            
            if (object != null && object instanceof CINFOPacket) {

                packet = (CINFOPacket) object;
                
                if (packet == null) {
                    return;
                }
                
                CINFOPacket.CINFOPacketResponse response = (CINFOPacket.CINFOPacketResponse) packet.getResponse();
                
                if (response == null) {
                    return;
                }
                
                pushInfo = response.getPushInfo();
            } else if (object != null && object instanceof CINFOPushPacket) {
                packet = (CINFOPushPacket) object;
                
                if (packet == null) {
                    return;
                }

                CINFOPushPacket.PushPacketResponse response = (CINFOPushPacket.PushPacketResponse) packet.getResponse();
                
                if (response == null) {
                    return;
                }
                
                pushInfo = (response).getPushInfo();
            }
            
            if (pushInfo != null) {
                // The contact list is refreshed only if its handler exists. The push info is still
                // stored in DataModel and the unread notification is still raised either way.
                if (ContactFragment.getUiHandler() != null) {
                    Logger.d(TAG, "onReceiveSysPushMessage## REFRESH");
                    Message message = ContactFragment.getUiHandler().obtainMessage();
                    message.what = HandlerConstant.HANDLER_CONTACTS_TO_REFRESH_NOTICE;
                    message.obj = pushInfo;
                    ContactFragment.getUiHandler().sendMessage(message);
                }
                
                PushMessage pushMessage = new PushMessage();
                pushMessage.setPushInfo(pushInfo);
                
                DataModel.getInstance().setPushMessage(pushMessage);
                
                // 发出通知
                UnreadMsgNotify.getInstance().doNotify(21);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: handlerUnreadMessageData
     * @Description: 处理未读消息 服务器将未读消息全部发送
     * @param packet
     */
    synchronized public String handlerUnreadMessageData(Packet packet) {
        // Saves every message from an unread-info response. Returns the session of the last
        // non-null message, "" when there was none, or null for a missing packet or response or on
        // an exception.
        String sessionId = null;
        
        if (packet == null) {
            return null;
        }
        
        try {
            UnReadMsgInfoPacket.UnReadMsgInfoResponse response = (UnReadMsgInfoPacket.UnReadMsgInfoResponse) packet.getResponse();
            
            if (response == null) {
                return null;
            }
            
            TreeSet<BaseMessage> msgList = response.getUnReadMsgInfoList();
            
            for (BaseMessage message : msgList) {
                if (message != null) {
                    saveMessageData(message);
                    
                    sessionId = message.getSessionId();
                }
            }
            
            if (sessionId == null) {
                sessionId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            sessionId = null;
        }
        
        return sessionId;
    }
    
    /*
     * 发送失败的消息
     */
    public TreeSet<BaseMessage> getSendFailedMessages(String sessionId) {
        // Reads from the database only; it does not touch ResendHelper's lists.
        TreeSet<BaseMessage> failedMsgList = DatabaseHelper.getInstance().getFailedMessageList(sessionId);
        return failedMsgList;
    }
    
    /**
     * @Title: handlerOnlineMessageData
     * @Description: 处理在线消息 -- 注：在线消息包会进行消息拆分，因此一个包会能拆分出多个消息
     * @param packet
     * @return
     */
    synchronized public String handlerOnlineMessageData(Packet packet) {
        // One online packet can hold several split messages, and each is saved. Returns the last
        // non-null message's session, or "" when that message had a null session. Unlike
        // handlerUnreadMessageData, it returns null when no message was saved or the packet,
        // response or split result is missing.
        String sessionId = null;
        
        if (packet == null) {
            return null;
        }
        
        try {
            RecvMessagePacket.RecvMesageResponse response = (RecvMessagePacket.RecvMesageResponse) packet.getResponse();
            
            if (response == null) {
                return null;
            }
            
            PacketContentAnalyse packetContentAnalyse = response.getMsgSpliteResult();
            
            if (packetContentAnalyse == null) {
                return null;
            }
            
            TreeSet<BaseMessage> msgList = packetContentAnalyse.getMsgList();
            
            for (BaseMessage message : msgList) {
                if (message != null) {
                    saveMessageData(message);
                    
                    if (message.getSessionId() == null) {
                        sessionId = "";
                    } else {
                        sessionId = message.getSessionId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sessionId = null;
        }
        
        return sessionId;
    }
    
    /**
     * @Title: getDBHistoryMessages
     * @Description: 获取历史消息
     * @param sessionId
     * @return
     */
    public TreeSet<BaseMessage> getDBHistoryMessages(String sessionId, int offset, int size, boolean firstLoad) {
        // firstLoad is passed straight through to the database query, which decides how pending
        // resends are included.
        TreeSet<BaseMessage> historyMsgInfo = null;
        
        // 这里在重试重发消息的情况下，历史消息不管是不是第一次加载消息，都要进行重新判断，以便确保重发消息一并显示
        historyMsgInfo = DatabaseHelper.getInstance().getLocalChatList(sessionId, offset, size, firstLoad);
        
        return historyMsgInfo;
    }
    
    /**
     * @Title: getMessageOverviewText
     * @Description: 获取概览 -- 不同消息类型的处理
     * @param content
     * @param displayType
     * @return
     */
    public String getMessageOverviewText(String content, int displayType) {
        // Display type 8 becomes a voice label and 9 an image label, using the resource string
        // when a context exists and a fixed fallback otherwise. Type 12 parses JSON and shows the
        // count under key "v", clamped at 0; for example, v = -3 gives "0" and a missing key gives
        // "0". Any other type returns the content unchanged.
        Context context = APPEntrance.getInstance().getContext();
        
        if (8 == displayType) {
            if (context != null) {
                content = context.getString(R.string.im_message_constant_voice_str);
            } else {
                content = "[ 语音 ]";
            }
        } else if (9 == displayType) {
            if (context != null) {
                content = context.getString(R.string.im_message_constant_image_str);
            } else {
                content = "[ 图片 ]";
            }
        } else if (12 == displayType) {
            String newContent = content;

            Map<String, Integer> pushInfo = JsonUtil.getPushinfoByJson(newContent);
            int count = 0;

            if (pushInfo.containsKey("v")) {
                count = pushInfo.get("v");
            }

            if (count < 0) {
                count = 0;
            }
            content = Integer.toString(count);
        }
        
        return content;
    }
    
    /**
     * @Title: requestHistoryMessage
     * @Description: 请求历史消息
     * @param direction
     *            1：向上取 2：向下取
     * @param msgID
     *            每次向服务器发送请求数据的上一次的msgID
     */
    synchronized public void requestHistoryMessage(int direction, int msgID, boolean isFirstRequest,
            boolean ignoreDownLocalData, String sessionId) {
        // Direction 1 loads older messages and direction 2 loads newer ones. A local hit on an
        // upward load answers from the database and skips the server; a downward load shows local
        // rows (unless ignored) and then always asks the server. Both directions request 15
        // messages.
        try {
            // An id of 0 means there is no known anchor, so the call becomes an upward load from
            // -1. This happens even when the caller asked for a downward load.
            if (msgID == 0) {
                direction = 1;
                msgID = -1;
            }
            
			if (direction == 1) {
                if (TextUtils.isEmpty(sessionId)) {
                    return;
                }
				// Up to 15 stored messages relative to msgID are looked for; if any exist, they
				// are posted with a 400 ms delay and arg1 = 1, the refresh animation is told to
				// close, and no server request is made.
				TreeSet<BaseMessage> remainMessageData = DatabaseHelper.getInstance().getRemainMessageData(msgID,sessionId, 15);
				if (remainMessageData != null && remainMessageData.size() > 0) {
					if (mRequestHistoryDataListener != null) {
						mRequestHistoryDataListener.closeListViewRefreshAnim(true);
					}
					sendDelayHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST, 1, direction, remainMessageData, true);
					return ;
				}
			} else {
				if (!ignoreDownLocalData) {
					// These local rows are posted at once with arg1 = 0; the server request below
					// still runs, and handleHistoryMessage adds only rows that the database
					// accepts.
					TreeSet<BaseMessage> remainMessageData = DatabaseHelper.getInstance().getChatList(sessionId, 0, 15);
					if (remainMessageData != null && remainMessageData.size() > 0) {
						sendDelayHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST, 0, direction, remainMessageData, false);
					}
				}
            }
            
            BaseUser targetUser = DataModel.getInstance().getTargetUser();
            
            if (targetUser != null) {
                // 0表示用户 , 1表示商铺
                if (1 == targetUser.getType()) {
                    requestShopHistoryMessage(direction, DataModel.getInstance().getTargetShopId(), DataModel
                            .getInstance().getLoginUser().getUserId(), targetUser.getUserId(), msgID,
                            15, isFirstRequest);
                } else if (targetUser.getType() == 0) {
                    requestUserHistoryMessage(direction, targetUser.getUserId(), msgID,
                            15, isFirstRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 请求普通用户历史消息
     */
    public void requestUserHistoryMessage(final int direction, final String targetUserId, final int msgId,
            final int size, final boolean isFirstRequest) {
        // Sends the target id, anchor id, size and direction, in that order, as a service 4,
        // command 18 packet. On success, the reply goes to the chat screen when a history listener
        // is set, or else to the contact list. A timeout runs the failure path, which closes the
        // animation and forgets the conversation's detail-map entry.
        try {
            Object[] param = { targetUserId, msgId, size, direction };
            Packet historyPacket = PacketDistinguisher.make(4, 18, param, false);// 编辑IMHistoryPacket数据并加入发送池
            ActionCallback<Packet> _callback = new ActionCallback<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    if (mRequestHistoryDataListener != null) {
                        // Assumes the listener's current activity is a MessageActivity; any other
                        // type would throw a ClassCastException here.
                        MessageActivity curActivity = (MessageActivity) mRequestHistoryDataListener.getCurActivity();
                        onReceiveUserHistoryMessage(curActivity, packet, direction, isFirstRequest);
                        
                        mRequestHistoryDataListener.closeListViewRefreshAnim(false);
                    } else { // ContactActivity获取更新
                        ContactHelper.getInstance().onReceiveHistoryMessage(packet, ContactFragment.getUiHandler());
                    }
                }
                
                @Override
                public void onTimeout(Packet packet) {
                    onFaild(packet);
                }
                
                @Override
                public void onFaild(Packet packet) {
                    if (mRequestHistoryDataListener != null) {
                        mRequestHistoryDataListener.closeListViewRefreshAnim(false);
                    }
                    removeContactDetailDataMap(targetUserId);
                }
            };
            
            PushActionToQueueTask task = new PushActionToQueueTask(historyPacket, _callback);
            TaskManager.getInstance().trigger(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the session from DataModel's card for the user; if no card is known, the empty
     * string is used as the key. The matching entry in the contact detail map is then removed.
     */
    public void removeContactDetailDataMap(String targetUserId) {
        String sessionId = "";
        
        BaseUser user = DataModel.getInstance().getUser(targetUserId);
        
        if (user != null) {
            sessionId = user.getSessionId();
        }
        
        HashMap<String, Integer> contactDetailDataMap = DataModel.getInstance().getContactDetailDataMap();
        
        if (contactDetailDataMap.get(sessionId) != null) {
            // 发送错误后，则需要删除detailDataMap中的数据
            contactDetailDataMap.remove(sessionId);
        }
    }
    
    /**
     * @Title: requestShopHistoryMessage
     * @Description: 请求商铺历史消息
     * @param direction
     * @param targetShopId
     * @param loginId
     * @param targetId
     * @param msgId
     * @param size
     */
    public void requestShopHistoryMessage(final int direction, String targetShopId, String loginId,
            final String targetId, int msgId, int size, final boolean isFirstRequests) {
        // Builds the shop request directly, with the login id as the display id and the shop id
        // set separately, and hands it to ShopHistoryPacket with the target user id. Success and
        // failure are routed just as in requestUserHistoryMessage.
        try {
            ShopHistoryPacket.ShopHistoryRequest request = new ShopHistoryPacket.ShopHistoryRequest();
            request.setDisplayId(loginId);
            request.setDirection(direction);
            request.setMsgId(msgId);
            request.setSize(size);
            request.setTargetShopId(targetShopId);
            
            ShopHistoryPacket historyPacket = new ShopHistoryPacket(targetId, request);// 编辑IMHistoryPacket数据并加入发送池
            ActionCallback<Packet> _callback = new ActionCallback<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    if (mRequestHistoryDataListener != null) {
                        MessageActivity curActivity = (MessageActivity) mRequestHistoryDataListener.getCurActivity();
                        onReceiveShopHistoryMessage(curActivity, packet, direction, isFirstRequests);
                        mRequestHistoryDataListener.closeListViewRefreshAnim(false);
                    } else { 
                    	// ContactActivity获取更新
                        ContactHelper.getInstance().onReceiveHistoryMessage(packet, ContactFragment.getUiHandler());
                    }
                }
                
                @Override
                public void onTimeout(Packet packet) {
                    onFaild(packet);
                }
                
                @Override
                public void onFaild(Packet packet) {
                    if (mRequestHistoryDataListener != null) {
                        mRequestHistoryDataListener.closeListViewRefreshAnim(false);
                    }
                    removeContactDetailDataMap(targetId);
                }
            };
            
            PushActionToQueueTask task = new PushActionToQueueTask(historyPacket, _callback);
            TaskManager.getInstance().trigger(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: onReceiveUserHistoryMessage
     * @Description: 接收来自普通用户的历史消息
     * @param obj
     */
    synchronized public void onReceiveUserHistoryMessage(Context context, Object obj, int direction, boolean isFirst) {
        // Drops the reply when no target user is set, or when the request was for a different user
        // than the one now open. This prevents a late reply from filling the wrong chat.
        if (DataModel.getInstance().getTargetUser() == null) {
            return;
        }
        
        try {
            Packet packet = (Packet) obj;
            
            if (packet != null) {
                UserHistoryPacket.HistoryResponse response = (UserHistoryPacket.HistoryResponse) packet.getResponse();
                
                if (response != null) {
                    UserHistoryPacket.HistoryRequest request = (UserHistoryPacket.HistoryRequest) packet.getRequest();
                    
                    BaseUser targetUser = DataModel.getInstance().getTargetUser();
                    
                    if ((targetUser != null) && (request != null) && !TextUtils.isEmpty(request.getUserId())
                            && !TextUtils.isEmpty(targetUser.getUserId())
                            && request.getUserId().equals(targetUser.getUserId())) {
                        if (response != null) {
                            TreeSet<BaseMessage> msgList = response.getMsgList();
                            handleHistoryMessage(context, msgList, isFirst, direction);
                            // For an upward load, fewer than 15 messages means the start of the
                            // history has been reached; for example, 9 messages report false. 15
                            // or more, or a null list, report true.
                            if (direction == 1) { // 获取消息进行两种处理
                                if (msgList == null) {
                                    callbackHistoryDataState(true);
                                } else if (msgList.size() < 15) { // 少于默认数则说明没有更多历史消息啦，则不需要再次显示加载前部消息啦
                                    callbackHistoryDataState(false);
                                } else {
                                    callbackHistoryDataState(true);
                                }
                            } else if (direction == 2) { // 请求服务器获取往下的消息 --
                                // 直到获取从服务器获取的消息为默认数目则截止(主要应对客户端B发送消息到客户端A,客户端A点进该联系人活动界面,但是界面显示的消息不完全)
                                if (msgList.size() >= 15) {
                                    requestDownHistoryMessage(false, true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求历史消息
     * 
     * @param isFirstRequest
     *            是否为第一次进入页面则去请求历史记录
     * @param ignoreLocalDownData
     *            是否忽略本地数据库中的数据
     */
    public void requestDownHistoryMessage(boolean isFirstRequest, boolean ignoreLocalDownData) {
        // The anchor is the largest stored id for the current session, so a downward load asks
        // only for messages newer than what is stored.
        String sessionId = getCurSessionId();
        int msgID = DatabaseHelper.getInstance().getMaxMessageId(sessionId);
        requestHistoryMessage(2, msgID, isFirstRequest, ignoreLocalDownData, sessionId);
    }
    
    public void setHistoryDataStateListener(onHistoryDataStateListener historyDataStateListener) {
		mHistoryDataStateListener = historyDataStateListener;
	}
    
    /**
     * Does nothing when no listener is registered.
     */
    public void callbackHistoryDataState(boolean hasData) {
    	if (mHistoryDataStateListener != null) {
    		mHistoryDataStateListener.recvHistoryDataState(hasData);
    	}
    }
    
    /**
     * @Title: onReceiveShopHistoryMessage
     * @Description: 接收来自商铺端的历史消息
     * @param obj
     */
    synchronized public void onReceiveShopHistoryMessage(Context context, Object obj, int direction, boolean isFirst) {
        // Accepts the reply only when the target is a shop chat (type 1) whose shop id equals the
        // one in the response. The batch-size rules that follow match those for user history.
        if (DataModel.getInstance().getTargetUser() == null) {
            return;
        }
        
        try {
            Packet packet = (Packet) obj;
            
            if (packet != null) {
                ShopHistoryPacket.ShopHistoryResponse response = (ShopHistoryPacket.ShopHistoryResponse) packet
                        .getResponse();
                
                if (response != null) {
                    String shopId = response.getShopId();
                    
                    BaseUser targetUser = DataModel.getInstance().getTargetUser();
                    
                    if ((targetUser != null) && !TextUtils.isEmpty(shopId)
                            && (targetUser.getType() == 1)
                            && targetUser.getShopId().equals(shopId)) {
                        if (response != null) {
                            TreeSet<BaseMessage> msgList = response.getMsgList();
                            handleHistoryMessage(context, msgList, isFirst, direction);
                            
                            if (direction == 1) { // 获取消息进行两种处理
                                if (msgList == null) {
                                    callbackHistoryDataState(true);
                                } else if (msgList.size() < 15) { // 少于默认数则说明没有更多历史消息啦，则不需要再次显示加载前部消息啦
                                    callbackHistoryDataState(false);
                                } else {
                                    callbackHistoryDataState(true);
                                }
                            } else if (direction == 2) { // 请求服务器获取往下的消息
                                // -- 直到获取从服务器获取的消息为默认数目则截止(主要应对客户端B发送消息到客户端A,客户端A点进该联系人活动界面,但是界面显示的消息不完全)
                                if (msgList.size() >= 15) {
                                    requestDownHistoryMessage(false, true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: handleHistoryMessage
     * @Description: 历史消息处理
     * @param msgList
     */
    public void handleHistoryMessage(Context context, TreeSet<BaseMessage> msgList, boolean isFirst, int direction) {
        // Skips the work when the context or list is null. Holds the static lock while inserting,
        // so two history replies never write to the database at the same time.
        if ((context == null) || (msgList == null)) {
            return;
        }
        
        try {
            lock.lock();
            
            BaseUser targetUser = DataModel.getInstance().getTargetUser();
            
            String targetSession = null;
            if (targetUser != null) {
                targetSession = targetUser.getSessionId();
            }
            // Without a target session there is nothing to match messages against, so the batch is
            // dropped; the finally block still releases the lock.
            if (TextUtils.isEmpty(targetSession)) {
                return;
            }
            
            // 获取本地数据库消息最大ID
            int maxId = DatabaseHelper.getInstance().getMaxMessageId(targetSession);
            // On the first request, if even the batch's last message has an id no higher than the
            // local maximum, nothing is new. Only a resend is started and nothing is inserted. For
            // example, with a local max of 50 and a batch ending at 48, nothing is inserted.
            if (isFirst && (msgList.size() > 0) && (msgList.last().getMsgId() <= maxId)) {
                if (isFirst) {
                    // 执行重发，解决根本
                    ResendHelper.getInstance().resendMessage(context, targetSession);
                }
                
                return;
            }
            
            TreeSet<BaseMessage> messageList = new TreeSet<BaseMessage>();
            
            Logger.i("@Sticker", "========= handleHistoryMessage 插入本地数据库  start ========== size:" + msgList.size());
            for (BaseMessage message : msgList) {
                if (message != null) {
                    // Messages from any other session are skipped, even though they arrived in
                    // this reply.
                    if (!targetSession.equals(message.getSessionId())) {
                        continue;
                    }
                    // Only messages that the database reports as saved are posted, so rows that
                    // are already stored are not shown twice.
                    boolean saveSuccess = DatabaseHelper.getInstance().addMessage(message);
                    if (saveSuccess) {
                    	Logger.i("@Sticker", "msg:" + message + ",session_id:" + message.getSessionId());
                        messageList.add(message);
                    }
                }
            }
            
            // On the first request, pending messages for the session are resent unless
            // ResendHelper is already sending something for it.
            if (isFirst && !ResendHelper.getInstance().isSendingListContainsMsg(targetSession)) {
                // 执行重发，解决根本
                ResendHelper.getInstance().resendMessage(context, targetSession);
            }
            
            if (messageList.size() > 0) {
				if (direction == 1) {
					sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST, 1, direction, messageList);
				} else if (direction == 2) {
					sendHandleMessageToMessageAct(HandlerConstant.HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST, 0, direction, messageList);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * @Title: getMsgCurrentCreate
     * @Description: 获取消息创建的时间
     * @return time
     */
    public long getMsgCurrentCreate(){
        // Current time in whole seconds, shifted by the app's stored server time difference; for
        // example, 12,345,678 ms with a difference of -3 gives 12,345 - 3 = 12,342.
        return (int) (System.currentTimeMillis() / 1000) + APPEntrance.getInstance().getServerTimeDiff();
    }
    
    /**
     * Prefers the target user's session and falls back to DataModel's stored target session. The
     * fallback covers the case where only a session was saved, such as after the screen was
     * recreated.
     */
    public String getCurSessionId() {
        String sessionId;
        
        if (DataModel.getInstance().getTargetUser() != null) { // 根据目标用户获取当前sessionId
            sessionId = DataModel.getInstance().getTargetUser().getSessionId();
        } else {
            sessionId = DataModel.getInstance().getTargetSession();
        }
        return sessionId;
    }
    
    /**
     * Receives the hasData flag from callbackHistoryDataState after each upward history reply.
     */
    public interface onHistoryDataStateListener {
		public void recvHistoryDataState(boolean hasData);
	}
}
