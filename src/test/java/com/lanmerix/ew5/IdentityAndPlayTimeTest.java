/*
 * Tests the real-name step and the play-time limits: the activity's CheckName and CheckIdentity,
 * the private CheckIDCard18 rule check reached by reflection with a chosen check day, the identity
 * status stored through ecNative, and the daily play-time counter. A name must pass CheckName
 * before an ID check can succeed. An ID is judged on the date taken from an HTTPS response's Date
 * header, so TimeServer answers that request on this machine with a fixed Date. Tests that change
 * global state, such as the default time zone or the default SSL socket factory, restore it before
 * they end.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;

import com.lanmerix.lib.ecIdentity;
import com.lanmerix.lib.ecNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class IdentityAndPlayTimeTest {

    @Test
    public void aNameThenAnIdWithTheTimeServerUnreachableGivesTheNetworkDialog() {
        // No TimeServer is running here, so the date request fails and the network dialog replaces
        // any ID result.
        ew5Activity activity = Game.launch();
        activity.CheckName("张三");
        activity.CheckIdentity("110101199001011237");
        assertEquals("网络异常", Game.dialogTitle());
    }

    @Test
    public void aWrongNameIsRefusedAndNoIdCheckFollows() {
        ew5Activity activity = Game.launch();
        // An empty name and a Latin-letter name are both refused with the same message.
        activity.CheckName("");
        assertEquals("请正确输入姓名", Game.dialogMessage());
        activity.CheckName("张三");
        activity.CheckName("Zhang San");
        assertEquals("请正确输入姓名", Game.dialogMessage());

        // The last name given was refused, so even a valid ID only repeats the name message.
        activity.CheckIdentity("110101199001011237");
        assertEquals("请正确输入姓名", Game.dialogMessage());
    }

    @Test
    public void theIdRules() throws Exception {
        // check returns adult or minor from the success and defeat callbacks; every other string
        // is the error type passed to CheckIdNumberWrong.
        assertEquals("adult", check("110101199001011237", "20260615"));
        assertEquals("minor", check("110101201001011237", "20260615"));
        // the 18th birthday, and the day after it, whatever the leap years
        assertEquals("minor", check("110101200606151238", "20240615"));
        assertEquals("adult", check("110101200806151232", "20260616"));
        // An X in the last place is accepted as the check character.
        assertEquals("adult", check("11010119900101100X", "20260615"));
        // Leading and trailing spaces are tolerated on either side.
        assertEquals("adult", check(" 110101199001011237", "20260615"));
        assertEquals("adult", check("110101199001011237 ", "20260615"));
        // Seventeen characters give lessNumber.
        assertEquals("lessNumber", check("11010119900101123", "20260615"));
        // An unknown area prefix gives checkArea.
        assertEquals("checkArea", check("990101199001011237", "20260615"));
        // Month 13 in the birth digits gives birthWrong.
        assertEquals("birthWrong", check("110101199013011237", "20260615"));
        // A birth day after the check day gives laterBirth.
        assertEquals("laterBirth", check("110101202701011232", "20260615"));
        // Same digits as the first adult case with only the last character changed, so only the
        // check character is wrong.
        assertEquals("checkCodeWrong", check("110101199001011238", "20260615"));
    }

    /**
     * Calls CheckIDCard18 by reflection with a parsed check day in place of the current date. The
     * callback writes into a one-element array because an anonymous class can only capture
     * effectively final locals, and the result is read right after invoke, so it relies on the
     * callback running before invoke returns.
     */
    private static String check(String id, String today) throws Exception {
        final String[] outcome = new String[1];
        Method check = ecIdentity.class.getDeclaredMethod("CheckIDCard18", String.class, Date.class, ecIdentity.CheckIdentity.class);
        check.setAccessible(true);
        check.invoke(new ecIdentity(), id, new SimpleDateFormat("yyyyMMdd").parse(today), new ecIdentity.CheckIdentity() {
            public void CheckIdentitySuccess() { outcome[0] = "adult"; }
            public void CheckIdentityDefeat() { outcome[0] = "minor"; }
            public void CheckIdNumberWrong(String type) { outcome[0] = type; }
            public void NetworkError() { outcome[0] = "network"; }
        });
        return outcome[0];
    }

    @Test
    public void theIdIsCheckedOnTheServersDateAndTheResultStored() throws Exception {
        ew5Activity activity = Game.launch();
        // Born in 2000: an adult by the device's clock, a minor on the server's date.
        try (TimeServer server = new TimeServer("Mon, 15 Jun 2015 08:00:00 GMT")) {
            activity.CheckName("张三");
            activity.CheckIdentity("110101200001011232");
            assertEquals("未满18周岁，进入青少年模式", Game.dialogMessage());
            // The stored status is 2 for a minor and 1 for an adult.
            assertEquals(2, ecNative.GetIdentityStatus());

            // A second check in the same activity overwrites the stored status.
            activity.CheckIdentity("110101199001011237");
            assertEquals("已满18周岁", Game.dialogMessage());
            assertEquals(1, ecNative.GetIdentityStatus());
        }
    }

    @Test
    public void playTimeResetsOnANewDayOnly() {
        // A verified adult: no minute task runs beside this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("Identity", 0).edit().putInt("Identity", 1).commit();
        Game.launch();
        // Whole days since the epoch in UTC, the unit that SetPlayDay and GetPlayDay use; for
        // example, 86,400,000 ms gives day 1.
        long today = new Date().getTime() / 1000 / 60 / 60 / 24;

        // Yesterday with 50 minutes played: isNextDay resets the time to 0 and records today as
        // the play day.
        ecNative.SetPlayDay(today - 1);
        ecNative.SetPlayTime(50);
        ecNative.isNextDay();
        assertEquals(0, ecNative.GetPlayTime());
        assertEquals(today, (long) ecNative.GetPlayDay());

        // Same day again, so the 50 minutes are kept.
        ecNative.SetPlayTime(50);
        ecNative.isNextDay();
        assertEquals(50, ecNative.GetPlayTime());
    }

    @Test
    public void theMinuteTaskCountsPlayTimeAndStopsThePlayerPast90Minutes() throws Exception {
        // Saved so that finally restores it for later tests; the zone set next has an offset of 12
        // minus the UTC hour, so at 03:xx UTC the offset is +9 and local time reads 12:xx.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about noon, so that play time is tracked whatever the hour.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            ew5Activity activity = Game.launch();
            Game.await(() -> ecNative.GetPlayTime() >= 1);   // its first run comes after 1 s

            // 91 is past the 90-minute limit; running the task directly avoids waiting for its
            // next scheduled run.
            ecNative.SetPlayTime(91);
            // The task field is private, so it is read by reflection.
            Field task = ew5Activity.class.getDeclaredField("mWaitMsgTimerTask");
            task.setAccessible(true);
            ((TimerTask) task.get(activity)).run();
            assertEquals("防沉迷提示", Game.dialogTitle());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * www.baidu.com over HTTPS on this machine (the tests' hosts file points the name here),
     * answering every request with the given date.
     */
    private static class TimeServer implements AutoCloseable {
        /**
         * Kept so that close can restore it, since the constructor replaces the default factory
         * for every HttpsURLConnection in the JVM.
         */
        private final SSLSocketFactory mDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        private final SSLServerSocket mSocket;

        TimeServer(final String date) throws Exception {
            // Deleted first so keytool creates a fresh store instead of failing on an alias that
            // already exists.
            File store = new File(System.getProperty("java.io.tmpdir"), "ew5-www.baidu.com.p12");
            store.delete();
            // A self-signed RSA key pair for the host name, valid for one day and made with the
            // running JDK's keytool; the same store later serves as both key store and trust
            // store, so clients accept the certificate.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-dname", "CN=www.baidu.com", "-ext", "SAN=dns:www.baidu.com", "-validity", "1",
                    "-keystore", store.getPath(), "-storepass", "password").inheritIO().start();
            // keytool exits with 0 only on success.
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "password".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "password".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

            // From here on, any HttpsURLConnection that has no factory of its own trusts this
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            // Port 443 on loopback with a backlog of 5, where the request for the host name
            // arrives.
            mSocket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 5, InetAddress.getByName("127.0.0.1"));
            // The accept loop ends when close closes the socket, which makes accept throw an
            // IOException that is swallowed.
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = mSocket.accept()) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                            // Reads the request headers up to the blank line; their content is not
                            // looked at.
                            while (!request.readLine().isEmpty()) {
                            }
                            // A zero length and Connection: close let the client finish right
                            // after the headers.
                            client.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + date
                                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();
        }

        @Override
        public void close() throws IOException {
            mSocket.close();
            HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultFactory);
        }
    }
}
