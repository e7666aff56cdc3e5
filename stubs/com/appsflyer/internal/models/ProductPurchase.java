// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

public record ProductPurchase(String productId, String orderId, String purchaseToken, int quantity) {
}
