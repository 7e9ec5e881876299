/*
 * Runs the first-launch guide as a pager of four full-screen images that does not auto-scroll or
 * loop. Tapping the last page calls jump(). jump() opens the login screen, stores the
 * isGuidePage_showed flag that SplashAct reads, and closes this screen. A second exit path,
 * animation(), plays a reveal background from the touch point and then jumps when the reveal
 * reports state 2.
 */
package com.sysazo.knight.init.act;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.R;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.widget.RevealBackgroundView;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.view.AutoScrollCustomViewPager;

public class GuidePageAct extends KNBaseAct implements RevealBackgroundView.OnStateChangeListener {

    RevealBackgroundView vRevealBackground;
    AutoScrollCustomViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initView();
        initData();
        initAction();
    }

    private void initView(){
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        pager = (AutoScrollCustomViewPager) findViewById(R.id.pager);

        // With auto-scroll and looping off, the user pages through by hand and the last image is a
        // real end page.
        pager.setAuto(false);
        pager.setmCanScrollInfinite(false);
        pager.setIndicatorMarrginBottom(35);
        pager.setIndicatorImg(R.drawable.view_page_indicator_white_point);
        pager.setIndicatorUnselectBg(R.drawable.view_pager_indicator_translucent_point);
    }

    private void initData(){
        final int[] images = new int[] {R.drawable.guidepage0, R.drawable.guidepage1, R.drawable.guidepage2, R.drawable.guidepage3};
        // The page count equals images.length, so getView is given positions 0 to 3, which index
        // images directly.
        final int CHILD_IMG_COUNT = images.length;
        pager.initData(CHILD_IMG_COUNT, new AutoScrollCustomViewPager.IFragmentItem() {
            @Override
            public View getView(int position) {
                ImageView imageView = new ImageView(GuidePageAct.this);
                imageView.setImageResource(images[position]);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Only the last page (position 3 here) gets the exit handler; earlier pages just
                // show their image.
                if(position == (images.length - 1)){
                    noAnimation(imageView);
                }
                return imageView;
            }
        });
    }

    private void animation(ImageView imageView){
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the touched image view and become the reveal's
                // starting point.
                int[] startingLocation = new int[2];
                startingLocation[0] = (int) event.getX();
                startingLocation[1] = (int) event.getY();
                setupRevealBackground(startingLocation);
                // Returns true for every touch event, and each event, including moves, starts the
                // reveal again from the new point.
                return true;
            }
        });
    }

    private void noAnimation(ImageView imageView){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump();
            }
        });
    }

    private void initAction(){

    }

    private void setupRevealBackground(int[] xy) {
        vRevealBackground.setFillPaintColor(getResources().getColor(R.color.color_theme));
        // The listener is set before the reveal starts, so the finished state reaches
        // onStateChange.
        vRevealBackground.setOnStateChangeListener(this);
        vRevealBackground.startFromLocation(xy);
    }

    @Override
    public void onStateChange(int state) {
        // state 2: reveal animation finished
        if (2 == state) {
            jump();
        }
    }

    private void jump(){
        KN2Act.toLoginAct(this, 1000);
        // The flag is written before finish(), so the next launch of SplashAct sees it and skips
        // the guide.
        MGPreferenceManager.instance().setBoolean("isGuidePage_showed", true);
        finish();
    }
}
