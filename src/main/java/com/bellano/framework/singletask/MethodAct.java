/*
 * Loads a class named in an Intent and calls one public method on a new instance of it by
 * reflection. invoke first reads the _site, _fragment and _code extras. When a code file id is
 * given and the site has that file, it builds a MyClassLoader for it, and getClassLoader then
 * prefers that loader over the one that loaded MethodAct. The fragment name is used directly as
 * the class name. Any exception while loading, instantiating or calling is printed, clears the
 * loader and makes invoke return null.
 */
package com.bellano.framework.singletask;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.bellano.framework.MyClassLoader;
import com.bellano.framework.MyResources;
import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.SiteSpec;

import java.lang.reflect.Method;

public class MethodAct {
    private AssetManager assetManager;

    private MyClassLoader classLoader;

    private Resources.Theme theme;

    private Resources resources;

    private MyResources myResources;

    private SiteSpec site;

    private FileSpec file;

    private String fragmentName;

    private boolean loaded; // fragment代码文件是否加载

    private FrameLayout rootView;

    public Object invoke(Intent intent, Context context, String methodName, Object[] params) {
        // When _site is missing, none of the other extras are read, and fragmentName keeps
        // whatever value it already had.
        site = intent.getParcelableExtra("_site");
        if (site == null) {
        } else {
            this.fragmentName = intent.getStringExtra("_fragment");
            if (TextUtils.isEmpty(fragmentName)) {
            } else {
                String fileId = intent.getStringExtra("_code");
                if (TextUtils.isEmpty(fileId)) {
                    loaded = true;
                } else { // code 文件不为空，手动读取文件加载
                    file = site.getFile(fileId);
                    if (file == null) {
                    } else {
                        classLoader = MyClassLoader.getClassLoader(context, site, file);
                        // loaded only records whether a file loader exists; the reflective call
                        // below runs either way. With a null loader, the class is looked up
                        // through MethodAct's own loader.
                        loaded = classLoader != null;
                        if (!loaded) {
                        }
                    }
                }
            }
        }

        Object result = null;
        try {
            Log.d("======", "start ");
            Class<?> clasz = getClassLoader().loadClass(this.fragmentName);
            Log.d("======", "fragmentName " + fragmentName);
            // newInstance needs an accessible no-argument constructor; otherwise it throws into
            // the catch below.
            Object obj = clasz.newInstance();
            // getMethod matches parameter types exactly, so each type is the argument's runtime
            // class, or Context for any context. A null argument throws here, and a method declared
            // with primitive parameters does not match.
            Class<?>[] paramsClass = new Class[params.length];
            Log.d("======", "args " + params.length);
            int length = params.length;
            for (int i = 0; i < length; i++) {

                paramsClass[i] = params[i] instanceof Context ? Context.class : params[i].getClass();
            }
            Method method = clasz.getMethod(methodName, paramsClass);
            result = method.invoke(obj, params);
            Log.d("======", "Result " + result);
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the loader makes later getClassLoader calls on this instance fall back to
            // the default loader.
            classLoader = null;
            loaded = false;
        }
        return result;
    }

    public ClassLoader getClassLoader() {
        return classLoader == null ? MethodAct.class.getClassLoader() : classLoader;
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
}
