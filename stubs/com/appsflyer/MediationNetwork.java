// Stand-in for the AppsFlyer SDK (ad attribution), not served with the calls made here.
package com.appsflyer;

public enum MediationNetwork {
    /**
     * This enum has only GOOGLE_ADMOB; the AppsFlyer SDK's enum lists many networks.
     */
    GOOGLE_ADMOB
}
