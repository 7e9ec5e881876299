/*
 * Shows a list of image URLs from the launching intent as a full-screen, swipe-only pager,
 * starting at a given index. Each page is a WebImageView created on demand for its position.
 */
package com.sysazo.knight.profile.act;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixronex.image.WebImageView;
import com.sysazo.knight.R;
import com.bellano.view.AutoScrollCustomViewPager;
import com.cyvolia.knsdk.activity.KNBaseAct;

import java.util.ArrayList;

public class MyProfileImageAct extends KNBaseAct {

    private ArrayList<String> mImgs = new ArrayList<>();
    private int mDefaultIdx = 0;
    public static final String IMG_ARRAY = "img_array";
    public static final String IMG_DEFAULT = "img_default";
    AutoScrollCustomViewPager mImgGalley;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile_view_img);
        if (getIntent() != null) {
            // This replaces the empty default list. The start index falls back to 0 when the extra
            // is absent.
            mImgs = getIntent().getStringArrayListExtra(IMG_ARRAY);
            mDefaultIdx = getIntent().getIntExtra(IMG_DEFAULT, 0);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mImgGalley = (AutoScrollCustomViewPager)findViewById(R.id.image_galley);
        // Auto-scroll is turned off, so pages change only when the user swipes.
        mImgGalley.setAuto(false);
        mImgGalley.setIndicatorImg(R.drawable.index_home_ico_green);
        mImgGalley.setIndicatorUnselectBg(R.drawable.index_home_ico_white);
        mImgGalley.setOffset(mDefaultIdx);
        // The page count equals the list size. A position outside the list still gets a
        // WebImageView, just without a URL.
        mImgGalley.initData(mImgs.size(), new AutoScrollCustomViewPager.IFragmentItem() {
            @Override
            public View getView(int position) {
                WebImageView webImageView = new WebImageView(MyProfileImageAct.this);
                if (position < mImgs.size()) {
                    webImageView.setImageUrl(mImgs.get(position));
                }
                return webImageView;
            }
        });
    }
}
