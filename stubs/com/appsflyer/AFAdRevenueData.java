// Stand-in for the AppsFlyer SDK (ad attribution), not served with the calls made here.
package com.appsflyer;

public record AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork,
                              String currencyIso4217Code, double revenue) {
}
