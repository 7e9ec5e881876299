/*
 * Shows one skill's title, description and price from a MyProfileData.Skill and wires up its
 * reserve button. Every constructor runs initView first, so the child views exist before setData
 * is called. The button is hidden when the profile is the viewer's own. Otherwise a click logs an
 * analytics event, then either opens reservation for the stored skill id or sends a signed-out
 * user to the login screen.
 */
package com.sysazo.knight.profile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.data.MyProfileData;
import com.sysazo.knight.utils.KN2Act;
import com.brivazo.utils.MGVegetaGlass;

public class SkillItemView extends LinearLayout {

    /**
     * Kept so the click handler can check login state and start activities.
     */
    private Context mCtx;
    private TextView mTitle,mDesc,mPrice;
    private TextView mReserveBtn;
    private String mSkillId;
    public SkillItemView(Context context) {
        super(context);
        initView(context);
    }

    public SkillItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkillItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context ctx){
        mCtx = ctx;
        inflate(mCtx, R.layout.profile_skill_item,this);
        mTitle = (TextView)findViewById(R.id.skill_title);
        mDesc = (TextView)findViewById(R.id.skill_desc);
        mPrice = (TextView)findViewById(R.id.skill_price);
        mReserveBtn = (TextView)findViewById(R.id.reserve_btn);
    }

    /**
     * Null data leaves the views as they are. When isSelf is false, the button keeps whatever
     * visibility the layout gives it.
     */
    public void setData(final MyProfileData.Skill data,boolean isSelf){
        if(data != null){
            mTitle.setText(data.getTitle());
            mDesc.setText(data.getDesc());
            mPrice.setText(data.getPrice());
            mSkillId = data.getSkillid();
            if(isSelf){
                mReserveBtn.setVisibility(View.GONE);
            }else{
                mReserveBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //VG
                        MGVegetaGlass.instance().event("201","skillId",data.getSkillid());
                        //登录
                        if(KNUserManager.getInstance(mCtx).isLogin()){
                            // Reservation opens only for a non-empty skill id; with an empty one,
                            // the click does nothing beyond logging the event.
                            if(mCtx != null && !TextUtils.isEmpty(mSkillId)){
                                KN2Act.toReserveAct(mCtx,mSkillId);
                            }
                        }else{
                            KN2Act.toLoginAct(mCtx,-1);
                        }

                    }
                });

            }
        }
    }
}
