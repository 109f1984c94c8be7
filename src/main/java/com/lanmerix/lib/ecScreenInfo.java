/*
 * Works out the usable screen size in pixels and whether the display has a cutout, then reports
 * both through a single OnScreenInfoReadyListener callback. SetDisplayCutoutMode must run before
 * GetScreenInfo, because GetScreenInfo reads the stored mode to choose a path. On API 28 and
 * later, detection waits for the window insets to be dispatched. Below that, it probes
 * brand-specific system features, reflection hooks or system properties. Every path ends in
 * GetAvailableViewSize, which waits for a layout pass and measures the given RelativeLayout. The
 * gotScreenCutout flag and the stored width and height are shared by these steps.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class ecScreenInfo {
    /**
     * Log tag passed to every ecLogUtil call in this class.
     */
    private String TAG = ecScreenInfo.class.getSimpleName();
    /**
     * The shown code treats SINGLE and DOUBLE the same way: both enable short-edge layout on API
     * 28+ and both run cutout detection. NONE skips detection and always reports 0.
     */
    public enum CUTOUT_MODE{
        CUTOUT_MODE_NONE,
        CUTOUT_MODE_SINGLE,
        CUTOUT_MODE_DOUBLE,
    }

    private Activity mActivity;

    private int screenWidth, screenHeight;
    /**
     * Set true once a detection path has finished. The insets listener checks it, so repeated
     * inset dispatches do not run detection again or register more layout listeners.
     */
    private boolean gotScreenCutout;

    /**
     * Defaults to NONE, so GetScreenInfo skips detection unless SetDisplayCutoutMode is called
     * first.
     */
    private CUTOUT_MODE mCutoutMode;

    public ecScreenInfo(Activity activity) {
        mActivity = activity;
        screenWidth = 0;
        screenHeight = 0;
        gotScreenCutout = false;

        mCutoutMode = CUTOUT_MODE.CUTOUT_MODE_NONE;
    }

    /**
     * With NONE, or below API 28, the window attributes are left unchanged.
     */
    public void SetDisplayCutoutMode(CUTOUT_MODE cutoutMode) {
        mCutoutMode = cutoutMode;
        if(mCutoutMode == CUTOUT_MODE.CUTOUT_MODE_NONE) {
            return;
        }

        if((mCutoutMode == CUTOUT_MODE.CUTOUT_MODE_SINGLE || mCutoutMode == CUTOUT_MODE.CUTOUT_MODE_DOUBLE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Enable the use of short edge display area
            {
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                // Short-edges mode lets the window extend into the cutout area on the short edges,
                // so the later layout measurement includes that area.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // The changed params only take effect once they are written back to the window.
                mActivity.getWindow().setAttributes(params);
            }
        }
    }

    private boolean HuaweiUseNotch() {
        // A missing setting reads as 0. Only the value 1 turns the notch off; every other value
        // counts as the notch being in use.
        int notchStatus = Settings.Secure.getInt(mActivity.getContentResolver(), "display_notch_status", 0);

        return notchStatus != 1;
    }
    /* For android pie(9.0), these brands have this solutions */
    private boolean UseAndroidPieSolution() {
        // Only the two listed brand strings consult the secure setting. Every other brand keeps
        // whatever the insets reported.
        switch (Build.BRAND.toUpperCase()) {
            case "HUAWEI":
            case "HONOR":
                return HuaweiUseNotch();
            default:
                return true;

        }
    }

    private boolean IsOppoNotch(){
        boolean ret = false;

        // Any exception from the feature query leaves the result false.
        try {
            PackageManager pm = mActivity.getPackageManager();
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public interface OnScreenInfoReadyListener {
        /**
         * has_screen_cutout is 0 for no cutout, 1 for a cutout on one edge, and 2 for cutouts on
         * two opposite edges.
         */
        public void OnScreenInfoReady(final int screen_width, final int screen_height, final int has_screen_cutout);
    }

    /**
     * The listener is never called from within this method. It fires later, from a layout pass,
     * after detection has finished.
     */
    public void GetScreenInfo(final RelativeLayout relativeLayout, OnScreenInfoReadyListener listener) {
        if(mCutoutMode == CUTOUT_MODE.CUTOUT_MODE_NONE) {
            GetAvailableViewSize(0, relativeLayout, listener);
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GetScreenInfoPie(relativeLayout, listener);
        } else {
            GetScreenInfoOreo(relativeLayout, listener);
        }
    }

    private void GetScreenInfoPie(final RelativeLayout relativeLayout, final OnScreenInfoReadyListener listener) {
        // Call back for Pie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This replaces any insets listener already on the decor view. Detection runs when the
            // system next dispatches insets, not during this call.
            mActivity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if(gotScreenCutout) {
                        return insets;
                    }
                    int has_screen_cutout = 0; // 0 没有挖孔，1 刘海屏，2，孔屏（瀑布屏）
                    if (insets != null) {
                        // 通过insets获取刘海屏信息
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            int iTop = cutout.getSafeInsetTop();
                            int iBottom = cutout.getSafeInsetBottom();
                            int iLeft = cutout.getSafeInsetLeft();
                            int iRight = cutout.getSafeInsetRight();

                            ecLogUtil.ecLogDebug(TAG, String.format(Locale.CHINA, "Cutout edge:[left:%d, top:%d,right:%d, bottom:%d]", iLeft, iTop, iRight, iBottom));

                            if (iTop > 0 || iBottom > 0 || iLeft > 0 || iRight > 0) {
                                // Example: top 80 with the other sides 0 gives 1. Top 80 and
                                // bottom 80 gives 2. Left 60 and bottom 40 also gives 1, because
                                // those sides are not opposite.
                                if ((iTop > 0 && iBottom > 0) || (iLeft > 0 && iRight > 0)) { // 孔屏（瀑布屏）
                                    has_screen_cutout = 2;
                                } else {  // 刘海屏
                                    has_screen_cutout = 1;
                                }
                            }
                        }
                    }

                    /**
                    如果是华为手机，需要做未开启挖孔屏判断
                     */
                    if (!UseAndroidPieSolution()) {
                        has_screen_cutout = 0;
                    }

                    // OPPO 通过系统特性判断刘海屏
                    if (IsOppoNotch()) {
                        has_screen_cutout = 1;
                    }

                    SetScreenCutoutPie(has_screen_cutout, relativeLayout, listener);

                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
            });
        }
    }

    private void SetScreenCutoutPie(int has_screen_cutout, RelativeLayout relativeLayout, OnScreenInfoReadyListener listener) {
        gotScreenCutout = true;

        GetAvailableViewSize(has_screen_cutout, relativeLayout, listener);
    }

    /**
     * Fallback for releases before API 28. It uses one probe per known brand string, and every
     * probe swallows its failures. The result collapses to 0 or 1 and never 2.
     */
    private void GetScreenInfoOreo(final RelativeLayout relativeLayout, final OnScreenInfoReadyListener listener) {
        boolean isNotch = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            String brand = Build.BRAND.toUpperCase();
            ecLogUtil.ecLogInfo(TAG, "DeviceBrand:"+brand);
            // An unlisted brand, or a probe that throws, leaves isNotch false.
            switch (brand){
                case "VIVO":
                    {
                        Class FtFeature;
                        try {
                            FtFeature = Class.forName("android.util.FtFeature");
                            Method method = FtFeature.getDeclaredMethod("isFeatureSupport",int.class);
                            // The receiver is null because the reflected method is invoked as a
                            // static method.
                            boolean VIVO_NOTCH = (boolean) method.invoke(null,0x00000020);//是否有凹槽
                            boolean VIVO_FILLET = (boolean) method.invoke(null,0x00000008);//是否有圆角
                            if (VIVO_NOTCH || VIVO_FILLET) {
                                isNotch = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "OPPO":
                    {
                        PackageManager pm = mActivity.getPackageManager();
                        isNotch = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    }
                    break;
                case "HUAWEI":
                case "HONOR":
                    {
                        try {
                            Class<?> HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                            // The class object is passed as the receiver. For a static method,
                            // Method.invoke ignores the receiver.
                            isNotch = (boolean) get.invoke(HwNotchSizeUtil);

                            // A notch is reported only when the hardware check and the user
                            // setting agree.
                            isNotch = isNotch && HuaweiUseNotch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "XIAOMI":
                    {
                        String READ_NOTCH_PROP = "ro.miui.notch";
                        String notchProp_str = getSystemProperty(READ_NOTCH_PROP, null);
                        // Only the exact string "1" counts. A null from a failed read, or any
                        // other value, means no notch.
                        isNotch = notchProp_str != null && notchProp_str.equals("1");
                    }
                    break;
            }
        }

        ecLogUtil.ecLogInfo(TAG, "GetScreenCutoutOreo:" + (isNotch ? "true" : "false"));

        int iNotch = 0;
        if(isNotch) {
            iNotch = 1;
        }

        SetScreenInfoOreo(iNotch, relativeLayout, listener);
    }

    private void SetScreenInfoOreo(int has_screen_cutout, RelativeLayout relativeLayout, OnScreenInfoReadyListener listener) {
        gotScreenCutout = true;
        GetAvailableViewSize(has_screen_cutout, relativeLayout, listener);
    }

    private void GetAvailableViewSize(final int has_screen_cutout, final RelativeLayout relativeLayout, final OnScreenInfoReadyListener listener) {
        // The listener removes itself on the first layout pass where the stored size is still
        // unset. So the callback runs at most once per size the instance stores.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once a positive size is stored, later layout passes, including listeners
                // registered by later GetScreenInfo calls, do nothing and stay attached.
                if (screenWidth <= 0 || screenHeight <= 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int width = relativeLayout.getMeasuredWidth();
                    int height = relativeLayout.getMeasuredHeight();

                    // The size is normalised to landscape. Example: a measured 1080 x 2340 becomes
                    // screenWidth 2340 and screenHeight 1080.
                    screenWidth = Math.max(width, height);
                    screenHeight = Math.min(width, height);

                    System.out.println("onGlobalLayout->width:" + width + ", height:" + height);
                    listener.OnScreenInfoReady(screenWidth, screenHeight, has_screen_cutout);
                }
            }
        });
    }

    // 通过 getprop 读取系统属性，读取失败时返回默认值
    private static String getSystemProperty(String propName, String defaultVal ) {
        // Runs getprop in a child process and keeps the first line of its output. readLine returns
        // null on empty output, so the result can be null even when the default is not.
        String value = defaultVal;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop "+propName);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = bufferedReader.readLine();
            // Closing here and again in finally is harmless, because a second close on a
            // BufferedReader does nothing. Only IOException is caught.
            bufferedReader.close();
        } catch (IOException e) {
            ecLogUtil.ecLogError(ecScreenInfo.class.getSimpleName(), "Unable to read sysprop "+propName);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
