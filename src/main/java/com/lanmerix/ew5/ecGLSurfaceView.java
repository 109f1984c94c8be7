/*
 * Hosts the game's OpenGL ES 2.0 view, which draws through ecRender, and forwards touches to
 * native code. Each touch is split into one call per pointer. Each call is queued onto the GL
 * thread, so nativeTouch runs on the same thread as rendering.
 */
package com.lanmerix.ew5;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class ecGLSurfaceView extends GLSurfaceView {

    private static native void nativeTouch(int action, int pointerId, float x, float y);

    public ecGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new ecRender());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // A move carries every pointer; the other actions concern the pointer at the action index.
        int first = (action == MotionEvent.ACTION_MOVE) ? 0 : event.getActionIndex();
        // For a three-finger move, first is 0 and last is 2, so three calls are queued. For a
        // pointer-up at index 1, only index 1 is queued.
        int last = (action == MotionEvent.ACTION_MOVE) ? event.getPointerCount() - 1 : first;
        for (int i = first; i <= last; i++) {
            // The values are copied now because the MotionEvent is recycled after dispatch, before
            // the queued runnable runs.
            final int pointerId = event.getPointerId(i);
            final float x = event.getX(i);
            final float y = event.getY(i);
            queueEvent(new Runnable() {   //在GL线程中调用本地方法
                @Override
                public void run() {
                    nativeTouch(action, pointerId, x, y);
                }
            });
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
