/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which only the Unity engine ships:
 * the activity that Unity runs in, and UnitySendMessage, which prints and keeps what the plugin
 * sends to the game instead of delivering it to a GameObject.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The activity that Unity runs in; the host sets it. */
    public static Activity currentActivity;

    /** Every message sent, as {object, method, message}, in order. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage(" + gameObject + "." + methodName + "): " + message);
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, methodName, message});
        }
    }
}
