// Stand-in for Cordova's ConfigXmlParser (part of the small replacement of the Cordova 3.x core this
// fork needs). Reads res/xml/config.xml: <preference name value>, <feature name> with its
// <param name="android-package"> (plugin class) and <param name="onload" value="true">, and
// <access origin> (the URL whitelist; "*" for all, "scheme://host" with "*." for any subdomain,
// an optional path ending in "*").
package org.apache.cordova;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    /** One plugin: its service name (the page's exec name), class and whether it starts with the page. */
    public static class PluginEntry {
        public final String service, pluginClass;
        public final boolean onload;

        PluginEntry(String service, String pluginClass, boolean onload) {
            this.service = service;
            this.pluginClass = pluginClass;
            this.onload = onload;
        }
    }

    private final CordovaPreferences prefs = new CordovaPreferences();
    private final List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private final List<Pattern> whitelist = new ArrayList<Pattern>();

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    /** Parses the app's config.xml; a missing file leaves everything empty. */
    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing!");
            return;
        }
        parse(context.getResources().getXml(id));
    }

    /**
     * Only feature, param, preference and access tags are read here. Cordova's parser also records
     * <content src> as the launch URL, and the subdomains and launch-external attributes of
     * <access>.
     */
    public void parse(XmlPullParser xml) {
        String service = null, pluginClass = null;
        boolean onload = false;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String name = xml.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(name) && service != null) {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        if ("android-package".equals(key)) pluginClass = value;
                        else if ("onload".equals(key)) onload = "true".equals(value);
                    } else if ("preference".equals(name)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("access".equals(name)) {
                        whitelist.add(originPattern(xml.getAttributeValue(null, "origin")));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(name)) {
                    if (pluginClass != null) pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    service = null;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "config.xml: " + e, e);
        }
    }

    public boolean isUrlWhiteListed(String url) {
        for (Pattern p : whitelist) {
            if (url != null && p.matcher(url).matches()) return true;
        }
        return false;
    }

    private static Pattern originPattern(String origin) {
        if (origin == null || origin.equals("*")) return Pattern.compile(".*");
        int sep = origin.indexOf("://");
        String scheme = sep < 0 ? "*" : origin.substring(0, sep);
        String rest = sep < 0 ? origin : origin.substring(sep + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? null : rest.substring(slash);
        StringBuilder re = new StringBuilder("(?i)");
        re.append(scheme.equals("*") ? "[a-z][a-z0-9+.-]*" : Pattern.quote(scheme)).append("://");
        if (host.equals("*")) re.append("[^/?#]*");
        else if (host.startsWith("*.")) re.append("([^/?#:]+\\.)?").append(Pattern.quote(host.substring(2)));
        else re.append(Pattern.quote(host));
        re.append("(:\\d+)?");
        if (path == null) re.append("([/?#].*)?");
        else re.append(Pattern.quote(path).replace("*", "\\E.*\\Q"));
        return Pattern.compile(re.toString());
    }
}
