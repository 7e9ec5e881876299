/*
 * Keeps the startup configuration returned by MGInitApi and answers app-wide questions from it.
 * reqInitConfig fetches the config, and unless the response redirects to a pause URL,
 * initConfigData applies it. Applying it sets the server clock offset and the MGVegetaGlass
 * limits, then saves the config as JSON in preferences. Every getter goes through getWelcomeData,
 * which reloads that JSON when the in-memory copy is missing. When no config exists at all, each
 * getter returns a fixed default.
 */
package web.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ixronex.utils.MGPreferenceManager;
import com.ixronex.utils.ServerTimeUtil;
import com.google.gson.Gson;
import com.bellano.api.UICallback;
import com.bellano.util.MG2Uri;
import com.brivazo.utils.MGVegetaGlass;

import java.util.List;

public class MGInitConfig {
    public interface OnReqFinishListener {
        public void onReqFinish();
    }

    static final String INIT_CONFIG = "init_config";
    MGWelcomeData mWelcomeData;
    static final String DEFAULT_DOWNLOADURL = "http://www.shop.example/download/app.apk";

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    static MGInitConfig sInitConfig;

    public static MGInitConfig getInstance() {
        if (sInitConfig == null) {
            sInitConfig = new MGInitConfig();
        }
        return sInitConfig;
    }

    public boolean isFirstVersionOpen() {
        return false;
    }

    public boolean isFirstAppOpen() {
        return false;
    }

    public void reqInitConfig(final Activity activity,
            final OnReqFinishListener onReqFinishListener) {
        MGInitApi infoApi = new MGInitApi();
        infoApi.getInitConfig(new UICallback<MGWelcomeData>() {

            @Override
            public void onSuccess(MGWelcomeData t) {
                // A non-empty url means the service is paused; jump there and close
                String urlForPauseService = t.getResult().url;
                if (!TextUtils.isEmpty(urlForPauseService)) {
                    MG2Uri.toUriAct(activity, urlForPauseService);
                    // The listener is not called on this path; the activity finishes instead.
                    activity.finish();
                } else {
                    initConfigData(t);

                    if (onReqFinishListener != null) {
                        onReqFinishListener.onReqFinish();
                    }
                }
            }

            // A failed request still releases the caller, which then sees the saved JSON or the
            // defaults below.
            @Override
            public void onFailure(int statusCode, String error) {
                if (onReqFinishListener != null) {
                    onReqFinishListener.onReqFinish();
                }
            }

        });
    }

    void initConfigData(MGWelcomeData config) {
        mWelcomeData = config;
        // Server ts and local time are both in seconds, so a server ts of 1000100 against a local
        // 1000000 stores a diff of 100.
        ServerTimeUtil.setDiff(mWelcomeData.getResult().ts
                - (System.currentTimeMillis() / 1000));
        MGVegetaGlass.instance().setMaxFileSize(config.getResult().getExtra().fileSize);
        // sendInterval is scaled by 1000, so 10 becomes 10000.
        MGVegetaGlass.instance().setMaxTimeDiff(
                config.getResult().getExtra().sendInterval * 1000);
        MGPreferenceManager instance = MGPreferenceManager.instance();
        Gson gson = new Gson();
        String json = gson.toJson(config);

        // Saved so that getWelcomeData can restore the config when mWelcomeData is empty, such as
        // after a process restart.
        instance.setString(INIT_CONFIG, json);
    }

    MGWelcomeData getWelcomeData() {
        if (mWelcomeData == null) {
            MGPreferenceManager instance = MGPreferenceManager.instance();
            Gson gson = new Gson();
            String json = instance.getString(INIT_CONFIG);

            // Gson returns null for a null or empty string. With nothing saved, the field stays
            // null, each getter takes its default branch, and the next call tries the preferences
            // again.
            mWelcomeData = gson.fromJson(json, MGWelcomeData.class);
        }
        return mWelcomeData;
    }

    public int getLatestVer() {
        // Gives 0 when no config exists.
        return getWelcomeData() == null ? 0 : getWelcomeData().getResult().ver;
    }

    public String getUpdateUrl() {
        String downloadUrl;
        if (getWelcomeData() == null) {
            downloadUrl = DEFAULT_DOWNLOADURL;
        } else {
            // Reading mWelcomeData directly works because the getWelcomeData call above has just
            // filled it, and the later getters rely on the same order.
            downloadUrl = mWelcomeData.getResult().getUpdateUrl();
            // An empty update URL also falls back to the built-in download address.
            if (TextUtils.isEmpty(downloadUrl)) {
                downloadUrl = DEFAULT_DOWNLOADURL;
            }
        }
        return downloadUrl;
    }

    public int getFileSize() {
        return getWelcomeData() == null ? 1000 : (mWelcomeData.getResult()
                .getExtra().fileSize);
    }

    public int getSendInterval() {
        return getWelcomeData() == null ? 10 : (mWelcomeData.getResult()
                .getExtra().sendInterval);
    }

    public int[] getThirdLogin() {
        return getWelcomeData() == null ? new int[]{1, 2, 3}
                : (mWelcomeData.getResult().getExtra().thirdLogin);
    }

    public int[] getShare() {
        return getWelcomeData() == null ? new int[]{1, 2, 3, 4, 5}
                : (mWelcomeData.getResult().getExtra().share);
    }

    /**
     * Unlike most getters, this one, getUpdateInfo and getGate return null when no config exists,
     * so callers must check for it.
     */
    public List<String> getWhiteList() {
        return getWelcomeData() == null ? null : mWelcomeData.getResult().whiteList;
    }

    public boolean getLoginCaptcha() {
        return getWelcomeData() == null ? false : mWelcomeData.getResult().getExtra().useLoginCaptcha;
    }
    
    public boolean getRegisterCaptcha() {
        return getWelcomeData() == null ? false : mWelcomeData.getResult().getExtra().useRegCaptcha;
    }

    public MGWelcomeData.Update getUpdateInfo() {
        return getWelcomeData() == null ? null : mWelcomeData.getResult().update;
    }

    public MGWelcomeData.Welcome getWelcomeAnim() {
        // Returns a new empty Welcome rather than null when no config exists.
        return getWelcomeData() == null ? new MGWelcomeData.Welcome() : (mWelcomeData
                .getResult().getWelcome());
    }

    public String getHotLine() {
        return getWelcomeData() == null ? "" : (mWelcomeData.getResult().getExtra().hotline);
    }

    public String getServiceInfo() {
        return getWelcomeData() == null ? "" : (mWelcomeData.getResult().getExtra().serviceInfo);
    }

    public String getImUrl() {
        return getWelcomeData() == null ? "" : (mWelcomeData.getResult().getExtra().serviceImurl);
    }

    public MGWelcomeData.Gate getGate() {
        return getWelcomeData() == null ? null : (mWelcomeData.getResult().getGate());
    }
}
