/*
 * Captures the screen's physical and display sizes in pixels once, in the constructor, and exposes
 * them through getters. An API-level switch picks which Display query fills each size. Portrait
 * readings are swapped so the stored width is the landscape width. One emulation choice then
 * replaces those sizes using a model-specific scale. A separate method estimates the diagonal in
 * inches from display metrics.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class ecScreenProperty
{
    private Activity mActivity;
    private int screen_width  = 0;
    private int screen_height = 0;
    private int display_width = 0;
    private int display_height = 0;
	
    /**
     * Only iPhone_4 changes the stored sizes. All other values keep the measured sizes.
     */
    public enum DEVICE_EMULATE{
    	iPhone_4,
    	iPhone_5,
    	iPhone_6,
    	iPhone_6_Plus,
    	Normal
    }
	
	/**
	 * Every size is computed here, so the getters return a snapshot from construction time that
	 * does not follow later rotation or resizing.
	 */
	public ecScreenProperty(Activity activity, DEVICE_EMULATE emulate) {
		mActivity = activity;
		
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		
		Point physicalSize = new Point();
		Point displaySize = new Point();
		// For API 12 and below, and for 13 to 16, display size is the same Point as physical size.
		// From API 17 on, physical size comes from getRealSize.
		switch (Build.VERSION.SDK_INT) {
		case 1: // API 1: Android 1.0
		case 2: // API 2: Android 1.1
		case 3: // API 3: Android 1.5 
		case 4: // API 4: Android 1.6
		case 5: // API 5: Android 2.0
		case 6: // API 6: Android 2.0.1
		case 7: // API 7: Android 2.1
		case 8: // API 8: Android 2.2
		case 9: // API 9: Android 2.3
		case 10: // API 10: Android 2.3.3
		case 11: // API 11: Android 3.0
		case 12: // API 12: Android 3.1
			physicalSize = getPhysicalSize_from_API_1(display);
			displaySize = physicalSize;
			break;
		case 13: // API 13: Android 3.2.
		case 14: // API 14: Android 4.0
		case 15: // API 15: Android 4.0.3
		case 16: // API 16: Android 4.1.
			physicalSize = getPhysicalSize_from_API_13(display);
			displaySize = physicalSize;
			break;
		case 17: // API 17: Android 4.2.
		case 18: // API 18: Android 4.3: JELLY BEAN MR2
			physicalSize = getPhysicalSize_from_API_17(display);
			// On 17 and 18, the display size from getSize can be smaller than the real size used
			// for physical size.
			displaySize = getDisplaySize_from_OS_14(display);
			break;
		case 19: // API 19: Android 4.4: KitKat: 	
		case 20: // API 20: Android 4.4W
		case 21: // API 21: Android 5.0: Lollipop: 		
		case 22: // API 22: Android 5.1.
		case 23: // API 23: Android 6.0: M
			physicalSize = getPhysicalSize_from_API_17(display);
			// On 19 to 23, both queries use getRealSize, so the two sizes match.
			displaySize = getDisplaySize_from_OS_19(display);
			break;
        case 24: // API 24: Android 7.0
        case 25: // API 25: Android 7.1
		default:
			physicalSize = getPhysicalSize_from_API_17(display);
			// The default branch covers API 24 and later, because every lower level is matched
			// above.
			displaySize = getWindowSize_from_API_24(display);
			break;
		}
		
		// If the orientation is neither landscape nor portrait, all four sizes stay 0. Example:
		// portrait with a physical size of 1080 x 2340 stores screen_width 2340 and screen_height
		// 1080.
		if(mActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
		    System.out.println("screen orient is landscape");
		    screen_width  = physicalSize.x;
		    screen_height = physicalSize.y;
		    display_width = displaySize.x;
		    display_height= displaySize.y;
		}
		else if(mActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
		    System.out.println("screen orient is portrait");
		    screen_width  = physicalSize.y;
		    screen_height = physicalSize.x;
		    display_width = displaySize.y;
		    display_height= displaySize.x;
		}

		switch(emulate) {
		case iPhone_4:
			{
				float scale = getInsideDeviceScale();
				int height = screen_height;
				if(scale != 1.0f) {
					// Example: with scale 1.35, height becomes (int)864.0 = 864 and width becomes
					// (int)(864 * 1.5) = 1296. With scale 1.0, the measured height is kept and
					// only the width is recomputed.
					height = (int)(scale * 640.0f);
				}
				screen_height = height;
				screen_width = (int)(screen_height*1.5);
			}
			break;
		default:
			break;
		}
	}

	private Point getPhysicalSize_from_API_1(Display display) {
		System.out.println("getPhysicalSize_from_API_1");
		Point size = new Point();
		size.set(display.getWidth(), display.getHeight());
		return size;		
	}
	private Point getPhysicalSize_from_API_13(Display display) {
		System.out.println("getPhysicalSize_from_API_13");
		Point size = new Point();
		display.getSize(size);
		return size;		
	}
	private Point getDisplaySize_from_OS_14(Display display) {
		System.out.println("getDisplaySize_from_OS_14");
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	private Point getDisplaySize_from_OS_19(Display display) {
		System.out.println("getDisplaySize_from_OS_19");
		Point size = new Point();
		display.getRealSize(size);
		return size;		
	}	
	private Point getPhysicalSize_from_API_17(Display display) {
		System.out.println("getPhysicalSize_from_API_17");
		Point size = new Point();
		display.getRealSize(size);
		return size;		
	}
    private Point getWindowSize_from_API_24(Display display) {
        System.out.println("getWindowSize_from_API_24");
        Point size = new Point();
        // In multi-window mode, getMetrics gives the app's window region rather than the full
        // panel.
        if (mActivity.isInMultiWindowMode()) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            size.set(outMetrics.widthPixels, outMetrics.heightPixels);
        } else {
            display.getRealSize(size);
        }
        return size;
    }
	
	/**
	 * Divides pixels by dots per inch on each axis, then takes the hypotenuse. Example: 1080 px at
	 * 400 xdpi is 2.7 in, and 2340 px at 400 ydpi is 5.85 in, giving a diagonal of about 6.44 in.
	 */
	public float getScreenSizeOfDevice() {
	    DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
	    int width = displayMetrics.widthPixels;
	    System.out.println("screenPropty width:"+width);
	 
	    int height = displayMetrics.heightPixels;
	    System.out.println("screenPropty height:"+height);

	    float w_dpi = displayMetrics.xdpi;
	    System.out.println("screenPropty w_ppi:"+w_dpi);
	 
	    float h_dpi = displayMetrics.ydpi;
	    System.out.println("screenPropty y_ppi:"+h_dpi);

	    float w_inch = width / w_dpi;//宽度 
	    float h_inch = height / h_dpi;//高度 
	    double diagonal = Math.sqrt(Math.pow(w_inch, 2) + Math.pow(h_inch, 2));

	    return (float)diagonal;
	}
	
	public int getScreenWidth() {		return screen_width;	}
	public int getScreenHeigth() {		return screen_height;	}
	public int getDisplayWidth() {		return display_width;	}
	public int getDisplayHeigth() {		return display_height;	}
	
	/**
	 * The body is empty, so calling this has no effect.
	 */
	public void GetEmulateSize() {
    }
	
	/**
	 * The model string is matched exactly and case-sensitively. Any other model returns 1.0.
	 */
	protected float getInsideDeviceScale() {
		float inDeviceScale = 1.0f;

		String mobModel = Build.MODEL;
		System.out.println("model:"+mobModel);

		if(mobModel.equals("MI 3C")){
			inDeviceScale = 1.35f;
		}else if(mobModel.equals("m2 note")) {
			inDeviceScale = 1.25f;
		}

		return inDeviceScale;
	}
}
