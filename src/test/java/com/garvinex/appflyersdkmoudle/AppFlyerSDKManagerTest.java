/*
 * Checks the AppsFlyer manager against the AppsFlyer library and purchase connector under
 * Robolectric, judging each call only by the log lines it leaves. Each test starts from a new
 * Activity set as Unity's, an empty Google store and the SDK debug log off. log() reads and clears
 * ShadowLog, so each assertion sees only the lines written since the previous read. Purchases must
 * be added with buy() before InitAppFlyerSdk, because the tests expect them to be logged and
 * validated during init.
 */
package com.garvinex.appflyersdkmoudle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.appsflyer.api.Store;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppFlyerSDKManagerTest {
    /**
     * The manager is a singleton shared by every test, so setUp resets the state the tests depend
     * on.
     */
    private final AppFlyerSDKManager manager = AppFlyerSDKManager.GetInstance();

    @Before
    public void setUp() {
        launch(null);
        // The store's list is held by an enum constant and outlives each test, so purchases bought
        // in one test would otherwise be logged in the next.
        Store.GOOGLE.purchases.clear();
        // The debug log starts off, so AppsFlyer lines appear only in tests that turn it on.
        manager.SetBetaLog(false);
    }

    private static void launch(String link) {
        // A null link gives an intent with no data, so AppsFlyerLib.start reports af_status
        // Organic. A link such as ...?pid=admob_int gives Non-organic with media_source admob_int.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** What was logged since the last call. */
    private static String log() {
        // The messages are joined with "\n", which the regex assertions below rely on to tell
        // lines apart.
        String log = ShadowLog.getLogs().stream().map(line -> line.msg).collect(Collectors.joining("\n"));
        ShadowLog.clear();
        return log;
    }

    /** Puts a purchase in the store: JSON purchaseState 0 is purchased, 4 pending. */
    private static void buy(String productId, String token, boolean subscription, int state) throws JSONException {
        // The autoRenewing flag decides the partition: true puts the purchase among subscriptions
        // and false among in-app purchases, as PurchaseClient.observe splits them.
        Store.GOOGLE.purchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"autoRenewing\":" + subscription + ",\"quantity\":1,\"purchaseTime\":1}", "signature"));
    }

    @Test
    public void initStartsAndReportsConversion() {
        manager.InitAppFlyerSdk("dev-key");
        String log = log();
        assertTrue(log.contains("AppsFlyer Init onSuccess"));
        // The attribute is Organic because setUp launched with no link.
        assertTrue(log.contains("Conversion attribute: af_status = Organic"));
        assertTrue(log.contains("Conversion: This is an organic install."));
    }

    @Test
    public void nonOrganicLaunchIsFirstOnlyOnce() {
        launch("https://example.com/open?pid=admob_int");
        manager.InitAppFlyerSdk("dev-key");
        String first = log();
        assertTrue(first.contains("Conversion attribute: media_source = admob_int"));
        assertTrue(first.contains("Conversion: First Launch"));
        // The second start finds the "launched" preference set by the first, so is_first_launch is
        // false.
        manager.InitAppFlyerSdk("dev-key");
        assertTrue(log().contains("Conversion: Not First Launch"));
    }

    @Test
    public void emptyDevKeyFailsStartAndLaterEvents() {
        // An empty key makes start call onError(400) and leaves the library unstarted, so later
        // events get error 401.
        manager.InitAppFlyerSdk("");
        assertTrue(log().contains("AppsFlyer Init onError"));
        manager.AppFlyerSendEvent("level_up", "level", "3");
        // (?s) lets .* cross lines; the pattern expects a numeric code and a description that does
        // not begin with whitespace.
        assertTrue(log().matches("(?s)Event failed to be sent:\nError code: \\d+\nError description: \\S.*"));
    }

    @Test
    public void sendsEvent() {
        manager.InitAppFlyerSdk("dev-key");
        // Discards the init lines so the assertion sees only the event's.
        log();
        manager.AppFlyerSendEvent("level_up", "level", "3");
        assertTrue(log().contains("Event sent successfully"));
    }

    @Test
    public void betaLogShowsAndHidesSdkLines() {
        manager.InitAppFlyerSdk("dev-key");
        manager.SetBetaLog(true);
        manager.AppFlyerSendEvent("level_up", "level", "3");
        // With the debug log on, logEvent writes "logEvent level_up {level=3}" under the AppsFlyer
        // tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(line -> line.msg.contains("level_up {level=3}")));
        ShadowLog.clear();
        manager.SetBetaLog(false);
        manager.AppFlyerSendEvent("level_up", "level", "3");
        // With the debug log off, the library's private log() writes nothing, so the tag has no
        // lines.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
    }

    @Test
    public void sendsAdRevenueInItsFields() {
        manager.SetBetaLog(true);
        // No init is needed: logAdRevenue logs whether or not start succeeded.
        manager.SendAdRevenueEvnet("USD", "US", 0.0125, "admob", "unit_1", "banner", "home");
        String log = log();
        // The text matches the record's generated toString of the AFAdRevenueData fields.
        assertTrue(log.contains("monetizationNetwork=admob, mediationNetwork=GOOGLE_ADMOB, currencyIso4217Code=USD, revenue=0.0125"));
        assertTrue(log.contains("country=US"));
    }

    @Test
    public void logsAdRevenueWithAttributes() {
        manager.SetBetaLog(true);
        // Map.of is immutable; the HashMap copy gives the manager a map it can add to.
        manager.logAdRevenue("DE", 2, "EUR", 0.5, new HashMap<>(Map.of("placement", "menu")));
        String log = log();
        assertTrue(log.contains("mediationNetwork=GOOGLE_ADMOB, currencyIso4217Code=EUR, revenue=0.5"));
        assertTrue(log.contains("country=DE") && log.contains("quantity=2") && log.contains("placement=menu"));
    }

    @Test
    public void messagesUnityPlayer() {
        manager.InvokeMethod();
        assertTrue(log().contains("UnityPlayer got a message"));
    }

    @Test
    public void logsAndValidatesStorePurchases() throws JSONException {
        buy("sub_monthly", "token_sub", true, 0);
        buy("coins_100", "token_coins", false, 0);
        manager.SetBetaLog(true);
        manager.InitAppFlyerSdk("dev-key");
        // The order holds because subscriptions are observed first and logEvent calls onSuccess
        // synchronously, so each validation line follows its own event. [^\n]* keeps type= on the
        // logEvent line.
        assertTrue(log().matches("(?s).*logEvent af_subscription \\{[^\n]*type=Subscription.*"
                + "Subscription with ID sub_monthly was validated successfully.*logEvent af_purchase \\{[^\n]*type=InApps.*"
                + "Product with Purchase Token token_coins was validated successfully.*"));
    }

    @Test
    public void pendingPurchaseFailsValidation() throws JSONException {
        buy("coins_100", "token_pending", false, 4);
        manager.InitAppFlyerSdk("dev-key");
        String log = log();
        assertTrue(log.contains("Purchase Token token_pending wasn't validated successfully"));
        // The billing library maps JSON purchaseState 4 to PurchaseState.PENDING, which is 2, and
        // failure() copies that value.
        assertTrue(log.contains("ValidationFailureData[purchaseState=2"));
    }

    @Test
    public void failedStartLeavesPurchasesUnvalidated() throws JSONException {
        buy("sub_monthly", "token_sub", true, 0);
        manager.InitAppFlyerSdk("");
        // A failed start makes logEvent call onError, which reaches the listener as onFailure with
        // "Validation could not run: ...".
        assertTrue(log().contains("[PurchaseConnector]: Validation fail: "));
    }
}
