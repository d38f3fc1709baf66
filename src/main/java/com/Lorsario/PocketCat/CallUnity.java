/*
 * Forwards string results from the Android side to Unity. Each method sends to the same GameObject
 * named by Target_Camera, but to a different receiving method, so the Unity scene needs an object
 * with that name that exposes all four methods.
 */
package com.Lorsario.PocketCat;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CallUnity {
    private static final String TAG = "Unity3DCallback";

    public static final String Target_Camera = "AndroidBridge";
    public static void OnShareBack(String message) {
        UnityPlayer.UnitySendMessage(CallUnity.Target_Camera, "OnShareBack", message);
    }
    public static void OnSDKBack(String message) {
        UnityPlayer.UnitySendMessage(CallUnity.Target_Camera, "AndroidToUnityMessage", message);
    }

    public static void GetPromissionCallBack(String message) {
        UnityPlayer.UnitySendMessage(CallUnity.Target_Camera, "CheckPromissionCallBack", message);
    }
    public static void OnAuthorizeBack(String message) {
        // A null message throws in this log call, before anything reaches Unity.
        Log.d(CallUnity.TAG, "send message to Unity3D, message data =" + message.toString());
        UnityPlayer.UnitySendMessage(CallUnity.Target_Camera, "OnAuthorizeBack", message);
    }
}
