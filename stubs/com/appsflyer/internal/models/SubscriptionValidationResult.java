// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

public class SubscriptionValidationResult extends ValidationResult<SubscriptionPurchase> {
    public SubscriptionValidationResult(SubscriptionPurchase purchase, ValidationFailureData failureData) {
        super(purchase, failureData);
    }

    public SubscriptionPurchase getSubscriptionPurchase() {
        return purchase;
    }
}
