// Stand-in for Cordova's plugin manager (part of the small replacement of the Cordova 3.x core this
// fork needs). Makes the plugins config.xml names (at start for onload ones, else on first use),
// runs the page's exec calls on them and asks the started ones about each URL the page navigates to.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, ConfigXmlParser.PluginEntry> entries = new LinkedHashMap<String, ConfigXmlParser.PluginEntry>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova, List<ConfigXmlParser.PluginEntry> list) {
        this.webView = webView;
        this.cordova = cordova;
        for (ConfigXmlParser.PluginEntry e : list) entries.put(e.service, e);
        for (ConfigXmlParser.PluginEntry e : list) {
            if (e.onload) getPlugin(e.service);
        }
    }

    /** The plugin serving a service name, made on first use; null if unknown or it can't be made. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        ConfigXmlParser.PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "cannot make plugin " + entry.pluginClass, e);
                return null;
            }
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** One exec call of the page: its reply goes to callbackId. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callback = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs == null ? "[]" : rawArgs), callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    public boolean onOverrideUrlLoading(String url) {
        for (CordovaPlugin plugin : started()) {
            if (plugin.onOverrideUrlLoading(url)) return true;
        }
        return false;
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : started()) plugin.onDestroy();
    }

    private synchronized List<CordovaPlugin> started() {
        return new ArrayList<CordovaPlugin>(plugins.values());
    }
}
