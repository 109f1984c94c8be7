/*
 * Takes an activity in its constructor but keeps nothing and does nothing with it.
 */
package com.lanmerix.lib;

import android.app.Activity;

public class unzipAPK {
    public unzipAPK(Activity activity) {
    }
}
