// Stand-in for the AppsFlyer SDK (ad attribution), not served with the calls made here: it sends
// nothing, answers each call from its input and, with the debug log on, logs each call it handles.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        // The string here is fixed, unlike the AppsFlyer SDK, which reports its real version.
        return "stand-in 1.0";
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // This init keeps only the listener and ignores devKey and context, while the AppsFlyer
        // SDK takes its dev key at init.
        conversionListener = listener;
        return this;
    }

    /** Starts with the dev key, then hands this launch's conversion data to the init listener. */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        log("start");
        started = devKey != null && !devKey.isEmpty() && context != null;
        if (!started) {
            listener.onError(400, "A dev key and a context are needed to start");
            return;
        }
        listener.onSuccess();
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", !preferences.getBoolean("launched", false));
        preferences.edit().putBoolean("launched", true).apply();
        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        String mediaSource = link == null ? null : link.getQueryParameter("pid");
        data.put("af_status", mediaSource == null ? "Organic" : "Non-organic");
        if (mediaSource != null) data.put("media_source", mediaSource);
        if (conversionListener != null) conversionListener.onConversionDataSuccess(data);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        log("logEvent " + eventName + " " + eventValues);
        if (!started) {
            listener.onError(401, "No successful start: the event was not sent");
        } else if (eventName == null || eventName.isEmpty()) {
            listener.onError(400, "The event has no name");
        } else {
            listener.onSuccess();
        }
    }

    public void setDebugLog(boolean on) {
        debugLog = on;
    }

    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        log("logAdRevenue " + data + " " + additionalParameters);
    }

    private void log(String message) {
        if (debugLog) Log.d(TAG, message);
    }
}
