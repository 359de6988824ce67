/*
 * Drives the Yoosee plugin through `Host`, the way a page would. Each call is a string such as
 * "Yoosee.method [json args]". A test either awaits the call's single reply or scans
 * `host.replies` for every callback sent under the call id. The p2p.cameras property lists the
 * cameras the connection side treats as reachable, as id:password. `YooseeCamera.send` emits
 * discovery announcements for the finder to collect. `ElianNative.sending` holds what the finder
 * is broadcasting, or null once it stops.
 */
package com.evvotix.konka.plugins;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evvotix.konka.Host;
import com.evvotix.konka.R;
import com.evvotix.konka.yoosee.YooseeFinder;
import com.mediatek.elian.ElianNative;

import devices.YooseeCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YooseePluginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The monitor checks below depend on camera 3117590 having password 123456 here, and one
        // of them swaps this value mid-test to make that camera unreachable.
        System.setProperty("p2p.cameras", "3117590:123456");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the finder here means a test that left one running does not keep its UDP port
        // or its timeout into the next test.
        host.call("Yoosee.stopFinder");
        System.clearProperty("p2p.cameras");
    }

    private JSONObject answer(String call) throws Exception {
        // Waits up to 1000 ms for the reply to this call id and parses its message as JSON.
        return new JSONObject(host.await(host.call(call), 1000).message);
    }

    /** The callbacks with this id so far, without running the looper. */
    private List<JSONObject> replies(String id) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // The scan holds the list's own monitor, and the matches are copied out, so callers can
        // keep checking them after the lock is released.
        synchronized (host.replies) {
            for (Host.Reply r : host.replies)
                if (r.id.equals(id))
                    found.add(new JSONObject(r.message));
        }
        return found;
    }

    private String shownState(String call) throws Exception {
        answer(call);
        // The last entry of `host.opened` is the activity the call just opened, which is the
        // monitor screen.
        Activity monitor = host.opened.get(host.opened.size() - 1).get();
        assertEquals("3117590", ((TextView) monitor.findViewById(R.id.monitor_device)).getText().toString());
        return ((TextView) monitor.findViewById(R.id.monitor_state)).getText().toString();
    }

    @Test
    public void connectAnswersSuccessAndARefusedConnectTheError() throws Exception {
        assertEquals(0, answer("Yoosee.p2pConnectWithId [\"u1\",\"123\",\"456\"]").getInt("errorCode"));
        // An empty user id makes the connect fail with errorCode 1.
        assertEquals(1, answer("Yoosee.p2pConnectWithId [\"\",\"123\",\"456\"]").getInt("errorCode"));
    }

    @Test
    public void finderSendsTheWifiAndAnswersEachCameraOnceUntilStopped() throws Exception {
        String earlier = host.call("Yoosee.startFinder [\"old\",\"pw\",\"WPA\"]");
        String id = host.call("Yoosee.startFinder [\"home\",\"pass\",\"WPA2PSK\"]");
        // The broadcast holds the ssid, the password, an empty third field and the auth mode
        // number, where WPA2PSK becomes "7".
        assertArrayEquals(new String[]{"home", "pass", "", "7"}, ElianNative.sending);

        // The repeated 3117590 announcement must not add a third reply; the loop below waits at
        // most 100 × 20 ms for two replies.
        YooseeCamera.send("3117590");
        YooseeCamera.send("3117590");
        YooseeCamera.send("3117591");
        for (int i = 0; i < 100 && replies(id).size() < 2; i++)
            host.pump(20);
        List<JSONObject> found = replies(id);
        assertEquals(2, found.size());
        assertEquals("3117590", found.get(0).getJSONObject("data").getString("id"));
        // The reported ip is the announcement's sender address, which is loopback here.
        assertEquals("127.0.0.1", found.get(0).getJSONObject("data").getString("ip"));
        assertEquals("3117591", found.get(1).getJSONObject("data").getString("id"));
        assertEquals(0, replies(earlier).size());

        assertEquals(0, answer("Yoosee.stopFinder").getInt("errorCode"));
        assertNull(ElianNative.sending);
        // Binding `YooseeCamera.PORT` would throw if `stopFinder` had left the finder's socket
        // open.
        new DatagramSocket(YooseeCamera.PORT).close();
    }

    @Test
    public void timeoutOnlyWhenNothingWasFound() throws Exception {
        String id = host.call("Yoosee.startFinder [\"home\",\"pass\",\"WPA2PSK\"]");
        // `idleFor` advances the main looper's clock, so at 89 s nothing has fired, and one more
        // second brings the single timeout reply with this msg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(0, replies(id).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, replies(id).size());
        assertEquals("未联机", replies(id).get(0).getString("msg"));

        host.call("Yoosee.stopFinder");
        // With a camera found, the later 90 s idle adds nothing, so the only reply stays the found
        // one with errorCode 0.
        id = host.call("Yoosee.startFinder [\"home\",\"pass\",\"WPA2PSK\"]");
        YooseeCamera.send("3117590");
        host.await(id, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(1, replies(id).size());
        assertEquals(0, replies(id).get(0).getInt("errorCode"));
    }

    @Test
    public void authModeNamesIgnoreCaseAndUnknownIsOpen() {
        // Each pair is a name and the mode expected for it: case is ignored, WPA1PSKWPA2PSK gives
        // 9, and an unknown name such as WEP falls back to 0, the same as open.
        String[][] names = {{"open", "0"}, {"wpa2psk", "7"}, {"WPA1PSKWPA2PSK", "9"}, {"WEP", "0"}};
        for (String[] name : names) {
            YooseeFinder finder = new YooseeFinder(host.activity, 90);
            // A fresh finder is created for each name and stopped before the next one starts, so
            // only one finder broadcasts at a time.
            finder.start("home", "pass", name[0]);
            assertEquals(name[0], name[1], ElianNative.sending[3]);
            finder.stop();
        }
    }

    @Test
    public void setInitPasswordAnswersSuccess() throws Exception {
        assertEquals(0, answer("Yoosee.setInitPasswordWithIp [\"127.0.0.1\",\"pw\"]").getInt("errorCode"));
    }

    @Test
    public void showMonitorOpensTheDeviceAndShowsItsState() throws Exception {
        // The connect has to succeed first, or the monitor would report not connected instead of
        // ready.
        answer("Yoosee.p2pConnectWithId [\"u1\",\"123\",\"456\"]");
        assertEquals(host.activity.getString(R.string.monitor_ready), shownState("Yoosee.showMonitor [\"3117590\",\"123456\"]"));
    }

    @Test
    public void monitorShowsWrongPasswordOfflineAndNotConnected() throws Exception {
        answer("Yoosee.p2pConnectWithId [\"u1\",\"123\",\"456\"]");
        assertEquals(host.activity.getString(R.string.monitor_password_wrong), shownState("Yoosee.showMonitor [\"3117590\",\"x\"]"));
        // Listing only 3117591 makes 3117590 unreachable, so the right password now gives the
        // offline state.
        System.setProperty("p2p.cameras", "3117591:123456");
        assertEquals(host.activity.getString(R.string.monitor_offline), shownState("Yoosee.showMonitor [\"3117590\",\"123456\"]"));
        // After a failed connect the monitor reports not connected, even though the camera is
        // still missing from the list, so the connection check wins over offline.
        answer("Yoosee.p2pConnectWithId [\"\",\"123\",\"456\"]");
        assertEquals(host.activity.getString(R.string.monitor_not_connected), shownState("Yoosee.showMonitor [\"3117590\",\"123456\"]"));
    }
}
