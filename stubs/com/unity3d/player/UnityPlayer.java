// Stand-in for the Unity engine's player, which is not rebuilt here: only what the managers read
// and call by reflection.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The Activity that Unity runs; the host sets it. */
    public static Activity currentActivity;

    /** The form that the managers' InvokeMethod looks up and invokes. */
    public static void UnitySendMessage() {
        // Unity's own method takes object, method and message strings; this one only logs.
        Log.d("Unity", "UnityPlayer got a message");
    }
}
