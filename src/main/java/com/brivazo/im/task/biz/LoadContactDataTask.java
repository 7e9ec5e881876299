/*
 * Task that takes the recent-user list from a contacts packet, caches those users in
 * ContactHelper, then passes the same list to DatabaseHelper.resetContactsList; it returns null on
 * every path, so its work shows only as these side effects.
 */
package com.brivazo.im.task.biz;

import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.biz.ContactsPacket;
import com.brivazo.im.task.MAsyncTask;

import java.util.List;

public class LoadContactDataTask extends MAsyncTask {

	
	private Object contactData;

	public LoadContactDataTask(Object data) {
	
		this.contactData = data;
	}
	
	@Override
	public int getTaskType() {
	
		return 3;
	}
	@Override
	public Object doTask() {
	
		try {
			if (contactData != null) {
				// Input that is not a ContactsPacket throws ClassCastException here, which the
				// catch below prints.
				ContactsPacket contactsPacket = (ContactsPacket) contactData;
				List<BaseUser> contactsList = ((ContactsPacket.ContactsPacketResponse) contactsPacket.getResponse())
						.getRecentInfos();
				// An empty or null list, no logged-in user, or no DatabaseHelper instance skips
				// both steps, so an empty response never resets the stored contacts.
				if (contactsList != null && contactsList.size() > 0 && DataModel.getInstance().getLoginUser() != null
					&& DatabaseHelper.getInstance() != null) {
					// The in-memory cache is filled before the database list is reset.
					ContactHelper.getInstance().cacheUserFromContacts(contactsList);
					DatabaseHelper.getInstance().resetContactsList(contactsList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


}
