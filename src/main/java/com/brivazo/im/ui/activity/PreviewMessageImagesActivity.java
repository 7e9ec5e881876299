/*
 * Builds a swipeable full-screen pager over a copy of the chat's image message list, opening on
 * the page whose message id matches the tapped message passed in the intent. Each page decodes its
 * image at screen size when it is created, and a tap on it closes the activity.
 */
package com.brivazo.im.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.ui.base.IMBaseActivity;
import com.brivazo.im.ui.tools.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the chat full screen, starting at the tapped one (extra CUR_MESSAGE); swiping turns to the
 * others. A tap closes.
 */
public class PreviewMessageImagesActivity extends IMBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageMessage current = (ImageMessage) getIntent().getSerializableExtra("CUR_MESSAGE");
        // Copied so the page count cannot change under the pager if the helper's list changes.
        final List<ImageMessage> images = new ArrayList<>(MessageHelper.getInstance().getImageMessageList());
        int start = 0;
        // There is no break: if several messages share the id, the last one wins, and with no
        // match the pager opens on page 0.
        for (int i = 0; i < images.size(); i++) {
            if (current != null && images.get(i).getMsgId() == current.getMsgId()) {
                start = i;
            }
        }
        // An empty list still shows the tapped image alone; with no list and no tapped message
        // there are no pages.
        if (current != null && images.isEmpty()) {
            images.add(current);
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so key and view are
                // compared directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView v = new ImageView(PreviewMessageImagesActivity.this);
                v.setImageBitmap(ImageTools.getBigBitmapForDisplay(images.get(position).getSavePath(),
                        PreviewMessageImagesActivity.this));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(start);
        setContentView(pager);
    }
}
