// Stand-in for AppsFlyer's purchase connector: the store it watches. GOOGLE is Google Play; it
// answers unpaid, holding no purchase unless a test adds one.
package com.appsflyer.api;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public enum Store {
    GOOGLE;

    public final List<Purchase> purchases = new ArrayList<>();
}
