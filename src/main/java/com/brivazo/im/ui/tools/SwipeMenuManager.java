package com.brivazo.im.ui.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.biz.DeletePacket;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.PushActionToQueueTask;

/**
 * Actions of a contact row's swipe menu, done on the server: deleting the session (its reply, 3020, reaches the
 * contact list through the dispatch center).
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
}
