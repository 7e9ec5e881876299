/*
 * Feeds a list view with the share-contact list held by the ContactHelper singleton, reading that
 * list on every call instead of keeping its own copy. getItemViewType maps each contact's numeric
 * type to one of three row kinds. getView uses that kind to inflate and tag a layout with a
 * matching holder, or reuses the holder tagged on a recycled view. Only ordinary contacts get
 * their avatar and name bound, and exceptions during type lookup, row building or binding are
 * printed and swallowed so a row is still returned.
 */
package com.brivazo.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.widget.IMBaseImageView;

import java.text.ParseException;

public class ShareContactAdapter extends BaseAdapter {
    private static final String TAG = "ShareContactAdapter";

    /** 联系人类型无效 **/
    private static final int CONTACT_TYPE_INVALID = 0;
    /** 联系人类型为普通联系人 **/
    private static final int CONTACT_TYPE_COMMON = 1;
    /** 联系人类型为系统推荐联系人 **/
    private static final int CONTACT_TYPE_SYS_PUSH = 2;
    /** view type的个数 **/
    private static final int VIEW_TYPE_COUNT = 3;

    /** 布局inflater **/
    private LayoutInflater inflater = null;
    /** context **/
    private Context context = null;

    public ShareContactAdapter(Context cxt) throws ParseException {
        this.context = cxt;
        this.inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        // A null list from the helper counts as zero rows.
        return ContactHelper.getInstance().getShareContactsList() == null ? 0
                : ContactHelper.getInstance().getShareContactsList().size();
    }

    @Override
    public BaseUser getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < getCount() && position >= 0) {
            return ContactHelper.getInstance().getShareContactsList().get(position);
        }
        return null;
    }

    /**
     * 获取 view type count
     *
     * @return view type count
     */
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // Clamps the id into the list range: with five items, position 7 gives 4 and -1 gives 0.
        // With an empty list, any non-negative position comes back unchanged.
        if (position >= getCount() && getCount() > 0) {
            return getCount() - 1;
        } else if (position < 0) {
            return 0;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as invalid; a null list throws inside the try, so it also ends up invalid.
        int type = CONTACT_TYPE_INVALID;
        try {
            if (position < ContactHelper.getInstance().getShareContactsList().size()) {
                BaseUser shopInfo = ContactHelper.getInstance().getShareContactsList().get(position);
                // Contact types 0 and 1 both render as ordinary rows, type 3 as a system-push row,
                // and any other type (for example 2) stays invalid.
                if (shopInfo.getType() == CONTACT_TYPE_INVALID || shopInfo.getType() == CONTACT_TYPE_COMMON) {
                    type = CONTACT_TYPE_COMMON;
                } else if (shopInfo.getType() == 3) {
                    // 用户类型3对应系统推荐联系人
                    type = CONTACT_TYPE_SYS_PUSH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // 获取view的类型
            int type = getItemViewType(position);

            // The do-while(false) lets the invalid case break straight out to the single return in
            // finally.
            ContactHolderBase vh = null;
            do {
                // 创建view holder
                if (null == convertView && null != inflater) {
                    if (type == CONTACT_TYPE_COMMON) {
                        convertView = inflater.inflate(R.layout.im_item_share_contact_common, parent, false);
                        vh = new ContactViewHolder();
                        convertView.setTag(vh);
                        fillCommonContactHolder((ContactViewHolder) vh, convertView);
                    } else if (type == CONTACT_TYPE_SYS_PUSH) {
                        convertView = inflater.inflate(R.layout.im_item_share_contact_push, parent, false);
                        vh = new SysPushViewHolder();
                        convertView.setTag(vh);
                        fillSysPushContactHolder((SysPushViewHolder) vh, convertView);
                    } else {
                        // Invalid rows get an empty placeholder view with no holder.
                        convertView = new View(context);
                    }
                } else {
                    vh = (ContactHolderBase) convertView.getTag();
                }

                // 跳过无效的view
                if (type == CONTACT_TYPE_INVALID || null == vh) {
                    break;
                }

                // 获取联系人信息
                BaseUser contactInfo = ContactHelper.getInstance().getShareContactsList().get(position);
                // Only ordinary contacts are bound with data; system-push rows keep their inflated
                // layout unchanged.
                switch (type) {
                    case CONTACT_TYPE_COMMON:
                        handleCommonContact((ContactViewHolder) vh, contactInfo);
                        break;
                    default:
                        break;
                } // end switch(type)
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, so the caller always gets
            // convertView, which can still be null if the row was never built.
            return convertView;
        }

    }

    /**
     * 处理普通联系人
     *
     * @param holder
     *            view holder
     * @param contactInfo
     *            普通联系人信息
     */
    private void handleCommonContact(ContactViewHolder holder, BaseUser contactInfo) {
        String uname = "";
        try {
            do {
                if (null != contactInfo) {
                    // Type 1 takes the first non-empty value among shop name, nickname, name and
                    // user id; for example, an empty shop name with nickname "abc" shows "abc".
                    if (contactInfo.getType() == 1) {
                        uname = contactInfo.getShopName();
                        if (TextUtils.isEmpty(uname)) {
                            uname = contactInfo.getNickName();

                        }
                        if (TextUtils.isEmpty(uname)) {
                            uname = contactInfo.getName();
                        }
                        if (TextUtils.isEmpty(uname)) {
                            uname = contactInfo.getUserId();
                        }
                    } else if (contactInfo.getType() == 0) {
                        // Type 0 skips the shop name and starts from the nickname; any other type
                        // leaves the name empty.
                        uname = contactInfo.getNickName();
                        if (TextUtils.isEmpty(uname)) {
                            uname = contactInfo.getName();
                            if (TextUtils.isEmpty(uname)) {
                                uname = contactInfo.getUserId();
                            }
                        }
                    }
                    String avatar = contactInfo.getAvatar();

                    // Avatar settings are set again on every bind because holders are reused
                    // across rows.
                    holder.avatar.setDefaultImageRes(R.drawable.im_default_user_portrait_corner);
                    holder.avatar.setCorner(8);
                    holder.avatar.setAvatarAppend("_100x100.jpg");
                    holder.avatar.setImageUrl(avatar);
                    holder.uname.setText(uname);
                    holder.uname.setTextColor(context.getResources().getColor(R.color.messgae_uname_dark_color));
                }
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通联系人holder
     */
    private static final class ContactViewHolder extends ContactHolderBase {
        public IMBaseImageView avatar;
    }

    /**
     * 系统推荐联系人holder
     */
    private static final class SysPushViewHolder extends ContactHolderBase {
        public ImageView avatar;
    }

    /**
     * Shared base type, so getView can hold either holder before branching on type; both layouts
     * fill the name from the same view id.
     */
    private static class ContactHolderBase {
        public TextView uname;
    }

    // fill普通联系人view holder
    private void fillCommonContactHolder(ContactViewHolder holder, View convertView) {
        do {
            // Skips filling when the view or holder is null; the loop exists only so break can
            // jump to the end.
            if (null == convertView || null == holder) {
                break;
            }

            holder.uname = (TextView) convertView.findViewById(R.id.user_name);
            holder.avatar = (IMBaseImageView) convertView.findViewById(R.id.contact_portrait);
        } while (false);
    }

    // fill系统推荐联系人view holder
    private void fillSysPushContactHolder(SysPushViewHolder holder, View convertView) {
        do {
            if (null == convertView || null == holder) {
                break;
            }

            holder.uname = (TextView) convertView.findViewById(R.id.user_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_portrait);
        } while (false);
    }
}
