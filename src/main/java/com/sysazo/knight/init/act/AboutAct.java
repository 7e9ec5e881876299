/*
 * Shows an about screen with a back button, the app's version name and two handlers that open
 * fixed web pages through KN2Uri. onCreate sets the layout first, then initView looks up the views
 * that initData fills, so that order must hold.
 */
package com.sysazo.knight.init.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixronex.utils.MGInfo;
import com.sysazo.knight.R;
import com.sysazo.knight.utils.KN2Uri;
import com.cyvolia.knsdk.activity.KNBaseAct;

public class AboutAct extends KNBaseAct {
    private Activity instance;
    TextView tv_version;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        instance = this;
        handler = new Handler();
        initView();
        initData();
        initAction();
    }

    private void initView() {
        // The base-class title fields are assigned here, before the title and left-button setters
        // run.
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.about_us));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    private void initData() {
        // When the version name is empty or null, the version line is removed from the layout
        // (GONE) instead of showing blank text.
        if (!TextUtils.isEmpty(MGInfo.getVersionName(this))) {
            tv_version.setText(MGInfo.getVersionName(this));
            tv_version.setVisibility(View.VISIBLE);
        } else {
            tv_version.setVisibility(View.GONE);
        }
    }

    private void initAction() {
    }

    /**
     * Public, with a single View parameter, which is the method signature a layout's onClick
     * attribute needs.
     */
    public void serviceAgreement(View view){
        KN2Uri.toUriAct(this, "http://www.app-host.example/webapp/userprotocol");
    }

    public void managementRules(View view){
        KN2Uri.toUriAct(this, "http://www.app-host.example/webapp/userforbidden");
    }
}
