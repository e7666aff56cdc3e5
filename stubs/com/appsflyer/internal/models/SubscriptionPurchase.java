// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

public record SubscriptionPurchase(String subscriptionId, String orderId, String purchaseToken, long purchaseTime) {
}
