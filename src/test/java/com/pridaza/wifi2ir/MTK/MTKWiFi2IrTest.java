package com.pridaza.wifi2ir.MTK;

import android.os.Looper;

import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.ModuleInfo;
import com.pridaza.wifi2ir.NetworkDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.WifiIrModule;

import static org.junit.Assert.assertEquals;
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
            for (int i = 0; i < 100 && states.isEmpty(); i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("[7]", states.toString());
        }
    }

    @Test
    public void discoverReplyGivesIpMacVersionAndExtraInfo() {
        byte[] reply = "BMS:V:\300\250\001\002:\002\000\000\000\253\315:1.0:kitchen".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        NetworkDevice device = MTKWiFi2IrParser.parseDiscoverResponse(reply, reply.length);
        assertEquals("192.168.1.2", device.getIpAddressString());
        assertEquals("02000000ABCD", device.getMacAddressString());
        assertEquals("Meto ABCD", device.getNameString());
        assertEquals("kitchen", device.getExtraInfo());
        assertNull(MTKWiFi2IrParser.parseDiscoverResponse(reply, 16));
        reply[4] = 'D';
        assertNull(MTKWiFi2IrParser.parseDiscoverResponse(reply, reply.length));
    }
}
