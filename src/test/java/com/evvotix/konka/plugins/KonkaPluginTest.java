/*
 * Calls the Konka plugin through Host against two cameras from the SimCamera setting, KP-ON with
 * the password 123456 and KP-BAD at a second loopback address; KP-NONE is not in the setting at
 * all.
 */
package com.evvotix.konka.plugins;

import com.evvotix.konka.Host;
import com.tutk.IOTC.SimCamera;
import com.vs98.manager.NetDevManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KonkaPluginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        System.setProperty(SimCamera.SETTING, "KP-ON:127.0.0.1:admin:123456,KP-BAD:127.0.0.2:admin:secret");
        host = new Host();
    }

    private JSONObject answer(String call) throws Exception {
        // Each call may wait up to 10 s for its callback.
        return new JSONObject(host.await(host.call(call), 10000).message);
    }

    @Test
    public void searchCameraAnswersTheCamerasOnTheLan() throws Exception {
        // The search answers each camera as an [id, address] pair, in the setting's order.
        assertEquals("[[\"KP-ON\",\"127.0.0.1\"],[\"KP-BAD\",\"127.0.0.2\"]]",
                answer("Konka.searchCamera [2000]").getJSONArray("data").toString());
    }

    @Test
    public void addCameraAnswersTheStateOnceTheLoginHasRun() throws Exception {
        assertEquals(0, state("KP-ON", "123456"));
        assertEquals(2, state("KP-BAD", "wrong"));
        assertEquals(1, state("KP-NONE", "123456"));
    }

    /** Adds the camera, lets the background login run, and answers what a repeat call says. */
    private int state(String id, String password) throws Exception {
        String call = "Konka.addCamera [\"" + id + "\",\"Door\",\"admin\",\"" + password + "\"]";
        answer(call);
        NetDevManager.DevNode node = NetDevManager.getInstance().getNode(id);
        // Stops waiting as soon as the login succeeded or left an error code, or after 200 pumps
        // of 50 ms.
        for (int i = 0; i < 200 && !node.isReady() && node.getLastErrCode() == 0; i++)
            host.pump(50);
        return answer(call).getJSONObject("data").getInt("errorCode");
    }
}
