/*
 * Checks the two outcomes of a launch. On an OpenGL ES 2 device, the game view sits in mainLayout
 * and the engine receives the data directory and the zh_CN.lproj folder. On a 1.x device, a
 * closing dialog appears and no game view is made.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheGameViewWithTheEnginePathsSet() {
        ew5Activity activity = Game.launch();

        assertSame(activity.findViewById(R.id.mainLayout), ew5Activity.mGLView.getParent());
        Game.awaitEngine("engine: nativeSetPaths " + activity.getApplicationInfo().dataDir + " zh_CN.lproj");
    }

    @Test
    public void anUnsupportedDeviceGetsTheClosingDialog() {
        // 0x10000 is OpenGL ES 1.0 in reqGlEsVersion's form, with the major version in the high 16
        // bits.
        Game.launch(0x10000);
        Game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的设备暂不支持!", shadowOf(dialog).getMessage().toString());
        assertEquals(null, ew5Activity.mGLView);
    }
}
