/*
 * Checks the AppMetrica manager under Robolectric: activation and event sending, refusal of an
 * empty key, and the Unity lookup and message. AppMetrica writes its log lines from another
 * thread, so logged() polls ShadowLog while idling the main looper instead of reading it once.
 */
package com.garvinex.appmetricasdkmoudle;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import io.appmetrica.analytics.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppMetricaSDKManagerTest {
    private final AppMetricaSDKManager manager = AppMetricaSDKManager.GetInstance();

    @Before
    public void setUp() {
        // The manager is expected to return this exact Activity, as assertSame checks below.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** AppMetrica logs from its own thread: waits up to ten seconds for the line. */
    private static boolean logged(String line) throws InterruptedException {
        // 100 rounds of 100 ms give the ten-second ceiling; the method returns as soon as a
        // matching line appears.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(line))) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void initActivatesAndSendsEvent() throws InterruptedException {
        // The key has the dashed 8-4-4-4-12 form; the empty key below is refused.
        manager.InitAppMetricaSDK("12345678-1234-1234-1234-123456789012", true);
        manager.AppMetricaSendEvent("level_up", "level", "3");
        assertTrue(logged("Activate AppMetrica with APIKey"));
        assertTrue(logged("Event received: level_up. With value: {level=3}"));
    }

    @Test
    public void emptyKeyIsRefused() {
        // The test expects the library's ValidationException to reach the caller, so the manager
        // must not catch it.
        assertThrows(ValidationException.class, () -> manager.InitAppMetricaSDK("", false));
    }

    @Test
    public void findsUnityActivityAndMessagesPlayer() {
        assertSame(UnityPlayer.currentActivity, manager.GetUnityActivity());
        manager.InvokeMethod();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("UnityPlayer got a message")));
    }
}
