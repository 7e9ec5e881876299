/*
 * Process-wide singleton around a static in-memory copy of the contact rows. Rows that are added
 * or deleted are written to the database first. Then loadContactsList reloads the whole list,
 * replacing the reference rather than changing the old list in place. Server requests go out as
 * queued packet tasks. Their replies come back through handlers into the on... methods, which
 * update DataModel and the database and then ask the contact screen to refresh.
 */
package com.brivazo.im.biz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ContactNotice;
import com.brivazo.im.packet.PacketDistinguisher;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.ContactsPacket;
import com.brivazo.im.packet.biz.DeletePacket;
import com.brivazo.im.packet.biz.ForbiddenListPacket;
import com.brivazo.im.packet.biz.ForbiddenPacket;
import com.brivazo.im.packet.biz.RequestUsersInfoPacket;
import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.LoadContactDataTask;
import com.brivazo.im.task.biz.LoadHistoryDataTask;
import com.brivazo.im.task.biz.PushActionToQueueTask;
import com.brivazo.im.ui.fragment.ContactFragment;
import com.brivazo.im.utils.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The recent-contact (session) list: kept in the database, loaded into memory for the contact screen, and
 * synchronised with the server (recent contacts 3/25, user info 3/17, delete 3/19, do-not-disturb 3/27 and 3/29,
 * introductions 3/35, and the newest messages of a session without any).
 */
public class ContactHelper {
    private static final ContactHelper INSTANCE = new ContactHelper();

    /**
     * volatile because reply handlers swap the reference while screens read it; it starts empty
     * rather than null so callers can iterate before the first load.
     */
    private static volatile List<BaseUser> contactsList = new ArrayList<>();
    private List<ContactNotice> contactNotice;

    public static ContactHelper getInstance() {
        return INSTANCE;
    }

    public static void loadContactsList() {
        contactsList = DatabaseHelper.getInstance().getContactList();
    }

    public static List<BaseUser> getContactsList() {
        return contactsList;
    }

    public List<BaseUser> getShareContactsList() {
        List<BaseUser> list = new ArrayList<>();
        for (BaseUser user : contactsList) {
            // Type 3 rows are left out and every other type is kept; for example types [0, 3, 0]
            // give two users.
            if (user.getType() != 3) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * Drops only the memory copy; the database rows stay, and the next isInContact call on the
     * empty list reloads them.
     */
    public void clearContactsList() {
        contactsList = new ArrayList<>();
    }

    public List<ContactNotice> getContactNotice() {
        return contactNotice;
    }

    public void setContactNotice(List<ContactNotice> notices) {
        contactNotice = notices;
    }

    /**
     * Registers each user with DataModel without touching the contact list or the database; a null
     * list is ignored.
     */
    public void cacheUserFromContacts(List<BaseUser> users) {
        if (users != null) {
            for (BaseUser user : users) {
                DataModel.getInstance().addUser(user);
            }
        }
    }

    /** Whether a session with this user ("user") or shop ("shop") is in the list. */
    public boolean isInContact(String id, String type) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // An empty list is taken as not yet loaded, so it is read from the database once here
        // before searching.
        if (contactsList.isEmpty()) {
            loadContactsList();
        }
        for (BaseUser user : contactsList) {
            // Any type other than "shop", null included, is compared against the user id.
            if (id.equals("shop".equals(type) ? user.getShopId() : user.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /** A message was sent or stored in a session: the session is put in the list if it is not there. */
    public void updateContactByMessage(String sessionId, BaseMessage message) {
        if (TextUtils.isEmpty(sessionId) || message == null || DataModel.getInstance().getLoginUser() == null) {
            return;
        }
        String loginId = DataModel.getInstance().getLoginUser().getUserId();
        // The other party is the sender unless the login user sent the message, in which case it
        // is the target; for example login u1 sending to u2 gives u2.
        String otherId = loginId.equals(message.getMsgFromUserId()) ? message.getTargetId() : message.getMsgFromUserId();
        if (isInContact(otherId, "user")) {
            return;
        }
        // Profile data comes from the DataModel cache. It falls back to the current chat target
        // when that is the same user; otherwise the row gets only the id.
        BaseUser known = DataModel.getInstance().getUser(otherId);
        BaseUser target = DataModel.getInstance().getTargetUser();
        if (known == null && target != null && otherId != null && otherId.equals(target.getUserId())) {
            known = target;
        }
        BaseUser contact = new BaseUser(otherId);
        if (known != null) {
            contact.setName(known.getName());
            contact.setNickName(known.getNickName());
            contact.setAvatar(known.getAvatar());
            contact.setRoleType(known.getRoleType());
        }
        // A missing name is stored as an empty string rather than null.
        if (contact.getName() == null) {
            contact.setName("");
        }
        contact.setMessageDate(message.getCreated());
        contact.setMessageTempDate(message.getCreated());
        DatabaseHelper.getInstance().insertContact(contact);
        // Reloaded so the new row is in the memory list for the next isInContact check.
        loadContactsList();
    }

    /** Asks for the recent contacts; the reply goes to msgHandler (3026), a timeout or failure to uiHandler (108, 109). */
    public void reqRecentContact(final Handler msgHandler, final Handler uiHandler) {
        TaskManager.getInstance().trigger(new PushActionToQueueTask(new ContactsPacket(), new ActionCallback<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                // The raw reply packet is forwarded to the message handler without being parsed
                // here.
                MessageHelper.getInstance().sendMessageToMsgHandler(packet, msgHandler);
            }

            @Override
            public void onFaild(Packet packet) {
                // With a null uiHandler, failure and timeout are dropped silently.
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_REQUEST_FAILED);
                }
            }

            @Override
            public void onTimeout(Packet packet) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_REQUEST_TIMEOUT);
                }
            }
        }));
    }

    public void onReceiveContacts(Object packet, final Handler uiHandler) {
        if (!(packet instanceof ContactsPacket)) {
            return;
        }
        // Storing the contact data runs as a task. The screen is told to refresh and hide its
        // progress only from that task's callback, and not at all when uiHandler is null.
        TaskManager.getInstance().trigger(new LoadContactDataTask(packet).setCallBack(new TaskCallback() {
            @Override
            public void callback(Object data) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
                    uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_HIDE_PROGRESS);
                }
            }
        }));
    }

    /** Users the server described (3/18): known from now on, and put in the list; their waiting messages are fetched. */
    public void onGetUserInfo(Object packet, Context context) {
        if (!(packet instanceof RequestUsersInfoPacket) || ((Packet) packet).getResponse() == null) {
            return;
        }
        RequestUsersInfoPacket.RequestUsersInfoPacketResponse response =
                (RequestUsersInfoPacket.RequestUsersInfoPacketResponse) ((Packet) packet).getResponse();
        // Each user is cached and inserted as a row only when the loaded list has no session with
        // that user id; the list is reloaded once after the loop, not after each insert.
        for (BaseUser user : response.getBaseUserList()) {
            DataModel.getInstance().addUser(user);
            if (!isInContact(user.getUserId(), "user")) {
                DatabaseHelper.getInstance().insertContact(user);
            }
        }
        loadContactsList();
        // Waiting messages are requested only when at least one user came back.
        if (!response.getBaseUserList().isEmpty()) {
            MessageHelper.getInstance().requestUnreadMessage();
        }
        // When ContactFragment has no handler the refresh is skipped; the stored rows are picked
        // up at the next load.
        Handler ui = ContactFragment.getUiHandler();
        if (ui != null) {
            ui.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
        }
    }

    /** The server deleted sessions (3/20): they leave the list with their messages. */
    public void onReceiveDeleteData(Object packet, Handler uiHandler, Context context) {
        if (!(packet instanceof DeletePacket) || ((DeletePacket) packet).getResponse() == null) {
            return;
        }
        // Each deleted id is mapped to its session id, and the row, its stored messages and its
        // unread count are all removed. One reload and one unread notification then follow for the
        // whole batch.
        for (String id : ((DeletePacket) packet).getResponse().getIdList()) {
            String sessionId = SessionUtil.getSessionByUserId(id);
            DatabaseHelper.getInstance().deleteContact(sessionId);
            DatabaseHelper.getInstance().clearMessage(sessionId);
            DataModel.getInstance().removeUnReadMessage(sessionId);
        }
        loadContactsList();
        UnreadMsgNotify.getInstance().doNotify(21);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
        }
    }

    /** Asks for the do-not-disturb list; the reply goes to handler (3028). */
    public void requestForbiddenList(final Handler handler) {
        Packet packet = PacketDistinguisher.make(3, 27, new Object[]{0}, true);
        TaskManager.getInstance().trigger(new PushActionToQueueTask(packet, new ActionCallback<Packet>() {
            @Override
            public void onSuccess(Packet p) {
                MessageHelper.getInstance().sendMessageToMsgHandler(p, handler);
            }

            // Failure and timeout are ignored, so the do-not-disturb state stays as last stored.
            @Override
            public void onFaild(Packet p) {
            }

            @Override
            public void onTimeout(Packet p) {
            }
        }));
    }

    public void onReceiveForbiddenList(Object packet) {
        if (!(packet instanceof ForbiddenListPacket) || ((ForbiddenListPacket) packet).getResponse() == null) {
            return;
        }
        List<String> ids = ((ForbiddenListPacket) packet).getResponse().getForbiddenUserList();
        // The whole id list replaces the in-memory set, but the database only gains marks: rows
        // not in the list keep the mark they already had.
        DataModel.getInstance().setForbiddenUsers(ids);
        for (String id : ids) {
            DatabaseHelper.getInstance().updateContactForbid(id, 1);
        }
        Handler ui = ContactFragment.getUiHandler();
        if (ui != null) {
            ui.sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
        }
    }

    /** The server changed a do-not-disturb mark (3/30). */
    public void onReceiveUserForbiddenData(Object packet, Context context) {
        // Only a reply whose result is 0 is applied.
        if (!(packet instanceof ForbiddenPacket) || ((ForbiddenPacket) packet).getResponse() == null
                || ((ForbiddenPacket) packet).getResponse().getResult() != 0) {
            return;
        }
        ForbiddenPacket.ForbiddenPacketRequest request = (ForbiddenPacket.ForbiddenPacketRequest) ((ForbiddenPacket) packet).getRequest();
        // The direction comes from the request that was sent: operation type 0 sets the mark (1 in
        // the database), and any other type clears it (0).
        boolean forbid = request.getOperationType() == 0;
        for (String id : ((ForbiddenPacket) packet).getResponse().getIdList()) {
            DataModel.getInstance().setForbiddenUser(id, forbid);
            DatabaseHelper.getInstance().updateContactForbid(id, forbid ? 1 : 0);
        }
    }

    /** Loads the newest messages of a session whose row has none, once until the list is reset. */
    public void requestHistoryMessage(BaseUser user) {
        // Only type 0 rows that have a user id are fetched.
        if (user == null || user.getType() != 0 || TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        String sessionId = user.getSessionId();
        HashMap<String, Integer> loading = DataModel.getInstance().getContactDetailDataMap();
        // The check and the put happen under the map's lock, so two callers cannot both start a
        // load for one session; the entry is never removed here.
        synchronized (loading) {
            if (sessionId == null || loading.containsKey(sessionId)) {
                return;
            }
            loading.put(sessionId, 1);
        }
        // Asks MessageHelper for up to 15 messages of this user; the other arguments are passed as
        // they stand.
        MessageHelper.getInstance().requestUserHistoryMessage(1, user.getUserId(), -1, 15, false);
    }

    public void onReceiveHistoryMessage(Packet packet, Handler uiHandler) {
        // Storing the history runs as a task, which also receives uiHandler.
        TaskManager.getInstance().trigger(new LoadHistoryDataTask(packet, uiHandler));
    }

    /** Asks for a user's introduction (3/35). */
    public void reqUserIntroduce(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(userId);
        Packet packet = PacketDistinguisher.make(3, 35, new Object[]{ids}, true);
        // Sent with no callback, so the reply is not handled here and failures are silent.
        TaskManager.getInstance().trigger(new PushActionToQueueTask(packet, null));
    }
}
