// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not available outside Unity):
// a plain view group the game activity shows, and UnitySendMessage logging what the game's
// scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The activity that created the player, as in Unity. */
    public static Activity currentActivity;

    private static final int KEEP = 20;
    private static final List<String[]> sSent = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Logs the message (tag "Unity") and keeps the last few as {gameObject, method, message}.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        sSent.add(new String[] { gameObject, method, message });
        if (sSent.size() > KEEP) {
            sSent.remove(0);
        }
    }

    /** The last messages sent, oldest first. */
    public static synchronized List<String[]> sentMessages() {
        return new ArrayList<String[]>(sSent);
    }
}
