// Stand-in for Cordova's Config (part of the small replacement of the Cordova 3.x core this fork
// needs): the parsed config.xml of the running app, read once by the first web screen.
package org.apache.cordova;

import android.app.Activity;

public class Config {
    private static ConfigXmlParser parser;

    public static synchronized void init(Activity activity) {
        if (parser == null) {
            ConfigXmlParser p = new ConfigXmlParser();
            p.parse(activity);
            parser = p;
        }
    }

    /** Whether a URL matches an <access origin> of config.xml. */
    public static synchronized boolean isUrlWhiteListed(String url) {
        return parser != null && parser.isUrlWhiteListed(url);
    }

    static synchronized ConfigXmlParser parser() {
        return parser;
    }
}
