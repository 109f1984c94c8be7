package com.lanmerix.lib;

import android.app.Activity;

public class unzipAPK {
    private Activity mActivity;

    public unzipAPK(Activity activity) {
        mActivity = activity;
    }
}
