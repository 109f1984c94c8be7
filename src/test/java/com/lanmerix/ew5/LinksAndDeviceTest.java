/*
 * Checks the static link and copy helpers, back-key and wheel input, pause and resume, touches and
 * frames, and the stored agreement flag, each by what reaches the started intents, the clipboard,
 * toasts or the engine's printed lines. Robolectric by default records every started activity, so
 * the first half of the links test sees plain intents; checkActivities(true) then makes intents
 * with no matching activity fail, which brings out the fallbacks.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanmerix.lib.ecNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksAndDeviceTest {

    @Test
    public void theCommunityLinksOpenTheirAppsOrFallBack() {
        ew5Activity activity = Game.launch();
        ShadowActivity started = shadowOf(activity);
        ew5Activity.OpenQQService();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001", started.getNextStartedActivity().getDataString());
        ew5Activity.OpenQQGroup("K1");
        // The group key goes at the end, URL-encoded, so the &k=K1 parameter appears as %26k%3DK1.
        assertTrue(started.getNextStartedActivity().getDataString().endsWith("%26k%3DK1"));
        ew5Activity.OpenTieba();
        assertEquals("tieba.baidu.com", started.getNextStartedActivity().getData().getHost());
        ecNative.showWebsite("https://example.com/ew5");
        // peek leaves the intent queued, so the following get reads the same one.
        assertEquals(Intent.ACTION_VIEW, started.peekNextStartedActivity().getAction());
        assertEquals("https://example.com/ew5", started.getNextStartedActivity().getDataString());

        // Nothing here opens QQ or Weibo links; a browser opens the web.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Only the web link resolves to this browser entry; the QQ intents now find no activity
        // and fall back to a toast.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://weibo.com/ExampleStudio")), browser);
        ew5Activity.OpenQQService();
        Game.idle();
        assertEquals("打开QQ时遇到了问题，可能是因为未安装QQ", ShadowToast.getTextOfLatestToast());
        ew5Activity.OpenQQGroup("K1");
        Game.idle();
        // The group link fails the same way and makes the second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // With no app for its own link, the Weibo helper opens its web address, which the browser
        // entry resolves.
        ew5Activity.OpenSinaWeibo();
        assertEquals("https://weibo.com/ExampleStudio", started.getNextStartedActivity().getDataString());
    }

    @Test
    public void theCopiesReachTheClipboard() {
        ew5Activity activity = Game.launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy replaces the primary clip; the WeChat helper copies the account name and shows
        // a dialog instead of a toast.
        ew5Activity.CopyQQService();
        assertEquals("100000001", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("客服QQ已经复制", ShadowToast.getTextOfLatestToast());
        ew5Activity.CopyQQGroup("12345");
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("官方QQ群已经复制", ShadowToast.getTextOfLatestToast());
        ew5Activity.OpenWeChat();
        assertEquals("ExampleStudio", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("微信公众号已复制，您可以打开微信搜索关注。", Game.dialogMessage());
    }

    @Test
    public void theBackKeyTheWheelAndTheAppsPauseReachTheEngine() {
        ew5Activity activity = Game.launch();
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        // Both the long press and the normal release return true, yet the count below shows a
        // single DeviceBackKey reaching the engine.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, longPress));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords wheel = new MotionEvent.PointerCoords();
        // A vertical scroll of -1.5 from the mouse tool and source, printed unchanged as the wheel
        // value.
        wheel.setAxisValue(MotionEvent.AXIS_VSCROLL, -1.5f);
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{mouse}, new MotionEvent.PointerCoords[]{wheel},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0)));
        Game.awaitEngine("engine: MouseScrollWheel -1.5");
        assertEquals(1, Game.engineCount("engine: DeviceBackKey"));

        // Pause and resume on the controller reach the engine as nativePause and nativeResume.
        Game.controller.pause();
        Game.awaitEngine("engine: nativePause");
        Game.controller.resume();
        Game.awaitEngine("engine: nativeResume");
    }

    @Test
    public void theGameViewsTouchesAndFramesReachTheEngine() {
        Game.launch();
        // Coordinates 10.0 and 20.0 arrive in the engine's line as 10 and 20.
        ew5Activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        Game.awaitEngine("engine: nativeTouch 0 0 10 20");

        // The GL thread's calls to the renderer, which need a real surface, made here; none while paused.
        ecRender render = new ecRender();
        render.onSurfaceChanged(null, 470, 320);
        render.onDrawFrame(null);
        Game.controller.pause();
        // Drawn again after pause, yet nativeRender stays at 1, so frames are not passed on while
        // paused.
        render.onDrawFrame(null);
        assertEquals(1, Game.engineCount("engine: nativeRender"));
        assertEquals(1, Game.engineCount("engine: nativeResize 470 320"));
    }

    @Test
    public void theAgreementStatusIsStored() {
        Game.launch();
        // Preferences start empty in each test, so the flag reads false until it is set.
        assertFalse(ecNative.GetAgreementStatus());
        ecNative.SetAgreementStatus(true);
        assertTrue(ecNative.GetAgreementStatus());
    }
}
