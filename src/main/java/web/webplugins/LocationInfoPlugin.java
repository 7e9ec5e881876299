/*
 * Shows a location picker over the web view and returns the picked LocationCode to the page.
 * "pickLocationInfo" runs on the UI thread. If the stored update flag is set or the local
 * location.json is missing, and a URL is stored, it first downloads the list file, then shows the
 * selector whether the download succeeded or failed. The selector and the download flag live on
 * the plugin instance and are shared across calls. A result is sent only when the selector is
 * dismissed.
 */
package web.webplugins;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixronex.utils.MGPreferenceManager;
import com.google.gson.Gson;
import com.bellano.api.BaseApi;
import com.bellano.api.MGDyCallback;
import com.bellano.model.location.LocationCode;
import com.bellano.view.LocationSelector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfoPlugin extends MGBasePlugin {
    private static final String TAG = "LocationInfoPlugin";
    /**
     * Created on first use and reused; every call replaces its dismiss listener, so a dismissal
     * answers the most recent callback.
     */
    private LocationSelector selector;
    /**
     * True while a download is in flight; a request arriving then skips downloading and goes
     * straight to the selector.
     */
    boolean mIsDownloading = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if (cordova.getActivity().isFinishing()) {
            return ret;
        }
        if ("pickLocationInfo".equals(action)) {
            // Runs on the UI thread because initSelector may build and show a view.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadAddressList(cordova.getActivity(), args, callbackContext);
                }
            });
        } else {
            ret = false;
        }

        return ret;
    }

    private void initSelector(JSONArray args, final CallbackContext callbackContext) {
        if (null == selector) selector = new LocationSelector(cordova.getActivity());
        try {
            // A default location is applied only with exactly three non-empty strings; e.g. three
            // arguments with one empty leave the selector's previous default in place.
            if (args.length() == 3 && !TextUtils.isEmpty(args.getString(0)) && !TextUtils.isEmpty(args.getString(1)) && !TextUtils.isEmpty(args.getString(2))) {
                selector.setDefaultLocation(args.getString(0), args.getString(1), args.getString(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed argument array stops here, before the listener is set or the selector
            // shown, so no result reaches the page.
            return;
        }
        selector.setDismissListener(new LocationSelector.OnDismissListener() {
            @Override
            public void onDissmiss(LocationCode locationCode) {
                // LocationCode is turned into JSON with Gson and reparsed so it can be sent as a
                // JSONObject.
                String jsonString = new Gson().toJson(locationCode);
                try {
                    sendCallbackContextSuccess(callbackContext, new JSONObject(jsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The web view is cast to ViewGroup so the selector can be added to it.
        selector.show((ViewGroup) webView);

    }

    private void downloadAddressList(Context ctx, final JSONArray args, final CallbackContext callbackContext) {
        String outputPath = ctx.getFilesDir().getPath() + "addressList";
        String filename = "location.json";
        File file = new File(outputPath, filename);
        boolean isNeedDownload = true;
        // Without a URL nothing is fetched: the selector shows the list it has (getAddressList).
        if ((MGPreferenceManager.instance().getBoolean("isLocNeedUpdate", true) || !file.exists())
                && !TextUtils.isEmpty(MGPreferenceManager.instance().getString("locJsonUrl"))) {
            isNeedDownload = true;
        } else {
            isNeedDownload = false;
        }
        // Both download outcomes lead to initSelector, so a failed download still shows the
        // selector, and the flag is cleared afterwards.
        if (isNeedDownload && !mIsDownloading) {
            if (!mIsDownloading) {
                mIsDownloading = true;
                String url = MGPreferenceManager.instance().getString("locJsonUrl");

                downloadFile(url, outputPath, filename, new MGDyCallback() {

                    @Override
                    public void onSuccess(byte[] t) {
                        initSelector(args, callbackContext);
                        mIsDownloading =false;
                    }

                    @Override
                    public void onFailure(int statusCode, String exception) {
                        initSelector(args, callbackContext);
                        mIsDownloading =false;
                    }
                });
            }
        } else {
            initSelector(args, callbackContext);
        }
    }

    /**
     * Returns -1 without sending a request when any argument is empty, otherwise the id from
     * postForByte. Write errors are only logged, so the caller's onSuccess still runs with the
     * downloaded bytes even if saving failed.
     */
    public int downloadFile(String url, final String outputFile, final String fileName, final MGDyCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(outputFile) || TextUtils.isEmpty(fileName))
            return -1;

        int requestId = BaseApi.getInstance().postForByte(url, null, new MGDyCallback() {
            @Override
            public void onSuccess(byte[] t) {
                BufferedOutputStream fbuffstream = null;
                try {
                    File addressDir = new File(outputFile);
                    // mkdir creates only the last directory level of outputFile.
                    if (!addressDir.exists()) {
                        addressDir.mkdir();
                    }
                    File f = new File(addressDir, fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fstream = new FileOutputStream(f);
                    fbuffstream = new BufferedOutputStream(fstream);
                    fbuffstream.write(t);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (null != fbuffstream) {
                        try {
                            fbuffstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (null != callback) callback.onSuccess(t);
            }

            @Override
            public void onFailure(int statusCode, String exception) {
                if (null != callback) callback.onFailure(statusCode, exception);
            }
        });
        return requestId;
    }

}
