/*
 * Renders the game through native code on GLSurfaceView's GL thread. Size changes go to
 * nativeResize and each frame to nativeRender. Frames are skipped while isAppRunning is false.
 */
package com.lanmerix.ew5;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ecRender implements GLSurfaceView.Renderer {
    /**
     * Cleared while the activity is paused, so the engine draws no frames then.
     */
    public static boolean isAppRunning = false;

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();

    /**
     * Empty: all GL setup is left to the native calls below.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The flag starts false, so no frame is drawn until other code sets it.
        if (isAppRunning) {
            nativeRender();
        }
    }
}
