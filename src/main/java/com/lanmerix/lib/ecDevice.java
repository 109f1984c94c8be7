package com.lanmerix.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

/**
 * Created in a field initialiser, before onCreate, so the constructor only keeps the activity.
 */
public class ecDevice {
    private Activity mActivity;

    public ecDevice(Activity activity) {
        mActivity = activity;
    }

    /**
     * The game view needs OpenGL ES 2.0.
     */
    public boolean isDeviceSupport() {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }

    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
