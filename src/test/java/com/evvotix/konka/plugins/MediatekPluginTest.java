/*
 * Calls the Mediatek plugin through Host and drives DeviceFinder directly: a HiLinkModule opened
 * on this machine is found at the loopback address Host gives the Wi-Fi network, a finder with
 * nothing to find reports two states, and smart connection is checked through what ElianNative
 * holds as sent.
 */
package com.evvotix.konka.plugins;

import com.evvotix.konka.Host;
import com.evvotix.konka.base.DeviceFinder;
import com.mediatek.elian.ElianNative;
import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.ModuleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.HiLinkModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediatekPluginTest {

    @Test
    public void findsTheHiLinkModule() throws Exception {
        // try-with-resources closes the module even when an assertion fails.
        try (HiLinkModule module = new HiLinkModule("HLK-test")) {
            Host host = new Host();
            JSONObject data = new JSONObject(host.await(host.call("Mediatek.wifi2IrIsConnect"), 5000).message).getJSONObject("data");
            assertEquals("127.0.0.1", data.getString("moduleIP"));
            assertEquals("HLK-test", data.getString("extraInfo"));
        }
    }

    @Test
    public void nothingFoundBeforeTheTimeoutIsState4() throws Exception {
        Host host = new Host();
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        new DeviceFinder(host.activity, 1, new ISmartLinkCallback() {
            public void onStateChanged(int state) {
                states.add(state);
            }

            public void onDeviceFound(ModuleInfo device) {
            }
        }).start();
        // Up to 100 pumps of 50 ms, about 5 s, or until two states have come in.
        for (int i = 0; i < 100 && states.size() < 2; i++)
            host.pump(50);
        assertEquals("[6, 4]", states.toString());
    }

    @Test
    public void smartConnectionStartsAndStops() throws Exception {
        Host host = new Host();
        host.await(host.call("Mediatek.startWifiToIRConnectToAP [\"home\",\"pass\",\"WPA2PSK\"]"), 1000);
        // The auth mode name WPA2PSK arrives as "7" in the fourth slot, and the third slot is
        // empty.
        assertArrayEquals(new String[]{"home", "pass", "", "7"}, ElianNative.sending);
        host.await(host.call("Mediatek.stopWifiToIRConnect"), 1000);
        assertNull(ElianNative.sending);
    }
}
