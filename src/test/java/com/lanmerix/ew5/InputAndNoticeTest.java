/*
 * Calls the activity's engine-facing methods directly and checks their Android effects: the three
 * text inputs, the emulator notices, the UUID copy, and the progress dialog driven through
 * ecProgress. Private methods are reached by reflection through call, which also runs the main
 * looper so that posted work happens before the assertions.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lanmerix.lib.ecProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InputAndNoticeTest {

    /** The activity's private methods that the engine calls through JNI. */
    private static void call(ew5Activity activity, String method, Class<?> type, Object argument) throws Exception {
        Method m = ew5Activity.class.getDeclaredMethod(method, type);
        m.setAccessible(true);
        m.invoke(activity, argument);
        Game.idle();
    }

    @Test
    public void eachInputShowsFocusesAndSendsItsWholeText() throws Exception {
        ew5Activity activity = Game.launch();
        String[] methods = {"OpenKeyboard", "OpenKeyboardId", "OpenKeyboardIdName"};
        EditText[] inputs = {activity.input1, activity.input2, activity.input3};
        // Each opener shows and focuses its own input; the two appends check that the engine
        // receives the whole text, not just the last piece.
        for (int i = 0; i < 3; i++) {
            call(activity, methods[i], String.class, "");
            assertEquals(View.VISIBLE, inputs[i].getVisibility());
            assertTrue(inputs[i].hasFocus());
            inputs[i].append("ab");
            inputs[i].append("c" + i);
            Game.awaitEngine("engine: EditBoxChanged abc" + i);
        }

        // Opened again on an input that has text, it puts the engine's text there.
        call(activity, "OpenKeyboard", String.class, "名字");
        assertEquals("名字", activity.input1.getText().toString());
        Game.awaitEngine("engine: EditBoxChanged 名字");

        // cleanEditText empties only the second and third inputs, while the first keeps its text.
        activity.cleanEditText();
        assertEquals("名字", activity.input1.getText().toString());
        assertEquals("", activity.input2.getText().toString());
        assertEquals("", activity.input3.getText().toString());
    }

    @Test
    public void theEmulatorNoticesAndTheUuidCopy() throws Exception {
        ew5Activity activity = Game.launch();
        // Type 3 shows no dialog; 1 gives the cloud-save notice and 2 the in-app payment notice.
        call(activity, "EmulatorDisable", int.class, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        call(activity, "EmulatorDisable", int.class, 1);
        assertEquals("模拟器等设备不支持云存档服务", Game.dialogMessage());
        call(activity, "EmulatorDisable", int.class, 2);
        assertEquals("模拟器等设备不支持应用内付费。", Game.dialogMessage());

        activity.CopyUUID("0f8fad5b-d9cb-469f-a165-70867728950e");
        // Runs the looper after the copy so that any posted clipboard write and toast happen
        // before the checks.
        Game.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("UUID已经复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEngineShowsMovesAndHidesTheProgressDialog() {
        Game.launch();
        ecProgress.static_ShowProgress();
        ecProgress.static_SetProgress(40);
        // Show and set are followed by idle before the latest dialog is read; the same dialog
        // object is checked again after hiding.
        Game.idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(40, dialog.getProgress());

        ecProgress.static_HideProgress();
        Game.idle();
        assertFalse(dialog.isShowing());
    }
}
