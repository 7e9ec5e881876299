/*
 * Splash screen that starts the app-config request and, 2 seconds later, routes to either the main
 * screen or the guide. The route depends on the stored isGuidePage_showed flag, and the screen
 * closes itself afterwards. The routing does not wait for the request. A config reply that arrives
 * in time is stored in KNApp.configData. onDestroy removes the delayed step, so closing the splash
 * early stops the route from firing.
 */
package com.sysazo.knight.init.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.init.api.InitApi;
import com.sysazo.knight.init.data.ConfigData;
import com.sysazo.knight.utils.KN2Act;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.UICallback;

public class SplashAct extends KNBaseAct {
    private Activity instance;

    private ImageView mInitIcon;

    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        instance = this;
        handler = new Handler();
        initView();
        initData();
        initAction();
    }

    private void initView() {
        // On success, KNApp.configData is replaced with the result, which getResult never returns
        // as null. On failure, nothing happens and the previous value stays.
        InitApi.getSign(new UICallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData configData) {
                KNApp.configData = configData.getResult();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initData() {

    }

    private void initAction() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same key that GuidePageAct sets; the default of false sends a first launch
                // to the guide.
                boolean isGuidePage_showed = MGPreferenceManager.instance().getBoolean("isGuidePage_showed", false);
                if(isGuidePage_showed){
                    KN2Act.toMainAct(SplashAct.this);
                }else{
                    KN2Act.toGuidePageAct(SplashAct.this);
                }
                finish();
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        // Removes the pending 2-second runnable, so no next screen is opened after this activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
