// Stand-in for the fork's CordovaController (part of the small replacement of the Cordova 3.x core
// this fork needs): the web part of a screen, hosted by an Activity that passes its lifecycle on.
// onCreate reads config.xml (and touches no layout), init makes the web view with its plugins and
// calls createViews to place it. prepare() warms up the Crosswalk engine in the fork; the system
// WebView needs nothing, so it does nothing here.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

public class CordovaController implements CordovaInterface {
    private static final String TAG = "CordovaController";

    protected Activity activity;
    public CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaPlugin activityResultCallback;
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;

    public CordovaController(Activity activity) {
        this.activity = activity;
    }

    public static void prepare(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
        Config.init(activity);
        preferences = Config.parser().getPreferences();
    }

    public void init() {
        appView = new SystemWebView(this, Config.parser().getPluginEntries());
        createViews();
    }

    protected void createViews() {
        activity.setContentView((View) appView);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        LOG.e(TAG, "page error " + errorCode + " " + description + ": " + failingUrl);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        keepRunning = activityResultKeepRunning;
        if (callback != null) callback.onActivityResult(requestCode, resultCode, intent);
    }

    public void onPause() {
        if (appView != null) ((WebView) appView).onPause();
    }

    public void onResume() {
        if (appView != null) ((WebView) appView).onResume();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
        if (appView != null) ((WebView) appView).destroy();
    }

    public void finish() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
