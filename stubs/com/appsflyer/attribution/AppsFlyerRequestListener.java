// Stand-in for the AppsFlyer SDK (ad attribution), not served with the calls made here.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
