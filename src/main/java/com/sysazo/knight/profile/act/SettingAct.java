/*
 * Implements the settings screen: it shows the app version, opens web pages for privacy and
 * contact details, opens the about screen, logs out through LoginApi, and offers an update check.
 * It also measures and clears the picture cache folder under the app cache directory, using two
 * AsyncTask subclasses that walk the folder tree on a background thread. The fields
 * mCalcCacheSizeTask and mDeleteCacheTask hold the running tasks. Each start method cancels the
 * previous task of its kind, and onStop cancels both. onCreate must call initView before initData,
 * because initView looks up the version view that initData fills.
 */
package com.sysazo.knight.profile.act;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.MGInfo;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.api.LoginApi;
import com.sysazo.knight.update.SmartUpdateDialog;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.sysazo.knight.utils.MGUpdateUtils;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.RawCallback;
import com.bellano.view.PinkToast;

import java.io.File;
import java.io.IOException;

public class SettingAct extends KNBaseAct {

    /**
     * Name of the subfolder of the application cache directory whose contents are measured and
     * deleted; only its contents are touched, never the folder itself.
     */
    private static final String PICASSO_CACHE = "picasso-cache";
    private View mAboutBtn;
    private TextView mCacheSizeTxt;
    private View mClearCacheBtn;
    private View mContactBtn;
    private View mLogoutBtn;
    private View mPrivacyBtn;
    /**
     * Set once in onCreate and read by checkUpdate; it is true only when the app config and its
     * update info were both present and the config asked for an update.
     */
    private boolean needUpdate;
    /**
     * Looked up at the end of initView and filled in initData.
     */
    TextView tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
        pageEvent();
        if (KNApp.configData != null && KNApp.configData.updateInfo != null) {
            needUpdate = KNApp.configData.needUpdate;
        } else {
            needUpdate = false;
        }
    }

    private void initData() {
        //版本信息
        if (!TextUtils.isEmpty(MGInfo.getVersionName(this))) {
            tv_version.setText(MGInfo.getVersionName(this));
            tv_version.setVisibility(View.VISIBLE);
        } else {
            tv_version.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every button to its action and, as its last step, starts the cache size calculation;
     * it is called only from onCreate, so the size is measured once per activity instance.
     */
    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.setting));
        mCacheSizeTxt = (TextView) findViewById(R.id.cache_size);
        mClearCacheBtn = findViewById(R.id.clear_cache);
        mClearCacheBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDeleteCacheTask();
            }
        });
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mContactBtn = findViewById(R.id.contact_us);
        mPrivacyBtn = findViewById(R.id.privacy_btn);
        mPrivacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KN2Uri.toUriAct(SettingAct.this, "http://www.vendor.example/webapp/userprotocol");
            }
        });
        mContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KN2Uri.toUriAct(SettingAct.this, "http://www.vendor.example/webapp/syscontact");
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogoutBtn = findViewById(R.id.btn_logout);
        mAboutBtn = findViewById(R.id.about_btn);
        mAboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAboutUs(v);
            }
        });
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is hidden in both callbacks. Only a successful response
                // clears the local login through KNUserManager and closes the screen; on failure
                // the user stays logged in and on this page.
                showProgress();

                LoginApi.logOut(new RawCallback() {
                    @Override
                    public void onSuccess(String response) {
                        hideProgress();
                        KNUserManager.getInstance(SettingAct.this).logoutComplete();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideProgress();
                    }
                });
            }
        });
        tv_version = (TextView) findViewById(R.id.tv_version);
        //calc cache size
        doCalcCacheSizeTask();
    }

    /**
     * Cancels both tasks and drops their references. The loops in the tasks check isCancelled, so
     * a tree walk stops early, and AsyncTask then runs onCancelled (which hides the progress)
     * instead of onPostExecute.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mCalcCacheSizeTask != null) {
            mCalcCacheSizeTask.cancel(true);
            mCalcCacheSizeTask = null;
        }

        if (mDeleteCacheTask != null) {
            mDeleteCacheTask.cancel(true);
            mDeleteCacheTask = null;
        }

    }

    public void toAboutUs(View v) {
        KN2Act.toAboutUs(this);
    }

    /**
     * When needUpdate is set, hands the stored update info to MGUpdateUtils.doPatch and closes
     * this screen once installation starts; otherwise it only shows a toast saying the app is up
     * to date.
     */
    public void checkUpdate(View v) {
        if (needUpdate) {
            MGUpdateUtils.doPatch(KNApp.configData.updateInfo, this, new SmartUpdateDialog.OnStartInstallListener() {
                @Override
                public void onStartInstall() {
                    finish();
                }
            });
        } else {
            PinkToast.makeText(this, getResources().getString(R.string.latest_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes everything below params[0] in the background. The Boolean result is false only when
     * some directory could not be listed, but onPostExecute ignores it and always shows an empty
     * size and the cleaned toast.
     */
    private class DeleteCacheTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            File cacheDir = params[0];
            boolean result = true;
            try {
                deleteContents(cacheDir);
            } catch (IOException ignored) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            hideProgress();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideProgress();

            mCacheSizeTxt.setText("0.0M");
            PinkToast.makeText(SettingAct.this, R.string.settings_cache_cleaned, Toast.LENGTH_SHORT).show();
        }

        /**
         * Depth first: a subdirectory's contents are deleted before the subdirectory itself,
         * because File.delete fails on a directory that is not empty. Individual delete failures
         * are ignored. An unlistable directory throws, which ends the whole walk, including the
         * remaining siblings at the outer levels.
         */
        private void deleteContents(File dir) throws IOException {
            File[] files = dir.listFiles();
            if (files == null) {
                throw new IOException("not a readable directory: " + dir);
            }
            for (File file : files) {
                if (isCancelled()) {
                    break;
                }
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                if (!file.delete()) {
                }
            }
        }
    }

    /**
     * Sums the byte sizes of all files below params[0] in the background and shows the total in
     * megabytes. If the walk is cancelled, onCancelled runs and the shown size stays unchanged.
     */
    private class CalcCacheSizeTask extends AsyncTask<File, Void, Long> {
        @Override
        protected Long doInBackground(File... params) {
            File cacheDir = params[0];
            long length = 0;
            try {
                length = getContentsLength(cacheDir);
            } catch (IOException ignored) {

            }
            return length;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            hideProgress();

        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            hideProgress();


            // Bytes are divided by 1024 twice, so 3,670,016 bytes gives 3.5 and is shown as
            // "3.5M". String.format uses the default locale, so the decimal separator may be a
            // comma.
            float mLong = result / 1024f / 1024f;
            String sizeString = String.format("").concat(String.format("%.1f", mLong).concat("M"));
            mCacheSizeTxt.setText(sizeString);
        }

        /**
         * Only regular files add their length, and anything else is descended into. A null or
         * empty listing counts as 0. On cancel, each level returns its partial sum, and its caller
         * keeps adding to it until the caller also sees the cancel flag.
         */
        private long getContentsLength(File dir) throws IOException {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return 0;
            }
            long count = 0;
            for (File file : files) {
                if (isCancelled()) {
                    return count;
                }

                if (file.isFile()) {
                    count += file.length();
                } else {
                    count += getContentsLength(file);
                }
            }

            return count;
        }
    }

    /**
     * Hold the task started most recently of each kind. The start methods and onStop cancel and
     * clear these, so the activity tracks at most one of each.
     */
    private CalcCacheSizeTask mCalcCacheSizeTask = null;
    private DeleteCacheTask mDeleteCacheTask = null;

    /**
     * Cancels any earlier delete run, then starts a new one only if the cache folder exists. If it
     * does not exist, nothing happens: there is no progress, no toast and no size update.
     */
    private void doDeleteCacheTask() {
        if (mDeleteCacheTask != null) {
            mDeleteCacheTask.cancel(true);
            mDeleteCacheTask = null;
        }

        File cacheDir = getImageCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            mDeleteCacheTask = new DeleteCacheTask();
            mDeleteCacheTask.execute(cacheDir);
        }
    }

    /**
     * Same pattern as doDeleteCacheTask; with no cache folder, the size text keeps whatever the
     * layout shows.
     */
    private void doCalcCacheSizeTask() {
        if (mCalcCacheSizeTask != null) {
            mCalcCacheSizeTask.cancel(true);
            mCalcCacheSizeTask = null;
        }

        File cacheDir = getImageCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            mCalcCacheSizeTask = new CalcCacheSizeTask();
            mCalcCacheSizeTask.execute(cacheDir);
        }
    }

    /**
     * A new File is built on every call, relative to the application context's cache directory,
     * not the activity's.
     */
    private File getImageCacheDir() {
        return new File(getApplicationContext().getCacheDir(), PICASSO_CACHE);
    }


}
