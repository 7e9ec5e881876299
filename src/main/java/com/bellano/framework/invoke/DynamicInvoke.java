/*
 * Forwards each IMethod call to a class named by the site's "methodtest" fragment, which is loaded
 * at run time. Each method reads the site spec from the app's dynamic framework. It packs the
 * site, the fragment name and, when the fragment has code, its file id into an Intent. It then
 * hands that Intent, with the method name and arguments, to a new MethodAct, which loads the class
 * and calls the method by reflection. The Object result is cast to the interface's return type.
 */
package com.bellano.framework.invoke;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bellano.app.MGApp;
import com.bellano.framework.MyClassLoader;
import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.FragmentSpec;
import com.bellano.framework.model.SiteSpec;
import com.bellano.framework.singletask.MethodAct;

import java.util.Locale;

public class DynamicInvoke implements IMethod{

    /**
     * Created lazily by getInstance; no other code here assigns it.
     */
    static DynamicInvoke sInstance;


    public static DynamicInvoke getInstance() {
        if (sInstance == null) {
            sInstance = new DynamicInvoke();
        }
        return sInstance;
    }

    @Override
    public Integer test(Integer count, Integer goodCount) {

        // MethodAct reads only this Intent's extras; nothing shown parses its URI.
        Intent intent = new Intent("mgjloader://MethodTest?actName=MethodAct");

        SiteSpec siteSpec = MGApp.sApp.getDynamicFramework().readSite();

        Log.d("======", "site " + siteSpec.fragments().length);
        intent.putExtra("_site", siteSpec);

        String name = "MethodTest";
        // Lowercasing gives "methodtest", the key passed to getFragment. spec is used on the next
        // line, so if getFragment returns null, this throws.
        name = name.toLowerCase(Locale.US);
        FragmentSpec spec = siteSpec.getFragment(name);
        intent.putExtra("_fragment", spec.name());
        // An empty code id puts no _code extra, so MethodAct looks the class up through its own
        // class loader rather than a file loader.
        if (TextUtils.isEmpty(spec.code())) {
            MGApp.sApp.getClassLoader();
        } else {
            intent.putExtra("_code", spec.code());
            FileSpec file = siteSpec.getFile(spec.code());
            MyClassLoader.getClassLoader(MGApp.sApp,
                                         siteSpec,
                                         file);
        }

        MethodAct act = new MethodAct();
        // MethodAct returns null when any reflective step fails, and that null passes through the
        // cast unchanged.
        Integer result = (Integer) act.invoke(intent,
                MGApp.sApp,
                "test",
                new Object[]{count, goodCount});
        return result;
    }

    @Override
    public String getVersion(Context context) {
        Intent intent = new Intent("mgjloader://MethodTest?actName=MethodAct");

        SiteSpec siteSpec = MGApp.sApp.getDynamicFramework().readSite();

        intent.putExtra("_site", siteSpec);

        String name = "MethodTest";
        name = name.toLowerCase(Locale.US);
        FragmentSpec spec = siteSpec.getFragment(name);
        intent.putExtra("_fragment", spec.name());
        if (TextUtils.isEmpty(spec.code())) {
            MGApp.sApp.getClassLoader();
        } else {
            intent.putExtra("_code", spec.code());
            FileSpec file = siteSpec.getFile(spec.code());
            MyClassLoader.getClassLoader(MGApp.sApp,
                                         siteSpec,
                                         file);
        }

        MethodAct act = new MethodAct();
        String result = (String) act.invoke(intent,
                MGApp.sApp,
                "getVersion",
                new Object[]{context});
        return result;
    }
}
