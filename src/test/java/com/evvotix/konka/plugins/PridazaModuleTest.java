package com.evvotix.konka.plugins;

import com.evvotix.konka.Host;
import com.mediatek.elian.ElianNative;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.WifiIrModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Wi-Fi IR module through PridazaPlugin. */
@RunWith(RobolectricTestRunner.class)
public class PridazaModuleTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The address has to be set before any lookup, so setup waits up to a second for this
        // call's callback.
        host.await(host.call("Pridaza.setRemoteDeviceAddress [\"127.0.0.1\"]"), 1000);
    }

    private JSONObject answer(String call) throws Exception {
        return new JSONObject(host.await(host.call(call), 3000).message);
    }

    @Test
    public void findsTheModuleAtTheAddressSet() throws Exception {
        try (WifiIrModule module = new WifiIrModule()) {
            JSONObject data = answer("Pridaza.wifi2IrIsConnect").getJSONObject("data");
            assertEquals("127.0.0.1", data.getString("moduleIP"));
            assertEquals("024D544B7682", data.getString("mac"));
        }
    }

    @Test
    public void noModuleIsNotConnected() throws Exception {
        assertEquals("未联机", answer("Pridaza.wifi2IrIsConnect").getString("msg"));
    }

    @Test
    public void smartConnectionTakesTheAuthModeByName() throws Exception {
        answer("Pridaza.startWifiToIRConnectToAP [\"home\",\"pass\",\"WPA2PSK\"]");
        assertArrayEquals(new String[]{"home", "pass", "", "7"}, ElianNative.sending);
        answer("Pridaza.stopWifiToIRConnect");
        assertNull(ElianNative.sending);
        String[] names = {"open", "WPA", "wpapsk", "WPANone", "WPA2", "WPA1WPA2", "WPA1PSKWPA2PSK", "WEP"};
        // modes[i] is the code expected for names[i]; "open" and "WEP" both give "0".
        String[] modes = {"0", "3", "4", "5", "6", "8", "9", "0"};
        for (int i = 0; i < names.length; i++) {
            answer("Pridaza.startWifiToIRConnectToAP [\"home\",\"pass\",\"" + names[i] + "\"]");
            // The name is the assertion message, so a failure shows which name mapped wrong.
            assertEquals(names[i], modes[i], ElianNative.sending[3]);
        }
    }
}
