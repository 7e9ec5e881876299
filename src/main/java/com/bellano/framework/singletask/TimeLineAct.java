/*
 * Activity that hosts a Fragment whose class is loaded at run time from a site's code file.
 * onCreate reads the _site, _fragment and _code extras before super.onCreate and builds a
 * MyClassLoader when a code file is named. It then either places the fragment in a full-screen
 * FrameLayout, or reports a numbered error and shows a retry view. getClassLoader, getAssets,
 * getResources and getTheme return the loaded or override objects when they are set, so code
 * running in this activity sees those instead of the defaults. The retry button deletes the file's
 * directory, renews the repository manager, clears MyClassLoader and finishes the activity.
 */
package com.bellano.framework.singletask;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.AMUtils;
import com.ixronex.utils.MGDebug;
import com.bellano.R;
import com.bellano.app.MGApp;
import com.bellano.framework.IDynamicActivity;
import com.bellano.framework.MyActivity;
import com.bellano.framework.MyClassLoader;
import com.bellano.framework.MyResources;
import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.SiteSpec;
import com.brivazo.utils.MGVegetaGlass;
import com.brivazo.vegetaglass.Event;

import java.io.File;
import java.util.HashMap;

public class TimeLineAct extends MyActivity implements IDynamicActivity {
    private AssetManager assetManager;

    private MyClassLoader classLoader;

    private Resources.Theme theme;

    private Resources resources;

    private MyResources myResources;

    private SiteSpec site;

    private FileSpec file;

    private String fragmentName;

    /**
     * True when no code file is named, so the activity's own loader is used, or when a file loader
     * was built. It is reset to false when the fragment cannot be instantiated.
     */
    private boolean loaded;

    private FrameLayout rootView;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {

        // Stays 0 only on the path that sets loaded to true. Each failing branch sets its own code
        // for notifyCrash. For example, when _code is given but site.getFile returns null,
        // errorCode becomes 205, loaded stays false and the retry view is shown.
        int errorCode = 0;
        Intent intent = getIntent();
        site = intent.getParcelableExtra("_site");
        if (site == null) {
            errorCode = 201;
        } else {
            this.fragmentName = intent.getStringExtra("_fragment");
            if (TextUtils.isEmpty(fragmentName)) {
                errorCode = 202;
            } else {
                String fileId = intent.getStringExtra("_code");
                if (TextUtils.isEmpty(fileId)) {
                    loaded = true;
                } else { // code 文件不为空，手动读取文件加载
                    file = site.getFile(fileId);
                    if (file == null) {
                        errorCode = 205;
                    } else {
                        classLoader = MyClassLoader.getClassLoader(this,
                                                                   site,
                                                                   file);
                        loaded = classLoader != null;
                        if (!loaded) {
                            errorCode = 210;
                        }
                    }
                }
            }
        }

        // The extras are parsed and the loader chosen before this call, so getClassLoader already
        // returns the file loader while the superclass runs.
        super.onCreate(savedInstanceState);

        rootView = new FrameLayout(this);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.MATCH_PARENT));
        // This id is the container that the fragment transaction below replaces into.
        rootView.setId(android.R.id.primary);
        setContentView(rootView);
        if (!loaded) {
            notifyCrash(errorCode, null);
            View emptyView = getEmptyView();
            Button btn = (Button) emptyView.findViewById(R.id.btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatLoader();
                }
            });
            rootView.addView(emptyView);
        } else if (savedInstanceState == null) {
            Fragment fragment = null;

            try {

                // The loaded class must extend android.app.Fragment and have an accessible
                // no-argument constructor. Otherwise the cast or newInstance throws, and the catch
                // below handles it.
                fragment = (Fragment) getClassLoader().loadClass(fragmentName).newInstance();
            } catch (Exception e) {
                // Clearing classLoader makes getClassLoader return the activity's default loader
                // from now on. The return below skips the transaction, so no null fragment is
                // committed.
                classLoader = null;
                loaded = false;
                errorCode = 211;
                notifyCrash(errorCode, null);
                View emptyView = getEmptyView();
                Button btn = (Button) emptyView.findViewById(R.id.btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        repeatLoader();
                    }
                });
                rootView.addView(emptyView);
                return;
            }

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.primary, fragment);
            ft.commit();
        }
    }

    private View getEmptyView() {
        return LayoutInflater.from(this).inflate(R.layout.dynamic_empty_view, null, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent before it is posted on the
        // event bus.
        setIntent(intent);
        if (null != intent) {
            MGEvent.getBus().post(intent); //singleTask调用
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader == null ? super.getClassLoader() : classLoader;
    }

    public SiteSpec getSite() {
        return site;
    }

    public FileSpec getFile() {
        return file;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    @Override
    public Intent urlMap(Intent intent) {
        Uri uri = intent.getData();
        // For mgjloader-scheme intents, the current site is attached unless the caller already set
        // one, so the target receives the same site this activity was started with.
        if (uri != null && uri.getScheme() != null && "mgjloader".equalsIgnoreCase(uri.getScheme())) {
            if (!intent.hasExtra("_site")) {
                intent.putExtra("_site", site);
            }
        }
        return super.urlMap(intent);
    }

    @Override
    public AssetManager getAssets() {
        return assetManager == null ? super.getAssets() : assetManager;
    }

    @Override
    public Resources getResources() {
        return resources == null ? super.getResources() : resources;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme == null ? super.getTheme() : theme;
    }

    @Override
    public MyResources getOverrideResources() {
        return myResources;
    }

    @Override
    public void setOverrideResources(MyResources myres) {
        // Passing null returns all four getters to the activity's defaults.
        if (myres == null) {
            myResources = null;
            resources = null;
            assetManager = null;
            theme = null;
        } else {
            myResources = myres;
            resources = myres.getResources();
            assetManager = myres.getAssets();
            // The new theme is copied from getTheme before theme is reassigned. It therefore
            // starts from the current theme: the default on the first call, or the previous
            // override on later calls.
            Resources.Theme newTheme = myres.getResources().newTheme();
            newTheme.setTo(getTheme());
            theme = newTheme;
        }
    }

    /**
     * If any step throws, the remaining steps, finish included, are skipped, and the exception
     * text is sent as a crash event instead.
     */
    private void repeatLoader() {
        try {
            File file = MGApp.sApp.getDynamicFramework()
                                   .repositoryManager()
                                   .getDirByFid(this.file);
            // The delete result only chooses the debug message; renewal and cleanup run either
            // way.
            if (AMUtils.deleteFileOrDir(file)) {
                MGDebug.d("Dynamic", "deleteFileOrDir success");
            } else {
                MGDebug.d("Dynamic", "deleteFileOrDir failed");
            }
            MGApp.sApp.getDynamicFramework().reNewRepositoryManager();
            MyClassLoader.clean();
            this.finish();
            MGDebug.d("Dynamic", "reNew clean finish");
        } catch (Exception e) {
            MGDebug.d("DYnamic", e.toString());
            HashMap<String, Object> stackTrace = new HashMap<String, Object>();
            stackTrace.put("stack_track", e.toString());
            MGVegetaGlass.instance().onEvent(Event.buildCrash(stackTrace).immediately());
        }
    }


    /**
     * Sends a crash event carrying errorCode and the directory info for this.file. If building the
     * report throws, for example in getDirByFid or getDirInfo, that exception's text is sent as
     * the crash event instead.
     */
    private void notifyCrash(int errorCode, Exception ex) {
        try {
            HashMap<String, Object> stackTrace = new HashMap<String, Object>();
            File file = MGApp.sApp.getDynamicFramework()
                                   .repositoryManager()
                                   .getDirByFid(this.file);
            // The report is newline-separated text: a fixed header, the directory info, a fixed
            // location label and the error code. It is stored under the stack_track key.
            StringBuffer sb = new StringBuffer();
            sb.append("Dynamic_Exception")
              .append("\n")
              .append("Infomation: " + AMUtils.getDirInfo(file).toString())
              .append("\n")
              .append("when: LoaderActivity")
              .append("\n")
              .append("errorCode: " + errorCode)
              .append("\n");
            stackTrace.put("stack_track", sb.toString());
            MGVegetaGlass.instance().onEvent(Event.buildCrash(stackTrace).immediately());
        } catch (Exception e) {
            MGDebug.d("Dynamic", e.toString());
            HashMap<String, Object> stackTrace = new HashMap<String, Object>();
            stackTrace.put("stack_track", e.toString());
            MGVegetaGlass.instance().onEvent(Event.buildCrash(stackTrace).immediately());
        }
    }

}
