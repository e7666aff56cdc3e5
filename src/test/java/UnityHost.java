/*
 * Runs each call a game makes, once and in order, under Robolectric as a runnable example that
 * asserts nothing. It sets a freshly built Activity as Unity's, reads event, key and value from
 * system properties, then drives the AppMetrica manager and the AppsFlyer manager.
 * SetBetaLog(true) comes before InitAppFlyerSdk so that AppsFlyer's debug lines also cover start.
 */
import android.app.Activity;

import com.garvinex.appflyersdkmoudle.AppFlyerSDKManager;
import com.garvinex.appmetricasdkmoudle.AppMetricaSDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** The example, not a test: does Unity's part, then each call that a game makes (README). */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws InterruptedException {
        // Sends Android log output to the console, which is where this example's results appear.
        ShadowLog.stream = System.out;
        // This must be set before any manager call, because the managers read
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String event = System.getProperty("event", "level_up");
        String key = System.getProperty("key", "level");
        String value = System.getProperty("value", "3");

        AppMetricaSDKManager appMetrica = AppMetricaSDKManager.GetInstance();
        appMetrica.InitAppMetricaSDK(System.getProperty("appmetrica.key", "12345678-1234-1234-1234-123456789012"), true);
        appMetrica.AppMetricaSendEvent(event, key, value);
        System.out.println("GetUnityActivity: " + appMetrica.GetUnityActivity());
        appMetrica.InvokeMethod();

        AppFlyerSDKManager appsFlyer = AppFlyerSDKManager.GetInstance();
        appsFlyer.SetBetaLog(true);
        appsFlyer.InitAppFlyerSdk(System.getProperty("appsflyer.devKey", "dev-key"));
        appsFlyer.AppFlyerSendEvent(event, key, value);
        appsFlyer.SendAdRevenueEvnet("USD", "US", 0.0125, "admob", "unit_1", "banner", "home");
        appsFlyer.logAdRevenue("US", 1, "USD", 0.0125, new HashMap<>());
        appsFlyer.InvokeMethod();

        for (int i = 0; i < 30; i++) { // AppMetrica logs from its own thread
            // The loop waits about three seconds in all (30 × 100 ms) and idles the main looper
            // each time, so posted tasks run before the method returns.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }
}
