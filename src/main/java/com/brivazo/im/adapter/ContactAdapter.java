package com.brivazo.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.ui.tools.Emoparser;
import com.brivazo.im.utils.DateUtil;
import com.brivazo.im.widget.IMBaseImageView;

import java.util.List;

/**
 * Contact list adapter. Only user types 0 and 1 get a bound row; all three common view types share
 * one layout and holder.
 */
public class ContactAdapter extends BaseAdapter {

	private final static String TAG = "ContactAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<BaseUser> mList = null;
	private Handler mHandler = null;

	private static final int CONTACT_TYPE_INVALID = 0;
	private static final int CONTACT_TYPE_COMMON1 = 1; 
	private static final int CONTACT_TYPE_COMMON2 = 2; 
	private static final int CONTACT_TYPE_COMMON3 = 3;
	/**
	 * Covers INVALID plus the three common types, so getItemViewType must return a value from 0 to
	 * 3.
	 */
	private static final int VIEW_TYPE_COUNT = 4;

	public ContactAdapter(Context cxt, List<BaseUser> list) {
		mHandler = new Handler();
		mContext = cxt;
		mInflater = LayoutInflater.from(cxt);
		mList = list;
	}
	
	public void setContactList(List<BaseUser> list){
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public BaseUser getItem(int position) {
		return mList != null && position < mList.size() && position >= 0 ? mList.get(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		final int count = getCount();
		// Clamps the position into range. For example, with count 5, position 7 gives 4, and any
		// negative position gives 0.
		return count > 0 && position >= count ? count - 1 : position < 0 ? 0 : position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = CONTACT_TYPE_INVALID;

		try {
			if (mList == null || position >= mList.size())
				return type;
			// If the type lookup throws, the row falls back to INVALID.
			type = getSwipeViewType(position);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;
	}

	/**
	 * 
	 * @param position
	 * @return
	 */
	private int getSwipeViewType(int position){
		int type = CONTACT_TYPE_COMMON1;
		BaseUser contactInfo = mList.get(position);
		// Types other than 0 and 1 are INVALID. A fixed shop id maps to COMMON1, users flagged by
		// isForbiddenUser to COMMON2, and everyone else to COMMON3.
		if (contactInfo.getType() != 1 && contactInfo.getType() != 0)
			return CONTACT_TYPE_INVALID;
		else if (!TextUtils.isEmpty(contactInfo.getShopId()) && contactInfo.getShopId().equals("14ejg")) {
			type = CONTACT_TYPE_COMMON1;
		} else {
			if (!TextUtils.isEmpty(contactInfo.getUserId()) && DataModel.getInstance().isForbiddenUser(contactInfo.getUserId()))
				type = CONTACT_TYPE_COMMON2;
			else
				type = CONTACT_TYPE_COMMON3;
		}
		return type;
	}

	/**
	 * <p>check ContactInfo type first</>
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactHolderBase holder = null;

		try {
			int viewType = getItemViewType(position);

			if (viewType == CONTACT_TYPE_COMMON1 || viewType == CONTACT_TYPE_COMMON2 || viewType == CONTACT_TYPE_COMMON3) {
				// All three common types inflate the same layout, so a recycled view's tag is
				// always a ContactViewHolder.
				if (convertView == null && mInflater != null) {
					convertView = mInflater.inflate(R.layout.im_item_contact_common, parent, false);
					holder = new ContactViewHolder();
					convertView.setTag(holder);
					fillCommonContactHolder((ContactViewHolder) holder, convertView);
				} else {
					holder = (ContactHolderBase) convertView.getTag();
				}
			}

			// INVALID rows return the given convertView unchanged, which may be null.
			if (viewType == CONTACT_TYPE_INVALID
					|| holder ==null
					|| (mList ==null || mList.size() ==0))
				return convertView;

			BaseUser contactInfo = mList.get(position);

			if (viewType == CONTACT_TYPE_COMMON1 || viewType == CONTACT_TYPE_COMMON2 || viewType == CONTACT_TYPE_COMMON3)
				handleCommonContact((ContactViewHolder) holder, contactInfo);
			else
				return convertView;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 
	 * @param holder
	 * @param contactInfo
	 */
	private void handleCommonContact(final ContactViewHolder holder, BaseUser contactInfo) {
		try {
			if (contactInfo == null) 
				return;

			String BaseUserName = getCommonUserName(contactInfo);

			holder.uname.setText(BaseUserName);
			int roletype = getRoleSex(contactInfo.getRoleType());
			int roleAge = getRoleAge(contactInfo.getRoleType());
			// Any value other than 0x40000000 gets the girl styling.
			if (roletype == 0x40000000){
				holder.roleItem.setBackgroundResource(R.drawable.im_contact_user_role_boy_bg);
				holder.sexImage.setImageResource(R.drawable.im_contact_boy_flag);
				
			}
			else{
				holder.roleItem.setBackgroundResource(R.drawable.im_contact_user_role_girl_bg);
				holder.sexImage.setImageResource(R.drawable.im_contact_girl_flag);
			}
			holder.ageText.setText(""+ roleAge);
			
			String sessionContent = contactInfo.getMessageContent();
				
			// Content that looks like an emoticon payload, containing '{' and "emotionTag", is
			// replaced by a default placeholder string.
			if(sessionContent !=null&&sessionContent.contains("{")&&sessionContent.contains("emotionTag")){
				sessionContent = mContext.getResources().getString(R.string.im_emoji_normal_default_show);
			}
			holder.content.setText(Emoparser.getInstance(mContext).emoCharsequence(sessionContent));//替换emoj
			showUserMsgSendStatus(contactInfo,holder.content);

			holder.lastTime.setText(DateUtil.getTimeDisplayV2(contactInfo.getMessageTempDate()));
			boolean isForbiddenGroup = DataModel.getInstance().isForbiddenUser(contactInfo.getUserId());

			holder.noDisturbImage.setVisibility(isForbiddenGroup ? View.VISIBLE : View.GONE);

			int unReadCount = DataModel.getInstance().getUnreadMessageSize(contactInfo.getSessionId());
			dealUIWithUnreadCount(holder.messageCount, isForbiddenGroup, unReadCount);

			holder.avatar.setDefaultImageRes(R.drawable.im_default_user_portrait_corner);
			holder.avatar.setCorner(1);
			holder.avatar.setAvatarAppend("_100x100.jpg");
			holder.avatar.setImageUrl(contactInfo.getAvatar());

			String sessionDetailInfo=contactInfo.getMessageDetatilInfo();
			// History is requested every time the row is bound while both content and detail stay
			// empty.
			if(TextUtils.isEmpty(sessionContent) && TextUtils.isEmpty(sessionDetailInfo)){
				ContactHelper.getInstance().requestHistoryMessage(contactInfo);//请求历史聊天记录
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 *  获取用户性别
	 * @param roleType
	 * @return
	 */
	private int getRoleSex(int roleType){
		// Returns 0x40000000 only when bit 31 is clear and bit 30 is set. Any other value,
		// including 0, yields 0x80000000.
		return (roleType & 0x80000000) == 0 && (roleType & 0x40000000) != 0 ? (0x40000000) : (0x80000000);
	}
	
	/**
	 * 获取用户年龄
	 * @param roleType
	 * @return
	 */
	private int getRoleAge(int roleType){
		int age = 0;
		if (roleType < 0){
			// ~(~0 << 31) is 0x7FFFFFFF and keeps the low 31 bits. For example, 0x80000012 gives
			// 18.
			age = (roleType & (~(~0 << 31)));
		}
		else if ((roleType & (0x40000000)) != 0){
			// ~(~0 << 30) is 0x3FFFFFFF and clears bit 30. For example, 0x40000019 gives 25.
			// Values with neither top bit set give age 0.
			age = (roleType & (~(~0 << 30)));
		}
		
		return age;
	}

	/**
	 * 
	 * @param contactInfo
	 * @return
	 */
	private String getCommonUserName(BaseUser contactInfo) {
		// Type 1 tries shop name, then nickname, name and user id. Type 0 skips shop name. Any
		// other type yields "".
		String BaseUserName = "";
		if (contactInfo.getType() == 1) {
			BaseUserName = contactInfo.getShopName();

			if (TextUtils.isEmpty(BaseUserName))
				BaseUserName = contactInfo.getNickName();

			if (TextUtils.isEmpty(BaseUserName)) {
				BaseUserName = contactInfo.getName();
			}

			if (TextUtils.isEmpty(BaseUserName)) {
				BaseUserName = contactInfo.getUserId();
			}
		} else if (contactInfo.getType() == 0) // user
		{
			BaseUserName = contactInfo.getNickName();

			if (TextUtils.isEmpty(BaseUserName)) {
				BaseUserName = contactInfo.getName();

				if (TextUtils.isEmpty(BaseUserName))
					BaseUserName = contactInfo.getUserId();
			}
		}
		return BaseUserName;
	}

	/**
	 * 处理session中的未读消息数
	 * @param messageCountTxt
	 * @param isForbiddenGroup
	 * @param unReadCount
	 */
	private void dealUIWithUnreadCount(TextView messageCountTxt, boolean isForbiddenGroup, int unReadCount) {
		if (unReadCount > 0) {

			int textBackgroundId = R.drawable.im_message_notify_single;

			if (isForbiddenGroup) {

				textBackgroundId = R.drawable.im_message_botify_no_disturb;
				messageCountTxt.setBackgroundResource(textBackgroundId);
				messageCountTxt.setVisibility(View.VISIBLE);
				// Rows flagged by isForbiddenUser show a 10-pixel dot with no number, whatever the
				// count.
				messageCountTxt.setWidth(10);
				messageCountTxt.setHeight(10);
				messageCountTxt.setText("");
			} else {
				// From 10 the wider background is used, and from 100 the text is capped at "99+".
				textBackgroundId = unReadCount >= 10 ? R.drawable.im_message_notify_double : R.drawable.im_message_notify_single;
				String countText = String.valueOf(unReadCount);
				if (unReadCount >= 100) {
					countText = "99+";
				}
				messageCountTxt.setBackgroundResource(textBackgroundId);
				messageCountTxt.setVisibility(View.VISIBLE);
				messageCountTxt.setText(countText);
			}
		} else {
			messageCountTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示用户消息发送状态
	 * @param contactInfo
	 * @param content
	 */
	private void showUserMsgSendStatus(BaseUser contactInfo,TextView content){
		if(contactInfo== null ||content== null ){
			return;
		}
		if(contactInfo.getMessageSendStatus() == 1){
			
			Drawable sendFlag = mContext.getResources().getDrawable(R.drawable.im_message_send_status);
			sendFlag.setBounds(0, 0, sendFlag.getMinimumWidth(), sendFlag.getMinimumHeight());  
			// setCompoundDrawables uses the drawable's bounds as they are, so they are set first.
			content.setCompoundDrawablePadding(5);
			content.setCompoundDrawables(sendFlag, null, null, null); 
		}else{
			
			// Cleared explicitly because recycled rows may still carry the send-status icon.
			content.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * fill Basedata to Holder
	 * @param holder
	 * @param view
	 */
	private void fillBaseHolder(ContactHolderBase holder, View view) {
		if (view == null || holder == null)
			return;
		holder.uname = (TextView) view.findViewById(R.id.im_contact_user_name);
		holder.content = (TextView) view.findViewById(R.id.im_contact_user_message);
		holder.messageCount = (TextView) view.findViewById(R.id.im_contact_count_notify);
	}

	/**
	 * fill common Holder
	 * @param holder
	 * @param view
	 */
	private void fillCommonContactHolder(ContactViewHolder holder, View view) {
		if (view == null || holder == null)
			return;
		fillBaseHolder(holder, view);
		holder.avatar = (IMBaseImageView) view.findViewById(R.id.im_contact_user_portrait);
		holder.lastTime = (TextView) view.findViewById(R.id.im_contact_user_message_time);
		holder.noDisturbImage = (ImageView) view.findViewById(R.id.im_contact_user_nodisturb_flag);
		holder.commonItemLayout = (RelativeLayout) view.findViewById(R.id.im_contact_common_item_layout);
		holder.roleItem = (LinearLayout) view.findViewById(R.id.im_contact_role_item);
		holder.sexImage = (ImageView) view.findViewById(R.id.im_contact_user_sex);
		holder.ageText = (TextView) view.findViewById(R.id.im_contact_user_age);
	}

	/**
	 * Basic holder
	 */
	private static class ContactHolderBase {
		public TextView uname;
		public TextView content;
		public TextView messageCount;
	}

	/**
	 * ContactViewHolder
	 *
	 */
	private static final class ContactViewHolder extends ContactHolderBase {
		public LinearLayout roleItem;
		public ImageView sexImage;
		public TextView ageText;
		public TextView lastTime;
		public IMBaseImageView avatar;
		public ImageView noDisturbImage;
		public RelativeLayout commonItemLayout;

		private ContactViewHolder() {
			super();
		}
	}

}
