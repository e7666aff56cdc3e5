// Stand-in for AppsFlyer's purchase connector, which no registry serves.
package com.appsflyer.internal.models;

public record ValidationFailureData(int purchaseState, String description) {
}
