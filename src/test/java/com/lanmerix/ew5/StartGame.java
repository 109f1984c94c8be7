package com.lanmerix.ew5;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: launches the game under Robolectric on a landscape OpenGL ES 2 phone,
 * closes an update dialog if the game server offers one, and tells what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartGame {

    @Test
    public void start() throws InterruptedException {
        Game.launch(0x20000);
        Game.await(() -> ew5Activity.mGLView != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null) {
            System.out.println("dialog: " + shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage());
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Game.await(() -> ew5Activity.mGLView != null);
        }
        Thread.sleep(1000);
        Game.await(() -> ew5Activity.mGLView.getWidth() > 0);
        System.out.println("game view: " + ew5Activity.mGLView.getWidth() + "x" + ew5Activity.mGLView.getHeight());
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        if (promotion != update) {
            System.out.println("dialog: " + shadowOf(promotion).getTitle());
        }
    }
}
