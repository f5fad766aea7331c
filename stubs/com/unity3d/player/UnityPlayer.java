/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here. UnitySendMessage,
 * which hands a message to a GameObject's method in the game's scripts, prints and logs (tag
 * "Unity") what would reach Unity.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String param) {
        String line = gameObject + "." + method + "(" + param + ")";
        System.out.println("Unity <- " + line);
        Log.i("Unity", line);
    }
}
