/*
 * Calls the Owner plugin through Host, each answer waiting up to a second. It checks app and
 * device details, push alias and tag binding, the client id and the Wi-Fi SSID, and that the
 * application class the manifest names is ApplicationEntry.
 */
package com.evvotix.konka.plugins;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.evvotix.konka.ApplicationEntry;
import com.evvotix.konka.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnerPluginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private JSONObject answer(String call) throws Exception {
        return new JSONObject(host.await(host.call(call), 1000).message);
    }

    @Test
    public void appStartsFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationEntry);
    }

    @Test
    public void versionAndDevice() throws Exception {
        assertEquals("2.1.0", answer("Owner.versionName").getString("data"));
        // The version code comes back as a string in data.
        assertEquals("210", answer("Owner.versionCode").getString("data"));
        assertEquals("com.evvotix.konka", answer("Owner.bundle").getString("data"));
        // Spaces in the model name come back as '+'.
        assertEquals(Build.MODEL.replace(' ', '+'), answer("Owner.deviceName").getString("data"));
        assertEquals(Build.VERSION.RELEASE, answer("Owner.deviceVersion").getString("data"));
    }

    @Test
    public void pushAliasTagsAndClientId() throws Exception {
        assertEquals(0, answer("Owner.bindAlias [\"user1\"]").getInt("errorCode"));
        assertEquals(0, answer("Owner.unbindAlias [\"user1\"]").getInt("errorCode"));
        // Unbinding an alias that is no longer bound fails with 20001.
        assertEquals(20001, answer("Owner.unbindAlias [\"user1\"]").getInt("errorCode"));
        assertEquals(0, answer("Owner.bindTags [\"a,b\"]").getInt("errorCode"));
        // An empty entry between two commas makes the whole tag list fail with 20001.
        assertEquals(20001, answer("Owner.bindTags [\"a,,b\"]").getInt("errorCode"));
        // Only the length of the client id is fixed: 32 characters.
        assertEquals(32, answer("Owner.getClientId").getString("data").length());
        assertEquals(0, answer("Owner.setBadge").getInt("errorCode"));
    }

    @Test
    public void ssidWithoutQuotesAndEmptyWhenWifiIsOff() throws Exception {
        Context context = host.activity;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // WifiInfo reports the SSID wrapped in double quotes, and the plugin answers it without
        // them.
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(wifi).setConnectionInfo(info);
        // The Wi-Fi network is marked connected as well, since the answer also depends on that
        // state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Home", answer("Owner.getSSID").getString("data"));

        // The same SSID is still set, but with Wi-Fi disconnected the answer is empty.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("", answer("Owner.getSSID").getString("data"));
    }
}
