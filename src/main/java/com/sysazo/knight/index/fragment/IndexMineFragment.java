/*
 * Builds the "mine" tab: the layout is inflated once and reused, the title bar gets settings and
 * profile-edit buttons, and each menu row is bound to a navigation method. Profile data comes from
 * IndexApi.getMineInfo, requested when the view is created and again on every onResume. Its
 * callback fills in the name, avatar, counts, age/gender badge and certificate tags. It also
 * stores the guide and purse links in fields, which later clicks open, falling back to fixed
 * addresses when a link is empty or no response has arrived yet. Navigation methods return early
 * when the fragment has no activity.
 */
package com.sysazo.knight.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.index.api.IndexApi;
import com.sysazo.knight.index.data.IndexMineData;
import com.sysazo.knight.profile.act.MyFavouriteAct;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.cyvolia.knsdk.fragment.KNBaseFragment;
import com.bellano.api.UICallback;
import com.bellano.view.MGWebImageView;
import com.brivazo.utils.MGVegetaGlass;

import java.util.List;

public class IndexMineFragment extends KNBaseFragment {
    private View mContentView;

    private MGWebImageView mHeadImg;
    private TextView mName;
    private TextView mGenderAge;
    private LinearLayout mVerifyContainer;
    private View mPublishAbility; // 发起技能
    private View mAbilityVerify;// 技能审核
    private View mMyPurse;
    private View mMyBoughtService; // 我购买的
    private View mMySoldService;// 我卖出的
    private View mMyFavourite;// 我的收藏
    private View mNewbieGuide;// 新手指南
    private View mProfileBtn;
    private View mFeedBackBtn;

    private TextView mMyBoughtCount;
    private TextView mFavouriteCount;
    private TextView mSoldCount;

    /**
     * Both are null until the first successful getMineInfo response; TextUtils.isEmpty treats null
     * and "" alike, so either case makes the click handlers use their fixed default address.
     */
    private String mGuideLink,mPurseLink;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view means inflation, title setup and listener wiring happen once
        // per fragment instance, while data is still refreshed through onResume.
        if(mContentView != null){
            return mContentView;
        }
        // Inflated without a parent, so the root element's layout_ attributes are not turned into
        // LayoutParams here.
        mContentView = inflater.inflate(R.layout.index_mine_fragment,null);
        // Order matters: initTitle and initViews look views up in mContentView, and initData's
        // callback writes into the fields initViews fills.
        initTitle();
        initViews();
        initData();
        pageEvent("kksh://indexmy");
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows the first onCreateView, so a newly shown fragment issues two
        // getMineInfo requests; later resumes reload the counts after returning from other
        // screens.
        initData();
    }

    //初始化title显示样式
    private void initTitle() {

        //标题
        mLeftBtn = (TextView) mContentView.findViewById(R.id.left_btn);
        mRightBtn = (TextView) mContentView.findViewById(R.id.btn_right);
        mTxtTitle = (TextView) mContentView.findViewById(R.id.middle_text);

        setLeftBtnTitle(getResources().getString(R.string.setting));
        setRightBtnTitle(getResources().getString(R.string.profile_edit));
        // The title is set once from KNUserManager; because the view is cached, a later name
        // change is not reflected here.
        mTxtTitle.setText(KNUserManager.getInstance(getActivity()).getUname());

        //设置
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KN2Act.toSettingAct(getActivity());
            }
        });
        //编辑个人资料
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KN2Act.toEditProfile(getActivity());
            }
        });

        if (KNApp.isShowAnimation) {
            animation();
        }
    }

    /**
     * Each title view starts 45dp above its resting place and slides back over 300 ms. The start
     * delays are 300, 400 and 500 ms, so the left button settles at 600 ms, the title at 700 ms
     * and the right button at 800 ms.
     */
    private void animation() {
        ScreenTools screenTools = ScreenTools.instance(getActivity());

        mLeftBtn.setTranslationY(-screenTools.dip2px(45));
        mTxtTitle.setTranslationY(-screenTools.dip2px(45));
        mRightBtn.setTranslationY(-screenTools.dip2px(45));

        mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
        mTxtTitle.animate().translationY(0).setDuration(300).setStartDelay(400);
        mRightBtn.animate().translationY(0).setDuration(300).setStartDelay(500);
    }

    private void initViews() {
        mHeadImg = (MGWebImageView) mContentView.findViewById(R.id.head_img);
        mName = (TextView) mContentView.findViewById(R.id.head_name);
        mGenderAge = (TextView) mContentView.findViewById(R.id.age_gender);
        mVerifyContainer = (LinearLayout) mContentView.findViewById(R.id.verify_container);
        mPublishAbility = mContentView.findViewById(R.id.publish_ability);
        mAbilityVerify = mContentView.findViewById(R.id.ability_verify);
        mMyPurse = mContentView.findViewById(R.id.my_purse);
        mMyBoughtService = mContentView.findViewById(R.id.bought_btn);
        mMySoldService = mContentView.findViewById(R.id.sold_btn);
        mMyFavourite = mContentView.findViewById(R.id.favourite_btn);
        mNewbieGuide = mContentView.findViewById(R.id.newbie_guide);
        mMyBoughtCount = (TextView) mContentView.findViewById(R.id.my_bought_count);
        mFavouriteCount = (TextView) mContentView.findViewById(R.id.my_favirout_count);
        mSoldCount = (TextView) mContentView.findViewById(R.id.my_sold_count);
        mProfileBtn = mContentView.findViewById(R.id.profile_btn);
        mFeedBackBtn = mContentView.findViewById(R.id.feedbk_btn);

        // Listeners are attached only after every view has been looked up, since each handler
        // refers to these fields.
        addActionListeners();
    }

    private void initData(){
        IndexApi.getMineInfo(new UICallback<IndexMineData>() {
            @Override
            public void onSuccess(IndexMineData data) {
                // The response can arrive after the fragment has left its activity; skipping it
                // avoids getResources and getActivity calls further down when detached.
                if (getActivity() == null) {
                    return;
                }
                // A null body or result leaves the previously shown values and stored links
                // unchanged.
                if(data == null || data.getResult() == null){
                    return;
                }

                mGuideLink = data.getResult().getGuideLink();
                mPurseLink = data.getResult().getPurseUrl();

                mHeadImg.setRoundCornerImageUrl(data.getResult().getAvatarUrl(), 20);
                mName.setText(data.getResult().getUserName());
                // Concatenating with "" turns the count into a String; passing the int to setText
                // would be read as a string resource ID.
                mMyBoughtCount.setText(data.getResult().getBoughtServCount()+"");
                mFavouriteCount.setText(data.getResult().getFavouriteCount()+"");
                mSoldCount.setText(data.getResult().getSoldServCount()+"");
                populateAgeAndGender(data.getResult().getAge(), data.getResult().getGender());
                populateCertificates(data.getResult().getCertifications());
            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }

    private void addActionListeners() {
        mPublishAbility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPublishAct();
            }
        });

        mAbilityVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoVerifyAct();
            }
        });

        mMyPurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMyPurse();
            }
        });

        mMyBoughtService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMyBoughtService();
            }
        });

        mMySoldService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMySoldService();
            }
        });

        mMyFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMyFavourite();
            }
        });

        mNewbieGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGuide();
            }
        });

        mProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoProfilePage();
            }
        });

        mFeedBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });
    }

    // 到发布技能页面
    private void gotoPublishAct() {
        if (getActivity() == null) {
            return;
        }
        KN2Act.toPublishSkillAct(getActivity());
    }

    private void gotoVerifyAct() {
        if(getActivity() == null){
            return;
        }
        MGVegetaGlass.instance().event("501");
        KN2Uri.toUriAct(getActivity(),"http://www.app.example/webapp/sklist");
    }

    /**
     * Only gender 1 and 2 are handled, choosing the male or female background and icon; any other
     * value leaves the badge untouched, including its text. For example, age 25 with gender 2
     * shows "25" on the female background.
     */
    private void populateAgeAndGender(int age, int gender) {
        if (gender == 1) {
            mGenderAge.setText("" + age);
            mGenderAge.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_male_bk));
            mGenderAge.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gender_male_profile), null, null, null);
        } else if (gender == 2) {
            mGenderAge.setText("" + age);
            mGenderAge.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_female_bk));
            mGenderAge.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gender_femail_profile), null, null, null);
        }
    }

    private void gotoMyPurse() {
        if (getActivity() == null) {
            return;
        }
        MGVegetaGlass.instance().event("502");
        // Uses the purse link from the latest response when non-empty, otherwise the built-in
        // default address.
        KN2Uri.toUriAct(getActivity(), !TextUtils.isEmpty(mPurseLink) ? mPurseLink : "https://f.brivazo.com/pocket/balance?theme=green&_pid=YOUR_PID");
    }

    private void gotoMyBoughtService() {
        if (getActivity() == null) {
            return;
        }
        KN2Act.toBuyerOrderListAct(getActivity());
    }

    private void gotoMySoldService() {
        if (getActivity() == null) {
            return;
        }
        KN2Act.toSellerOrderListAct(getActivity());
    }

    private void gotoMyFavourite() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), MyFavouriteAct.class);
        // The "type" extra of 1 is read by MyFavouriteAct; its meaning is defined there.
        intent.putExtra("type", 1);
        getActivity().startActivity(intent);
    }

    private void gotoGuide() {
        if (getActivity() == null) {
            return;
        }
        MGVegetaGlass.instance().event("503");
        KN2Uri.toUriAct(getActivity(), !TextUtils.isEmpty(mGuideLink) ? mGuideLink : "http://www.app.example/webapp/userguide");
    }

    /**
     * Adds certificate tags left to right, measuring the container after each one, and removes the
     * last tag and stops once the row would exceed the available width. A null or empty list
     * returns before the container is cleared, so tags from an earlier response stay visible.
     */
    private void populateCertificates(List<String> certs) {
        if (certs == null || certs.size() == 0) {
            return;
        }
        // MAX_WIDTH starts at -1, so the measuring block below runs on every call.
        int MAX_WIDTH = -1;
        // UNSPECIFIED specs let the badge and container report their natural width, independent of
        // the parent's size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (MAX_WIDTH < 0) {
            mGenderAge.measure(widthSpec, heightSpec);
            ScreenTools tools = ScreenTools.instance(getActivity());
            // Available width = screen width - 125dp - badge width. With a 1080 px screen at
            // density 3 (125dp = 375 px) and a 150 px badge, this gives 555 px; if adding the
            // third tag makes the container measure 600 px, that tag is removed and two remain.
            MAX_WIDTH = tools.getScreenWidth() - tools.dip2px(125) - mGenderAge.getMeasuredWidth();
        }
        // Clearing first keeps repeated loads from onResume from stacking duplicate tags.
        mVerifyContainer.removeAllViews();

        for (int i = 0; i < certs.size(); ++i) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.purple_textview, null);
            textView.setText(certs.get(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10dp right margin counts toward the measured container width checked below.
            lp.rightMargin = ScreenTools.instance(getActivity()).dip2px(10);
            mVerifyContainer.addView(textView, lp);
            mVerifyContainer.measure(widthSpec, heightSpec);
            if (MAX_WIDTH < mVerifyContainer.getMeasuredWidth()) {
                mVerifyContainer.removeViewAt(mVerifyContainer.getChildCount() - 1);
                break;
            }
        }
    }

    // 打开个人资料页
    private void gotoProfilePage() {
        if (getActivity() == null) {
            return;
        }
        // Opens the profile of the signed-in user, identified by the id held in KNUserManager.
        KN2Act.toProfileAct(getActivity(), KNUserManager.getInstance(getActivity()).getUserId());
    }

    private void feedBack() {
        if(getActivity() == null){
            return;
        }
        KN2Uri.toUriAct(getActivity(), "http://www.app.example/webapp/userfeedback");
    }
}
