/*
 * Builds a vertical list of contact notice rows from a list of ContactNotice entries and keeps
 * each row's unread flag in step with push state. setContactNotices stores the list and inflates
 * one row per entry, tagging each row with the entry's key. getContactNoticeByTag finds a row by
 * that key, and both the click handler and updateView use it to reach the row's notify icon. A
 * click opens the entry's uri, marks the push read through DataModel, hides the flag and notifies
 * UnreadMsgNotify.
 */
package com.brivazo.im.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.biz.UnreadMsgNotify;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.ContactNotice;
import com.brivazo.im.log.Logger;
import com.brivazo.im.utils.LinkUtil;
import com.brivazo.im.utils.NumberUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactNoticeView extends LinearLayout {

    private static final String TAG = ContactNoticeView.class.getName();
    /**
     * Set only by setContactNotices, and read by init to build the rows.
     */
    private List<ContactNotice> mList = null;

    public ContactNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }
    
    public ContactNoticeView(Context context) {
        this(context, null);
    }
    
    public ContactNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rows are appended after any existing children and nothing is removed first, so each call
     * adds a fresh set. A null or empty list adds nothing, not even the divider.
     */
    private void init() {
        if (mList == null || mList.size() <= 0) {
            return;
        }
        for (final ContactNotice contactNotice : mList) {
            // A null entry returns from init, so entries after it get no row and the trailing
            // divider is skipped.
            if (contactNotice == null) {
                return;
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.im_contact_notice_item_view, null);
            IMBaseImageView portraitImage = (IMBaseImageView) view.findViewById(R.id.im_contact_notice_avatar);
            TextView contentText = (TextView) view.findViewById(R.id.im_contat_notice_name);
            ImageView notifyImage = (ImageView) view.findViewById(R.id.im_contat_notice_notify);
            TextView numText = (TextView) view.findViewById(R.id.im_contact_notice_num_notify);

            // Default entries carry a drawable resource id as text in getIcon, shown as the avatar
            // background. Other entries load getIcon as a URL into a circular avatar with the size
            // suffix appended.
            if (contactNotice.isDefault()) {
                try {
                    // If parsing throws NumberFormatException, the avatar is left without a
                    // background and the row is still added.
                    int resId = NumberUtil.stringToInt(contactNotice.getIcon());
                    portraitImage.setBackgroundResource(resId);
                } catch (NumberFormatException e) {

                }

            } else {

                portraitImage.setDefaultImageRes(R.drawable.im_default_user_portrait_corner);
                portraitImage.setCorner(IMBaseImageView.CIRCLE);
                portraitImage.setAvatarAppend("_100x100.jpg");
                portraitImage.setImageUrl(contactNotice.getIcon());
            }
            contentText.setText(contactNotice.getTitle());

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtil.toPageByUri(getContext(), contactNotice.getUri());
                    // The page opens whatever the key is. Only a non-empty key marks the push
                    // read, hides this row's flag through the tag lookup and fires doNotify(21).
                    String pushKey = contactNotice.getKey();
                    if (TextUtils.isEmpty(pushKey)) {
                        Logger.e(TAG, "WRONG PUSH KEY!");
                    } else {
                        DataModel.getInstance().readPushNotify(pushKey);
                        ImageView notifyFlagImage = (ImageView) getContactNoticeByTag(pushKey).findViewById(R.id.im_contat_notice_notify);
                        if (notifyFlagImage != null) {
                            notifyFlagImage.setVisibility(View.GONE);
                        }
                        UnreadMsgNotify.getInstance().doNotify(21);
                    }
                }
            });
            // This key tag is what getContactNoticeByTag and updateView match, so two entries with
            // the same key resolve to the first matching row.
            view.setTag(contactNotice.getKey());
            addView(view);
        }
        // The divider goes after the last row, and only when at least one child exists.
        if (getChildCount() > 0) {
            View divideView = LayoutInflater.from(getContext()).inflate(R.layout.im_contact_notice_divide_item_view, null);
            addView(divideView);
        }
    }

    public void setContactNotices(List<ContactNotice> list) {
        mList = list;
        this.init();
    }

    /**
     * findViewWithTag compares tags with equals and checks this view before its children. It
     * returns null when no view has the tag.
     */
    public View getContactNoticeByTag(String tag) {
        View view = findViewWithTag(tag);
        return view;
    }

    /**
     * Each map key picks a row by tag. A count above zero shows that row's notify icon, and zero
     * or below hides it. For example, {"a": 3, "b": 0} shows a's flag and hides b's. A null or
     * empty map changes nothing.
     */
    public void updateView(Map<String, Integer> map) {
        if (map == null || map.size() <= 0) {
            return;
        }
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        for(Map.Entry<String, Integer> entry : set){
            String key = entry.getKey();
            int num = entry.getValue();
            ImageView notifyFlagImage = (ImageView) getContactNoticeByTag(key).findViewById(R.id.im_contat_notice_notify);
            if (num > 0) {
                notifyFlagImage.setVisibility(View.VISIBLE);
            } else {
                notifyFlagImage.setVisibility(View.GONE);
            }
        }
    }
}
