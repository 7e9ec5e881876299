package com.brivazo.im.task.biz;

import android.content.Context;

import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.biz.ResendHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.PacketDistinguisher;
import com.brivazo.im.packet.SocketMessageQueue;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.ui.activity.MessageActivity;

/**
 * Sends a voice message: its content is the play time (4 bytes) and the recorded file. The result is the message,
 * or null when the file could not be read (then nothing is sent).
 */
public class SendAudioMessageTask extends MAsyncTask {
    private final AudioMessage message;
    private final String path;
    private final int seconds;

    public SendAudioMessageTask(Context context, AudioMessage message, String path, int seconds) {
        this.message = message;
        this.path = path;
        this.seconds = seconds;
    }

    @Override
    public int getTaskType() {
        return 4;
    }

    @Override
    public Object doTask() {
        message.setSavePath(path);
        message.setPlayTime(seconds);
        MessageHelper.getInstance().setMsgAudioContent(message);
        if (message.getAudioContent() == null) {
            return null;
        }
        Packet packet = PacketDistinguisher.make(4, 1, new Object[]{message}, true);
        if (packet == null) {
            return null;
        }
        SocketMessageQueue.getInstance().submitAndEnqueue(new Action.Builder().setPacket(packet)
                .setCallback(new ActionCallback<Packet>() {
                    @Override
                    public void onSuccess(Packet p) {
                        MessageHelper.getInstance().sendMessageToMsgHandler(p, ResendHelper.getInstance().getMsgHandler());
                        MessageHelper.getInstance().sendMessageToMsgHandler(p, MessageActivity.getMsgHandler());
                    }

                    @Override
                    public void onFaild(Packet p) {
                        MessageDispatchCenter.getInstance().sendMessage(9, message);
                    }

                    @Override
                    public void onTimeout(Packet p) {
                        MessageDispatchCenter.getInstance().sendMessage(HandlerConstant.HANDLER_MSG_SEND_TIMEOUNT, message);
                    }
                }).build());
        return message;
    }
}
