// Stand-in for AppsFlyer's purchase connector, which no registry serves: it logs the store's purchases
// to AppsFlyer with the data sources' extra data and validates them: a purchased one passes, any
// other fails; without a successful AppsFlyer start none is validated.
package com.appsflyer.api;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.ProductPurchase;
import com.appsflyer.internal.models.SubscriptionPurchase;
import com.appsflyer.internal.models.SubscriptionValidationResult;
import com.appsflyer.internal.models.ValidationFailureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public class PurchaseClient {
    public interface SubscriptionPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<Purchase> purchases);
    }

    public interface InAppPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<Purchase> purchases);
    }

    /** Results keyed by subscription ID. */
    public interface SubscriptionPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends SubscriptionValidationResult> result);

        void onFailure(String message, Throwable error);
    }

    /** Results keyed by purchase token. */
    public interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends InAppPurchaseValidationResult> result);

        void onFailure(String message, Throwable error);
    }

    private final Builder options;

    private PurchaseClient(Builder options) {
        this.options = options;
    }

    /**
     * This makes one synchronous pass over the purchases in the store, whereas the AppsFlyer
     * connector keeps listening to Google Play Billing.
     */
    public void startObservingTransactions() {
        if (options.logSubscriptions) {
            this.<SubscriptionValidationResult>observe(true, options.subscriptionData::onNewPurchases,
                    purchase -> purchase.getProducts().get(0),
                    purchase -> new SubscriptionValidationResult(new SubscriptionPurchase(purchase.getProducts().get(0),
                            purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime()), failure(purchase)),
                    options.subscriptionListener::onResponse, options.subscriptionListener::onFailure);
        }
        if (options.autoLogInApps) {
            this.<InAppPurchaseValidationResult>observe(false, options.inAppData::onNewPurchases,
                    Purchase::getPurchaseToken,
                    purchase -> new InAppPurchaseValidationResult(new ProductPurchase(purchase.getProducts().get(0),
                            purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getQuantity()), failure(purchase)),
                    options.inAppListener::onResponse, options.inAppListener::onFailure);
        }
    }

    /** Subscriptions are the store's auto-renewing purchases; in-app purchases are the others. */
    private <R> void observe(boolean subscriptions, Function<List<Purchase>, Map<String, Object>> dataSource,
                             Function<Purchase, String> key, Function<Purchase, R> validate,
                             Consumer<Map<String, R>> onResponse, BiConsumer<String, Throwable> onFailure) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : options.store.purchases) {
            if (purchase.isAutoRenewing() == subscriptions) purchases.add(purchase);
        }
        if (purchases.isEmpty()) return;
        Map<String, Object> values = new HashMap<>(dataSource.apply(purchases));
        values.put("purchases", purchases.stream().map(key).toList());
        // Validation here rests only on each purchase's state, whereas the AppsFlyer connector
        // validates purchases with AppsFlyer's servers.
        AppsFlyerLib.getInstance().logEvent(options.context, subscriptions ? "af_subscription" : "af_purchase",
                values, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Map<String, R> results = new HashMap<>();
                for (Purchase purchase : purchases) results.put(key.apply(purchase), validate.apply(purchase));
                onResponse.accept(results);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                onFailure.accept("Validation could not run: " + errorDesc, null);
            }
        });
    }

    private static ValidationFailureData failure(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? null
                : new ValidationFailureData(purchase.getPurchaseState(), "The purchase is not paid yet");
    }

    public static class Builder {
        private final Context context;
        private final Store store;
        private boolean logSubscriptions;
        private boolean autoLogInApps;
        private SubscriptionPurchaseEventDataSource subscriptionData;
        private InAppPurchaseEventDataSource inAppData;
        private SubscriptionPurchaseValidationResultListener subscriptionListener;
        private InAppPurchaseValidationResultListener inAppListener;

        public Builder(Context context, Store store) {
            this.context = context;
            this.store = store;
        }

        public Builder logSubscriptions(boolean on) {
            logSubscriptions = on;
            return this;
        }

        public Builder autoLogInApps(boolean on) {
            autoLogInApps = on;
            return this;
        }

        /** Validation here is the same in the sandbox. */
        public Builder setSandbox(boolean on) {
            return this;
        }

        public Builder setSubscriptionPurchaseEventDataSource(SubscriptionPurchaseEventDataSource source) {
            subscriptionData = source;
            return this;
        }

        public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource source) {
            inAppData = source;
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            subscriptionListener = listener;
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            inAppListener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
