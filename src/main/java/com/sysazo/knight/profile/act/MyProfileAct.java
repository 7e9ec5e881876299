/*
 * Shows one user's profile, loaded from the server by user id, and lets the viewer like, share,
 * contact or report that user. onCreate binds views and click handlers in initView, then initData
 * requests the profile. The success callback stores mImUrl, mHasLiked, mIsSelf, mUname and share,
 * which the click handlers read later, and fills the screen through initImageGrid,
 * populateAgeInfo, populateCertificates and populateSkills. initData runs again after a skill is
 * deleted in the detail dialog or an "edit_skill_success" Intent arrives on the event bus, so each
 * populate step has to cope with being applied a second time.
 */
package com.sysazo.knight.profile.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.adapter.GridSpacingItemDecoration;
import com.sysazo.knight.profile.adapter.MyProfileCertificateAdapter;
import com.sysazo.knight.profile.adapter.MyProfileImageAdapter;
import com.sysazo.knight.profile.api.MyProfileApi;
import com.sysazo.knight.profile.data.LikeActionData;
import com.sysazo.knight.profile.data.MyProfileData;
import com.sysazo.knight.profile.fragment.SkillDetailDialogFragment;
import com.sysazo.knight.profile.widget.SkillItemView;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.sysazo.knight.widget.ShareView;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.utils.MGVegetaGlass;
import com.brivazo.widget.scatteredview.HorizontalScatteredLayout;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MyProfileAct extends KNBaseAct {

    private TextView mAgeGender;
    private TextView mStar;
    private TextView mDistance;
    private TextView mStatus;
    private HorizontalScatteredLayout mVerifyContainer;
    private LinearLayout mAbilityContainer;
    private TextView mLikeCount;
    private ImageView mLikeBtn;
    /**
     * Key read twice in initData: first as a query parameter of the launching URI, then as a
     * string extra.
     */
    public static final String USER_ID = "userId";
    /**
     * An empty id means initData sends no request, so the content stays hidden.
     */
    private String mUserId = "";

    private TextView mShareBtn;

    private TextView mContactBtn;

    /**
     * Decides whether doLike calls deleteLike or addLike. It flips only after a successful server
     * response, so a failed call leaves it unchanged.
     */
    private boolean mHasLiked;

    /**
     * Target URI for the contact button. While it is null or empty the button does nothing.
     */
    private String mImUrl;

    private RecyclerView mRecyclerView;

    private View mLocInfoContainer;
    private View mCapContainer;
    private View mMineEmptyView;
    private View mOtherEmptyView;
    private View mPublishBtn;
    /**
     * Share payload from the latest profile response. It is null until the first success, and the
     * share button ignores clicks until then.
     */
    private MyProfileData.Share share;
    private View mBtnContainer;
    /**
     * Set from the response. It hides the like and contact bar, picks which empty-skill view
     * appears, decides whether the right button shares or reports, and is passed to the skill
     * detail dialog.
     */
    private boolean mIsSelf;
    private View mBody;
    private View mContentView;
    private String mUname;
    /**
     * Dim overlay that is visible only while the share popup is open.
     */
    private View mShadowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        // initView must run before initData, because the request callback writes into the views
        // found here.
        initView();
        initData();
        pageEvent();
    }

    private void initView() {
        mContentView = findViewById(R.id.content_container);
        // The content stays hidden until the first successful response. A failed request leaves it
        // hidden.
        mContentView.setVisibility(View.INVISIBLE);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView)findViewById(R.id.btn_right);
        mTitleTxt = (TextView)findViewById(R.id.middle_text);
        setLeftBtnInfo("", R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.image_grid);
        // The spacing decoration is added once here and not in initImageGrid, so reloading the
        // grid does not stack extra decorations.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 5, 5, this));
        mBody = findViewById(R.id.body);
        mShadowView = findViewById(R.id.shadow_view);
        mAgeGender = (TextView) findViewById(R.id.age_gender);
        mStar = (TextView)findViewById(R.id.star);
        mDistance = (TextView) findViewById(R.id.distance);
        mStatus = (TextView) findViewById(R.id.status);
        mVerifyContainer = (HorizontalScatteredLayout) findViewById(R.id.verify_container);
        mAbilityContainer = (LinearLayout) findViewById(R.id.ability_container);
        mLocInfoContainer = findViewById(R.id.location_info);
        mLikeCount = (TextView) findViewById(R.id.like_count);
        mBtnContainer = findViewById(R.id.btn_container);
        mCapContainer = findViewById(R.id.cap_container);
        mMineEmptyView = findViewById(R.id.mine_empty_container);
        mOtherEmptyView = findViewById(R.id.other_empty_container);
        mPublishBtn = findViewById(R.id.empty_publish_btn);
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KN2Act.toPublishSkillAct(MyProfileAct.this);
            }
        });
        mLikeBtn = (ImageView)findViewById(R.id.btn_like);
        mShareBtn = (TextView)findViewById(R.id.share_btn);
        mContactBtn = (TextView)findViewById(R.id.contact_btn);
        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLike();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (share != null) {
                    doShare(share);
                }
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact action needs the URI from the response. A logged-out user is sent to
                // login instead, and the chat URI is not opened.
                if (!TextUtils.isEmpty(mImUrl)) {
                    if (KNUserManager.getInstance(MyProfileAct.this).isLogin()) {
                        MGVegetaGlass.instance().event("202");
                        KN2Uri.toUriAct(MyProfileAct.this, mImUrl);
                    } else {
                        KN2Act.toLoginAct(MyProfileAct.this, -1);
                    }
                }
            }
        });
        populateCertificates(null);
    }

    /**
     * Builds a list of large-image URLs from bigimgs alongside the thumbnail list. When imgs is
     * null or empty nothing changes, so after a reload with no images the previous adapter stays.
     */
    private void initImageGrid(ArrayList<String> imgs, ArrayList<MyProfileData.ImgInfo> bigimgs) {
        if (imgs != null && imgs.size() != 0) {
            ArrayList<String> bigImgsUrl = new ArrayList<>();
            for (int idx = 0; idx < bigimgs.size(); idx++) {
                bigImgsUrl.add(bigimgs.get(idx).getUrl());
            }

            ScreenTools screenTools = ScreenTools.instance(this);
            int screenWidth = screenTools.getScreenWidth();
            int imageMargin = screenTools.dip2px(3);
            // four columns per row
            int imageWidth = (screenWidth - screenTools.dip2px(39)) / 4;
            // Cells are square. For example, a 1080px screen at density 3 gives (1080 - 117) / 4 =
            // 240px, with integer division dropping the .75.
            int imageHeight = imageWidth;
            // Example with 6 images at density 3: (6 + 3) / 4 = 2 rows, 2 * 240 + 15 = 495px
            // minimum height.
            int gridHeight = ((imgs.size() + 3) / 4) * imageHeight + screenTools.dip2px(5);
            // The minimum height makes the grid reserve every row of cells, even before the images
            // have loaded.
            mRecyclerView.setMinimumHeight(gridHeight);

            MyProfileImageAdapter myProfileImageAdapter = new MyProfileImageAdapter(imgs, bigImgsUrl);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(myProfileImageAdapter);
        }
    }

    private void initData() {
        // Both coordinates stay 0 when there is no location manager or no current fix.
        double lat = 0;
        double lng = 0;
        LBSManager lbsManager = KNApp.lbsManager;
        Location location = lbsManager != null ? lbsManager.currentLocation : null;
        if (lbsManager != null && location != null) {
            lat = location.latitude;
            lng = location.longitude;
        }
        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                // A missing query parameter yields null. TextUtils.isEmpty treats null as empty,
                // so the extra is used as a fallback.
                mUserId = getIntent().getData().getQueryParameter(USER_ID);
            }
            if (TextUtils.isEmpty(mUserId)) {
                mUserId = getIntent().getStringExtra(USER_ID);
            }
        }

        if (!TextUtils.isEmpty(mUserId)) {
            // Both callbacks hide this progress indicator.
            showProgress();
            MyProfileApi.getMyProfile(mUserId, lat, lng, new UICallback<MyProfileData>() {

                @Override
                public void onSuccess(final MyProfileData myProfileData) {
                    hideProgress();
                    mContentView.setVisibility(View.VISIBLE);
                    if (myProfileData != null) {
                        // These fields are stored before the populate calls because populateSkills
                        // reads mIsSelf.
                        mImUrl = myProfileData.getResult().getImurl();
                        mHasLiked = myProfileData.getResult().isHasFavorited();
                        mIsSelf = myProfileData.getResult().isSelf();
                        mUname = myProfileData.getResult().getUname();
                        initImageGrid(myProfileData.getResult().getImages(),
                                myProfileData.getResult().getBigimages());
                        populateAgeInfo(myProfileData);
                        populateCertificates(myProfileData);
                        populateSkills(myProfileData);
                        if (mIsSelf) {
                            mBtnContainer.setVisibility(View.GONE);
                        } else {
                            mBtnContainer.setVisibility(View.VISIBLE);
                            // Only the liked state changes the heart here. Otherwise the button
                            // keeps whatever background it already had.
                            if (mHasLiked) {
                                mLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_red_heart));
                            }
                        }
                        mTitleTxt.setText(myProfileData.getResult().getUname());
                        // The count is joined to an empty string so that setText gets a String and
                        // not an int, which would be read as a resource id.
                        mLikeCount.setText("" + myProfileData.getResult().getFavoriteCount());
                        share = myProfileData.getResult().getShare();
                        // For your own profile the right button shares it. For anyone else it
                        // opens a report page.
                        if (myProfileData.getResult().isSelf()) {
                            setRightBtnTitle(getResources().getString(R.string.profile_share));
                            mRightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (myProfileData.getResult().getShare() != null) {
                                        doShare(myProfileData.getResult().getShare());
                                    }
                                }
                            });
                        } else {
                            setRightBtnTitle(getResources().getString(R.string.profile_report));
                            mRightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(mUserId)) {
                                        String link = "http://www.app.example/webapp/userreport?";
                                        // The username is URL-encoded with the one-argument
                                        // encode, which uses the platform default charset. The
                                        // user id is appended as it is.
                                        link += "userId=" + mUserId + "&userName=" + URLEncoder.encode(mUname);
                                        KN2Uri.toUriAct(MyProfileAct.this, link);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    // On failure only the progress indicator is hidden. No message appears and the
                    // content stays invisible.
                    hideProgress();
                }
            });
        }
    }

    /**
     * Sex 1 gets the male badge and sex 2 the female badge. Any other value leaves the age badge
     * untouched, without text or background.
     */
    private void populateAgeInfo(MyProfileData myProfileData) {
        if (myProfileData.getResult().getSex() == 1) {
            mAgeGender.setText("" + myProfileData.getResult().getAge());
            mAgeGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_male_bk));
            mAgeGender.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(R.drawable.gender_male_profile), null, null, null);
        } else if (myProfileData.getResult().getSex() == 2) {
            mAgeGender.setText("" + myProfileData.getResult().getAge());
            mAgeGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_female_bk));
            mAgeGender.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.gender_femail_profile), null, null, null);
        }
        if (myProfileData.getResult().isSelf()) {
            // INVISIBLE rather than GONE keeps the location row's space in the layout.
            mLocInfoContainer.setVisibility(View.INVISIBLE);
        } else {
            mDistance.setText(myProfileData.getResult().getDistance());
            if (myProfileData.getResult().isOnline()) {
                mStatus.setText(getResources().getString(R.string.online));
            } else {
                mStatus.setText(getResources().getString(R.string.offline));
            }
        }
        // The star text is set whether or not this is your own profile.
        mStar.setText(myProfileData.getResult().getStar());
    }

    /**
     * With a null argument nothing changes. The certificate row shows when the user is official or
     * has at least one certificate; otherwise the whole cap container is hidden. The adapter gets
     * both the list and the official flag.
     */
    private void populateCertificates(MyProfileData myProfileData) {
        if (myProfileData != null) {
            if (myProfileData.getResult().isOfficial()
                    || (myProfileData.getResult().getCerti() != null
                    && myProfileData.getResult().getCerti().size() != 0)) {
                MyProfileCertificateAdapter adapter =
                        new MyProfileCertificateAdapter(this, myProfileData.getResult().getCerti(),
                                myProfileData.getResult().isOfficial());
                mVerifyContainer.setAdapter(adapter);
            } else {
                mCapContainer.setVisibility(View.GONE);
            }
        }
    }


    private void populateSkills(MyProfileData myProfileData) {
        if (myProfileData != null && myProfileData.getResult() != null) {
            // getSkill() is dereferenced directly, so the response must supply a list, even an
            // empty one.
            if (myProfileData.getResult().getSkill().size() == 0) {
                mAbilityContainer.setVisibility(View.GONE);
                if (mIsSelf) {
                    mMineEmptyView.setVisibility(View.VISIBLE);
                    mOtherEmptyView.setVisibility(View.GONE);
                } else {
                    mMineEmptyView.setVisibility(View.GONE);
                    mOtherEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                mAbilityContainer.setVisibility(View.VISIBLE);
                mMineEmptyView.setVisibility(View.GONE);
                mOtherEmptyView.setVisibility(View.GONE);
                // Old rows are cleared first so that a reload through initData does not duplicate
                // skills.
                mAbilityContainer.removeAllViews();
                // One separator goes on top, then each skill is followed by its own separator. For
                // example, two skills give separator, skill, separator, skill, separator: five
                // children.
                if (myProfileData.getResult().getSkill().size() > 0) {
                    View seperator = new View(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            ScreenTools.instance(this).dip2px(1));
                    seperator.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
                    mAbilityContainer.addView(seperator, lp);
                }
                for (int idx = 0; idx < myProfileData.getResult().getSkill().size(); idx++) {
                    final MyProfileData.Skill skill = myProfileData.getResult().getSkill().get(idx);
                    // Null entries are skipped and get no separator.
                    if (skill != null) {
                        SkillItemView skillItemView = new SkillItemView(this);
                        skillItemView.setData(skill, myProfileData.getResult().isSelf());
                        mAbilityContainer.addView(skillItemView);
                        View seperator = new View(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                ScreenTools.instance(this).dip2px(1));
                        seperator.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
                        mAbilityContainer.addView(seperator, lp);
                        // The listener captures this iteration's final skill, so each row opens
                        // its own skill's detail.
                        skillItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSkillDetail(skill.getSkillid());
                            }
                        });
                    }

                }
            }
        } else {
            mAbilityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An empty id does nothing. The dialog cannot be cancelled. When a deletion succeeds, it shows
     * a toast, closes itself and reloads the whole profile through initData.
     */
    private void showSkillDetail(String skillId) {
        if (!TextUtils.isEmpty(skillId)) {
            final SkillDetailDialogFragment skillDetailDialogFragment;
            final FragmentManager fm = getFragmentManager();
            skillDetailDialogFragment = SkillDetailDialogFragment.instance(skillId, mIsSelf);
            skillDetailDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            skillDetailDialogFragment.setCancelable(false);
            skillDetailDialogFragment.setAction(new SkillDetailDialogFragment.Action() {
                @Override
                public void delectSuccess() {
                    PinkToast.makeText(MyProfileAct.this, getString(R.string.delect_skill_success), 1).show();
                    skillDetailDialogFragment.dismiss();
                    initData();
                }
            });
            skillDetailDialogFragment.show(fm, "fragment_skill_deatil_dialog");
            MGVegetaGlass.instance().event("203");
        }
    }

    private void doShare(MyProfileData.Share share) {
        String title = share.getTitle();
        String content = share.getContent();
        String img = share.getImg();
        String link = share.getLink();
        // The shadow is shown before the popup and hidden only by the dismiss listener below, so
        // the two stay in step.
        mShadowView.setVisibility(View.VISIBLE);
        ShareView shareView = new ShareView(this, new ShareView.ShareInfo(title, content, img, link));
        // The true argument makes the popup focusable, so it takes key and touch focus while open.
        PopupWindow mPopupWindow = new PopupWindow(shareView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the popup close on outside touches. Transparent keeps the
        // share view's own look.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.style_popup_animation);
        mPopupWindow.showAtLocation(mBody, Gravity.BOTTOM, 0, 0);
        // The popup is handed to the share view so that the share view can close it itself.
        shareView.setPopWindow(mPopupWindow);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShadowView.setVisibility(View.GONE);
            }
        });
    }

    private void toEditProfile() {
        KN2Act.toEditProfile(this);
    }

    private void doLike() {
        // A logged-out user is sent to login and nothing else happens.
        if (!KNUserManager.getInstance(this).isLogin()) {
            KN2Act.toLoginAct(this, -1);
            return;
        }
        // Liking your own profile, or a profile with no id, does nothing. Otherwise mHasLiked
        // chooses between removing and adding the like.
        if (!mIsSelf && !TextUtils.isEmpty(mUserId)) {
            if (mHasLiked) {
                MyProfileApi.deleteLike(mUserId, new UICallback<LikeActionData>() {
                    @Override
                    public void onSuccess(LikeActionData likeActionData) {
                        PinkToast.makeText(MyProfileAct.this, R.string.unlike_done_tip, Toast.LENGTH_SHORT).show();
                        if (likeActionData != null) {
                            // The displayed count comes from the server's reply, not from a local
                            // decrement.
                            mLikeCount.setText("" + likeActionData.getResult().getCount());
                            mHasLiked = false;
                            // The global animation switch chooses between an animated icon swap
                            // and an immediate one.
                            if (KNApp.isShowAnimation) {
                                likeAnimation(getResources().getDrawable(R.drawable.ico_heart));
                            } else {
                                mLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_heart));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {

                    }
                });
            } else {
                MyProfileApi.addLike(mUserId, new UICallback<LikeActionData>() {
                    @Override
                    public void onSuccess(LikeActionData likeActionData) {
                        PinkToast.makeText(MyProfileAct.this, R.string.like_done_tip, Toast.LENGTH_SHORT).show();
                        if (likeActionData != null) {
                            // The displayed count comes from the server's reply, not from a local
                            // increment.
                            mLikeCount.setText("" + likeActionData.getResult().getCount());
                            mHasLiked = true;
                            if (KNApp.isShowAnimation) {
                                likeAnimation(getResources().getDrawable(R.drawable.ico_red_heart));
                            } else {
                                mLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_red_heart));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {

                    }
                });
            }

        }

    }

    @Override
    protected boolean needMGEvent() {
        return true;
    }

    /**
     * The animation runs 600ms in total: a 300ms accelerating spin, then a 300ms scale from 0.2 to
     * 1 on both axes. OvershootInterpolator(4) pushes the scale past 1 before it settles.
     */
    private void likeAnimation(final Drawable drawable) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mLikeBtn, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(mLikeBtn, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(new OvershootInterpolator(4));

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(mLikeBtn, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(new OvershootInterpolator(4));
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new drawable is swapped in when the bounce starts, after the spin, so the
                // icon changes just as the button pops back from 0.2 scale.
                mLikeBtn.setBackgroundDrawable(drawable);
            }
        });

        // Rotate first, then bounce on both axes together
        animatorSet.play(rotationAnim);
        // Both scale animators start together once the rotation ends.
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        animatorSet.start();
    }

    /**
     * Otto delivers Intent objects posted on its bus to this method. Only the "edit_skill_success"
     * action reloads the profile.
     */
    @Subscribe
    public void onEvent(Intent data) {
        if (data != null  && "edit_skill_success".equals(data.getAction())) {
            initData();
        }
    }
}
