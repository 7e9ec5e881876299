package com.brivazo.im.data;

import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.LoginUser;
import com.brivazo.im.entity.PushMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM's in-memory state: the logged-in user, the chat partner of the open chat, known users, unread messages
 * by session, block and do-not-disturb marks, the system push counters and the history-loading bookkeeping.
 */
public class DataModel {
    private static final DataModel INSTANCE = new DataModel();

    private volatile LoginUser loginUser;
    private volatile BaseUser targetUser;
    private volatile String targetShopId;
    private volatile String targetSession;
    private final Map<String, BaseUser> targetUserMap = new ConcurrentHashMap<>();
    private final Map<String, BaseUser> users = new ConcurrentHashMap<>();
    private final Map<String, TreeSet<BaseMessage>> unread = new ConcurrentHashMap<>();
    private final Map<String, Boolean> blocks = new ConcurrentHashMap<>();
    private final Set<String> forbiddenUsers = ConcurrentHashMap.newKeySet();
    private volatile PushMessage pushMessage;
    private final HashMap<String, Integer> contactDetailDataMap = new HashMap<>();
    private int loadHistoryCalc;
    private boolean isInitLoadContact;

    public static DataModel getInstance() {
        return INSTANCE;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser user) {
        loginUser = user;
    }

    public BaseUser getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(BaseUser user) {
        targetUser = user;
    }

    public String getTargetShopId() {
        return targetShopId;
    }

    public void setTargetShopId(String shopId) {
        targetShopId = shopId;
    }

    public String getTargetSession() {
        return targetSession;
    }

    public void setTargetSession(String sessionId) {
        targetSession = sessionId;
    }

    public Map<String, BaseUser> getTargetUserMap() {
        return targetUserMap;
    }

    public void putTargetUserMap(BaseUser user) {
        if (user != null && user.getUserId() != null) {
            targetUserMap.put(user.getUserId(), user);
        }
    }

    public BaseUser getUser(String id) {
        return id == null ? null : users.get(id);
    }

    public void addUser(BaseUser user) {
        if (user != null && user.getUserId() != null) {
            users.put(user.getUserId(), user);
        }
    }

    public void addUnReadMessage(String sessionId, BaseMessage message) {
        if (sessionId == null || message == null) {
            return;
        }
        TreeSet<BaseMessage> set = unread.get(sessionId);
        if (set == null) {
            set = new TreeSet<>();
            unread.put(sessionId, set);
        }
        synchronized (set) {
            set.add(message);
        }
    }

    public TreeSet<BaseMessage> getUnReadMessage(String sessionId) {
        TreeSet<BaseMessage> set = sessionId == null ? null : unread.get(sessionId);
        if (set == null) {
            return new TreeSet<>();
        }
        synchronized (set) {
            return new TreeSet<>(set);
        }
    }

    public void removeUnReadMessage(String sessionId) {
        if (sessionId != null) {
            unread.remove(sessionId);
        }
    }

    public int getUnreadMessageSize(String sessionId) {
        TreeSet<BaseMessage> set = sessionId == null ? null : unread.get(sessionId);
        return set == null ? 0 : set.size();
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (TreeSet<BaseMessage> set : unread.values()) {
            n += set.size();
        }
        return n;
    }

    /** True until the block state of the id was fetched. */
    public boolean needCheckBlock(String id) {
        return id == null || !blocks.containsKey(id);
    }

    public boolean needBlock(String id) {
        Boolean b = id == null ? null : blocks.get(id);
        return b != null && b;
    }

    public void addBlock(String id, boolean block) {
        if (id != null) {
            blocks.put(id, block);
        }
    }

    public boolean isForbiddenUser(String id) {
        return id != null && forbiddenUsers.contains(id);
    }

    public void setForbiddenUsers(Collection<String> ids) {
        forbiddenUsers.clear();
        if (ids != null) {
            forbiddenUsers.addAll(ids);
        }
    }

    public void setForbiddenUser(String id, boolean forbidden) {
        if (id == null) {
            return;
        }
        if (forbidden) {
            forbiddenUsers.add(id);
        } else {
            forbiddenUsers.remove(id);
        }
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage message) {
        pushMessage = message;
    }

    /** The counter of a system notice row was seen: it goes back to 0. */
    public void readPushNotify(String key) {
        PushMessage message = pushMessage;
        if (message != null && message.getPushInfo() != null && message.getPushInfo().containsKey(key)) {
            message.getPushInfo().put(key, 0);
        }
    }

    public HashMap<String, Integer> getContactDetailDataMap() {
        return contactDetailDataMap;
    }

    public synchronized int getLoadHistoryCalc() {
        return loadHistoryCalc;
    }

    public synchronized void reduceLoadHistoryCalc() {
        loadHistoryCalc--;
    }

    public synchronized void clearLoadHistoryCalc() {
        loadHistoryCalc = 0;
    }

    public synchronized void setIsInitLoadContact(boolean init) {
        isInitLoadContact = init;
    }

    public void clearHistoryRequestMap() {
        contactDetailDataMap.clear();
    }

    /** The open chat closed. */
    public void clearCurrentData() {
        targetUser = null;
        targetShopId = null;
        targetSession = null;
    }

    public void clear() {
        clearCurrentData();
        loginUser = null;
        targetUserMap.clear();
        users.clear();
        unread.clear();
        blocks.clear();
        forbiddenUsers.clear();
        pushMessage = null;
        contactDetailDataMap.clear();
        clearLoadHistoryCalc();
        setIsInitLoadContact(false);
    }
}
