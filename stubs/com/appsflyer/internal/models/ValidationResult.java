// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

/** One purchase's validation result: a success when it has no failure data. */
class ValidationResult<P> {
    final P purchase;
    private final ValidationFailureData failureData;

    ValidationResult(P purchase, ValidationFailureData failureData) {
        this.purchase = purchase;
        this.failureData = failureData;
    }

    public boolean getSuccess() {
        return failureData == null;
    }

    public ValidationFailureData getFailureData() {
        return failureData;
    }
}
