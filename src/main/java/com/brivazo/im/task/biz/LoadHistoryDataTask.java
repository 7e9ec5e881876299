/*
 * Task that stores one batch of history messages from a user or shop history packet in the
 * database, then may update the session's contact entry. Each run that gets past the null-packet
 * check decrements DataModel's load-history counter on success, on an empty batch or on an
 * exception. When that counter reaches zero or below, the initial contact-load flag is cleared and
 * the contact list screen is asked to refresh. The finally block removes the session from the
 * contact-detail map.
 */
package com.brivazo.im.task.biz;

import android.os.Handler;
import android.text.TextUtils;

import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.ShopHistoryPacket;
import com.brivazo.im.packet.biz.UserHistoryPacket;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.ui.fragment.ContactFragment;
import com.brivazo.im.utils.CommonUtil;

import java.util.HashMap;
import java.util.TreeSet;

public class LoadHistoryDataTask extends MAsyncTask {

	private Object historyData = null;
	private Handler handler = null;
	/**
	 * Holds the session of the last stored message. The post-loop steps and the finally block both
	 * read it.
	 */
	String sessionId = null;

	public LoadHistoryDataTask(Object object, Handler uiHandler) {
		this.historyData = object;
		this.handler = uiHandler;
	}

	@Override
	public int getTaskType() {
		return 5;
	}

	@Override
	public Object doTask() {
		try {
			// Input that is not a Packet throws ClassCastException, which goes to the catch block
			// and still decrements the counter.
			Packet historyPacket = (Packet) historyData;
			if (historyPacket == null) {
				// A null packet returns without touching the counter.
				return null;
			}
			TreeSet<BaseMessage> msgList = null;
			// Only these two packet types supply messages; any other Packet leaves msgList null
			// and takes the empty-batch branch.
			if (historyPacket instanceof UserHistoryPacket) {
				if (((UserHistoryPacket.HistoryResponse) historyPacket.getResponse()) != null) {
					msgList = ((UserHistoryPacket.HistoryResponse) historyPacket.getResponse()).getMsgList();
					((UserHistoryPacket.HistoryResponse) historyPacket.getResponse()).getOtherUserId();
				}
			} else if (historyPacket instanceof ShopHistoryPacket) {
				if (((ShopHistoryPacket.ShopHistoryResponse) historyPacket.getResponse()) != null) {
					msgList = ((ShopHistoryPacket.ShopHistoryResponse) historyPacket.getResponse()).getMsgList();
				}
			}

			// An empty batch still counts as one finished load. For example, a counter of 1 drops
			// to 0 here, which clears the flag and triggers the refresh.
			if (msgList == null || msgList.size() == 0) {
				DataModel.getInstance().reduceLoadHistoryCalc();
				if (DataModel.getInstance().getLoadHistoryCalc() <= 0) {
					DataModel.getInstance().setIsInitLoadContact(false);
					// 107: refresh the contact list UI
					if (ContactFragment.getUiHandler() != null) {
						ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
					}
				}
				return null;
			}
			// Reset so the value after the loop comes only from this batch.
			sessionId = null;
			for (BaseMessage message : msgList) {
				if (message != null) {
					String imagePath = null;
					// 9: image message
					if (message.getDisplayType() == 9) {
						imagePath = CommonUtil.getLocalImagePathByUrl(((ImageMessage) message).getUrl());
					}
					// The load state and save path are set only when a local copy was found;
					// otherwise the message keeps the values it arrived with.
					if (!TextUtils.isEmpty(imagePath)) {
						// 2: saved locally
						message.setMsgLoadState(2);
						message.setSavePath(imagePath);
					}
					DatabaseHelper.getInstance().addMessage(message);
					// Overwritten on each pass, so after the loop it is the session of the last
					// non-null message in the set's order.
					sessionId = message.getSessionId();
				}
			}
			HashMap<String, Integer> loadingMap = DataModel.getInstance().getContactDetailDataMap();
			// HashMap allows a null key, so this lookup also works when no message set sessionId.
			if (loadingMap.get(sessionId) != null) {
				loadingMap.remove(sessionId);
			}
			if (!TextUtils.isEmpty(sessionId) && msgList != null && msgList.size() > 0) {
				int maxMessageId = DatabaseHelper.getInstance().getMaxMessageId(sessionId);
				// The contact is updated only when the batch's last message has an id at least
				// equal to the largest stored for the session. For example, with a stored maximum
				// of 120, a batch ending at 120 updates the contact, but one ending at 100 does
				// not.
				if (msgList.last().getMsgId() >= maxMessageId) {
					ContactHelper.getInstance().updateContactByMessage(sessionId, msgList.last());
				}

			}
			// This is the success path's single decrement.
			DataModel.getInstance().reduceLoadHistoryCalc();
			if (DataModel.getInstance().getLoadHistoryCalc() <= 0) {
				DataModel.getInstance().setIsInitLoadContact(false);
				// 107: refresh the contact list UI
				ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
			}
		} catch (Exception e) {
			// A failed batch still decrements the counter, so a pending count can reach zero and
			// trigger the refresh.
			DataModel.getInstance().reduceLoadHistoryCalc();
			if (DataModel.getInstance().getLoadHistoryCalc() <= 0) {
				DataModel.getInstance().setIsInitLoadContact(false);
				// 107: refresh the contact list UI
				if (ContactFragment.getUiHandler() != null) {
					ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
				}
			}
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns. It removes whatever session was
			// last recorded, which may be null.
			HashMap<String, Integer> loadingMap = DataModel.getInstance().getContactDetailDataMap();
			if (loadingMap.get(sessionId) != null) {
				loadingMap.remove(sessionId);
			}
		}

		return null;
	}

}
