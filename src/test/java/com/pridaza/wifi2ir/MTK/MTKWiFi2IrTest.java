/*
 * Exercises the MTK managers and parser against a local WifiIrModule and raw loopback UDP. The TCP
 * manager reports its query result through registerConnectionCallback as state codes: 7 while the
 * module answers, then 8 after it is closed. The UDP manager's stopQueryDeviceConnection must keep
 * later discover replies from reaching onDeviceFound. parseDiscoverResponse and
 * parsePassThroughResponse are checked on raw bytes with no network at all. Callbacks arrive
 * through the main looper, so await idles it while it polls.
 */
package com.pridaza.wifi2ir.MTK;

import android.os.Looper;

import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.ModuleInfo;
import com.pridaza.wifi2ir.NetworkDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.WifiIrModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MTKWiFi2IrTest {

    @Test
    public void tcpQueryFindsTheModule() throws Exception {
        try (WifiIrModule module = new WifiIrModule()) {
            final List<Integer> states = new CopyOnWriteArrayList<Integer>();
            MTKWiFi2IrTCPManager manager = new MTKWiFi2IrTCPManager(RuntimeEnvironment.getApplication());
            manager.setRemoteDeviceAddress("127.0.0.1");
            manager.registerConnectionCallback(new ISmartLinkCallback() {
                public void onStateChanged(int state) {
                    states.add(state);
                }

                public void onDeviceFound(ModuleInfo device) {
                }
            });
            manager.queryDeviceConnection();
            await(states, 1);
            // The list holds only one state, so a single query produces exactly one callback.
            assertEquals("[7]", states.toString());
            // once the module is gone, a query reports 8 and the manager no longer counts it connected
            module.close();
            manager.queryDeviceConnection();
            await(states, 2);
            assertEquals("[7, 8]", states.toString());
            assertFalse(manager.isDeviceConnected());
        }
    }

    private static void await(List<?> list, int size) throws InterruptedException {
        // Up to 100 rounds of 30 ms, about 3 s; it returns quietly on timeout, so the assertion
        // that follows decides pass or fail.
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A stopped query no longer hears discover replies on UDP 7683. */
    @Test
    public void aStoppedQueryStopsListening() throws Exception {
        final List<ModuleInfo> found = new CopyOnWriteArrayList<ModuleInfo>();
        MTKWiFi2IrManager manager = new MTKWiFi2IrManager(RuntimeEnvironment.getApplication());
        manager.setRemoteDeviceAddress("127.0.0.1");
        manager.registerConnectionCallback(new ISmartLinkCallback() {
            public void onStateChanged(int state) {
            }

            public void onDeviceFound(ModuleInfo device) {
                found.add(device);
            }
        });
        manager.queryDeviceConnection();
        Thread.sleep(100);
        // stop is called while the query is still listening, 100 ms after it started.
        manager.stopQueryDeviceConnection();
        // a receive blocked at the close may still take one datagram until its thread wakes
        Thread.sleep(300);
        byte[] reply = "BMS:V:\177\000\000\001:\002\000\000\000\253\315:1.0".getBytes(StandardCharsets.ISO_8859_1);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The reply goes to UDP port 7683 on loopback and has the same layout as the parsed
            // reply in the next test.
            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), 7683));
        }
        await(found, 1);
        // await used its full wait here, so an empty list means no reply was delivered in about 3
        // s.
        assertEquals(0, found.size());
    }

    @Test
    public void discoverReplyGivesIpMacVersionAndExtraInfo() {
        byte[] reply = "BMS:V:\300\250\001\002:\002\000\000\000\253\315:1.0:kitchen".getBytes(StandardCharsets.ISO_8859_1);
        NetworkDevice device = MTKWiFi2IrParser.parseDiscoverResponse(reply, reply.length);
        assertEquals("192.168.1.2", device.getIpAddressString());
        assertEquals("02000000ABCD", device.getMacAddressString());
        // The name ends with the last two MAC bytes in hex, ABCD.
        assertEquals("Meto ABCD", device.getNameString());
        // The optional fifth field becomes the extra info, and the version is the fourth field.
        assertEquals("kitchen", device.getExtraInfo());
        assertEquals("1.0", device.getVersionString());
        // The two bytes after BMS:R: are read high byte first, so 01 and 80 give 0x0180.
        assertEquals(Integer.valueOf(0x0180), MTKWiFi2IrParser.parsePassThroughResponse("BMS:R:\001\200".getBytes(StandardCharsets.ISO_8859_1), 8));
        // Cut to 16 bytes, the reply lacks its later fields and parsing gives null.
        assertNull(MTKWiFi2IrParser.parseDiscoverResponse(reply, 16));
        reply[4] = 'D';
        // Index 4 is the type letter after "BMS:", and a reply whose type is not V is rejected.
        assertNull(MTKWiFi2IrParser.parseDiscoverResponse(reply, reply.length));
    }
}
