/*
 * Stand-in for the distribution platform's start-up hook (com.game.plugin.protocol), which no
 * package registry serves. The platform is not here: it only logs the call.
 */
package com.game.plugin;

import android.app.Activity;
import android.util.Log;

public class protocol {
    public static void r(Activity activity) {
        Log.i("platform", "protocol.r " + activity.getClass().getName());
    }
}
