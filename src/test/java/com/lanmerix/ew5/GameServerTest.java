/*
 * Runs a local HttpServer on the host and port parsed from the game_server string resource, so the
 * activity's update and promotion checks reach it; each test calls serve with both reply bodies
 * before launching. Every request URI is recorded in requests, which lets a test wait until both
 * checks were made and read the promotion query. The tests show a version line higher than the
 * installed one bringing a dialog before the game view exists, while an equal version and an empty
 * promotion bring no dialog at all.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The update check and the promotion against a game server at the address of the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads its
     * size and entries.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    private void serve(String update, String promotion) throws IOException {
        URL address = new URL(RuntimeEnvironment.getApplication().getString(R.string.game_server));
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        answer("/update", update);
        answer("/promotion", promotion);
        server.start();
    }

    private void answer(String path, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 tells HttpServer that no body follows, which is how an empty
            // promotion is answered; a length of 0 would mean chunked encoding instead.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        // Stopped with no delay so the next test can bind the same address again.
        server.stop(0);
    }

    @Test
    public void aNewVersionIsOfferedAndTheGameGoesOnWhenItsDialogCloses() throws IOException {
        serve("2.0\nhttps://example.com/ew5\n", "");
        ew5Activity activity = Game.launch(0x20000);
        Game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", Game.dialogTitle());
        assertNull(ew5Activity.mGLView);
        // A mouse wheel turned before the game view exists is consumed.
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 0, 0, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.onGenericMotionEvent(scroll));

        Game.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://example.com/ew5"), shadowOf(activity).getNextStartedActivity().getData());
        Game.await(() -> ew5Activity.mGLView != null);
    }

    @Test
    public void theSameVersionAndNoPromotionShowNoDialog() throws Exception {
        serve("1.0\nhttps://example.com/ew5\n", "");
        Game.launch();
        // Both checks, update first and promotion second, must have been requested; the 300 ms
        // pause lets late replies arrive before the looper runs and the absence of a dialog is
        // asserted.
        Game.await(() -> requests.size() == 2);
        Thread.sleep(300);
        Game.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPromotionIsShownAndOpensItsLink() throws IOException {
        serve("1.0\nhttps://example.com/ew5\n", "春节活动\nhttps://example.com/event\n");
        ew5Activity activity = Game.launch();
        Game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("春节活动", Game.dialogTitle());
        // The second recorded request is the promotion check, and its query carries game, region,
        // channel, version and package.
        assertEquals("/promotion?game=ew5&region=cn&channel=official&version=1&package=com.lanmerix.ew5", requests.get(1));

        Game.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://example.com/event"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
