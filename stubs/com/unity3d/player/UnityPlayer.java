// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): the one member
// this app calls. It logs each message for the game object with android.util.Log, tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs; Unity delivers the message to the named object.
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
