package com.brivazo.im.ui.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.DeletePacket;
import com.brivazo.im.packet.biz.ForbiddenPacket;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.PushActionToQueueTask;
import com.brivazo.im.ui.fragment.ContactFragment;

/**
 * Actions of a contact row's swipe menu, done on the server: deleting the session (its reply, 3020, reaches the
 * contact list through the dispatch center) and setting or clearing do-not-disturb (reply 3030).
 */
public class SwipeMenuManager {

    public static void doDelete(Activity activity, BaseUser user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        int targetType = user.getType() == 1 ? 1 : 0;
        DeletePacket packet = new DeletePacket(new DeletePacket.DeletePacketRequest(targetType, user.getUserId(),
                user.getSourceType()));
        TaskManager.getInstance().trigger(new PushActionToQueueTask(packet, null));
    }

    public static void doForbidden(Activity activity, BaseUser user, boolean forbid) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        ForbiddenPacket.ForbiddenPacketRequest request = new ForbiddenPacket.ForbiddenPacketRequest();
        request.setTargetUserId(user.getUserId());
        request.setTargetType(user.getType() == 1 ? 1 : 0);
        request.setOperationType(forbid ? 0 : 1);
        request.setSourceType(user.getSourceType());
        TaskManager.getInstance().trigger(new PushActionToQueueTask(new ForbiddenPacket(request), new ActionCallback<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                MessageHelper.getInstance().sendMessageToMsgHandler(packet, ContactFragment.getMsgHandler());
            }

            @Override
            public void onFaild(Packet packet) {
            }

            @Override
            public void onTimeout(Packet packet) {
            }
        }));
    }
}
