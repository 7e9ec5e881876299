/*
 * Turns database cursor rows into contact and message objects by reading fixed column names from
 * the current row. Contact rows get their preview text from MessageHelper and a list date chosen
 * from the stored times. Message rows then go to getMessageFromDetailInfo, which for the image,
 * audio and system push display types has JsonUtil build the typed message from the detail_info
 * JSON. getDetailInfoFromMessage is the reverse step, writing typed fields back into that JSON.
 * The cursor must already sit on a row, and every named column must be in its projection.
 */
package com.brivazo.im.utils;

import android.database.Cursor;

import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.entity.PushMessage;

public class DBUtil {
    /**
     * Reads one contact from the cursor's current row and does not move the cursor.
     */
    public static BaseUser getContactByCursor(Cursor cursor) {
        BaseUser contact = new BaseUser();
        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contact.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        contact.setName(cursor.getString(cursor.getColumnIndex("user_name")));
        contact.setShopId(cursor.getString(cursor.getColumnIndex("shop_id")));
        contact.setShopName(cursor.getString(cursor.getColumnIndex("shop_name")));
        contact.setNickName(cursor.getString(cursor.getColumnIndex("user_nick_name")));
        contact.setAvatar(cursor.getString(cursor.getColumnIndex("user_avatar")));
        contact.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
		contact.setRoleType(cursor.getInt(cursor.getColumnIndex("user_role")));
		// 联系人列表显示的时间排序，用create_time代替update_time了
        int create_time   = cursor.getInt(cursor.getColumnIndex("create_time"));
        int update_time   = cursor.getInt(cursor.getColumnIndex("update_time"));
        int is_top   = cursor.getInt(cursor.getColumnIndex("is_top"));
        int is_forbid   = cursor.getInt(cursor.getColumnIndex("is_forbid"));


        // A zero create_time falls back to update_time, so create_time 0 with update_time 500
        // gives 500, while create_time 300 gives 300 whatever update_time holds. The live date and
        // the temporary date both get this value.
        contact.setMessageDate(create_time==0? update_time:create_time);
        contact.setMessageTempDate(create_time==0? update_time:create_time);
        // Any non-zero is_top marks the contact as pinned, but only the value 1 triggers the fixed
        // date below.
        contact.setIsTopUser((is_top == 0)? false:true);
        contact.setIsForbiddenUser(is_forbid);
        if(is_top == 1){
            // Pinned contacts get this fixed negative date, which replaces the value set above.
            contact.setMessageDate(-1511828490);
        }
        int displayType = cursor.getInt(cursor.getColumnIndex("display_type"));
        contact.setMessageDisplayType(displayType);
        String content = cursor.getString(cursor.getColumnIndex("content"));
        // The raw content column is replaced by the overview text MessageHelper derives from it
        // and the display type.
        content = MessageHelper.getInstance().getMessageOverviewText(content, displayType);
        contact.setMessageContent(content);
        contact.setSessionId(cursor.getString(cursor.getColumnIndex("contact_session")));
        contact.setMessageDetatilInfo(cursor.getString(cursor.getColumnIndex("detail_info")));
        contact.setMessageId(cursor.getInt(cursor.getColumnIndex("message_id")));
        contact.setSourceType(cursor.getInt(cursor.getColumnIndex("source")));
        contact.setMessageSendStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return contact;
    }

    public static BaseMessage getMessageByCursor(Cursor cursor) {
        BaseMessage message = new BaseMessage();
        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setMsgId(cursor.getInt(cursor.getColumnIndex("message_id")));
        message.setMsgFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
        message.setTargetId(cursor.getString(cursor.getColumnIndex("to_user_id")));
        message.setCreated(cursor.getInt(cursor.getColumnIndex("create_time")));
        message.setMsgType(cursor.getInt(cursor.getColumnIndex("type")));
        int displayType = cursor.getInt(cursor.getColumnIndex("display_type"));
        message.setDisplayType(displayType);
        message.setMsgReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
        message.setMsgLoadState(cursor.getInt(cursor.getColumnIndex("status")));
        // render_type is narrowed to a byte, so a stored 200 becomes -56.
        message.setMsgRenderType((byte)cursor.getInt(cursor.getColumnIndex("render_type")));
        message.setMsgContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setMsgAttachContent( cursor.getString(cursor.getColumnIndex("attach_content")));
        message.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
        message.setShopID(cursor.getString(cursor.getColumnIndex("shop_id")));
        String detailInfo = cursor.getString(cursor.getColumnIndex("detail_info"));
        message.setMsgDetailInfo(detailInfo);
        // The returned object is whatever getMessageFromDetailInfo yields for this display type,
        // which is not necessarily the object filled in above.
        BaseMessage baseMessage = getMessageFromDetailInfo(message);
        return baseMessage;
    }

    // display types: 9 image, 8 audio, 12 system push message
    public static void getDetailInfoFromMessage(BaseMessage message){
        if(9 == message.getDisplayType()){
            JsonUtil.setJsonFromImageMessage((ImageMessage) message);
        }else if(8 == message.getDisplayType()){
            JsonUtil.setJsonFromAudioMessage((AudioMessage) message);
        }else if(12 == message.getDisplayType()){
            JsonUtil.setJsonFromSysPushMessage((PushMessage) message);
        }
    }

    /**
     * Any display type other than 9, 8 or 12 returns the input as is. For those three types,
     * JsonUtil's result is returned instead.
     */
    public static BaseMessage getMessageFromDetailInfo(BaseMessage message){
        BaseMessage baseMessage = message;
        if(9 == message.getDisplayType()){
            baseMessage = JsonUtil.setMessageInfoFromImageJson(message);
        }else if(8 == message.getDisplayType()){
            baseMessage = JsonUtil.setMessageInfoFromAudioJson(message);
        }else if(12 == message.getDisplayType()){
            baseMessage =  JsonUtil.setMessageInfoFromPushMessage(message);
        }

        return baseMessage;
    }
}
