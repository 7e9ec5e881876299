// Stand-in for the fork's engine statistics hook (part of the small replacement of the Cordova 3.x
// core this fork needs). The app registers a listener; the system-WebView engine reports its type
// through it once (the Crosswalk engine's prepare times and crash logs never occur here).
package org.apache.cordova;

public class ThousandSunnyStatistics {
    public interface StatisticsListener {
        interface Callback {
            void onSuccess();
        }

        void onWebViewType(String type);

        void onPrepareTime(long downloadTime, long decompressTime);

        void onCrashLog(byte[] buffer, Callback callback);
    }

    static StatisticsListener listener;

    public static void setStatisticsListener(StatisticsListener l) {
        listener = l;
    }
}
