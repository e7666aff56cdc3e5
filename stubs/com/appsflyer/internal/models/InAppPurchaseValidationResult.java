// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

public class InAppPurchaseValidationResult extends ValidationResult<ProductPurchase> {
    public InAppPurchaseValidationResult(ProductPurchase purchase, ValidationFailureData failureData) {
        super(purchase, failureData);
    }

    public ProductPurchase getProductPurchase() {
        return purchase;
    }
}
