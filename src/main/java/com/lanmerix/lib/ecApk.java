package com.lanmerix.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ecApk {
    private Activity mActivity;

    public ecApk(Activity activity) {
        mActivity = activity;
    }

    /**
     * The installed package's version name, or "" when the package cannot be read.
     */
    public String getVersionName() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
