// Stand-in for the Unity engine's player (the engine is not rebuilt here): UnitySendMessage
// logs one line per message under the tag "Unity", which is what the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity queues the message for a method on the named GameObject, run on its own thread;
        // this stub calls nothing and logs at once on the caller's thread.
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
