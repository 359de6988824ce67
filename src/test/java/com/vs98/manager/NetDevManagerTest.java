/*
 * Runs NetDevManager against SimCamera, whose system property lists the cameras that answer:
 * ND-CAM and ND-TWO. Each test adds a DevItem through addDev and waits with until until the node
 * is ready, then checks searches, config calls, list edits and connection events. Results come
 * back on other threads, so they are gathered in CopyOnWriteArrayLists and polled with until.
 * ND-OFF is missing from the property, so it serves as the offline camera.
 */
package com.vs98.manager;

import com.tutk.IOTC.SimCamera;
import com.vs98.tsclient.dao.DevItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.evvotix.konka.camera.AVPlayerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetDevManagerTest {
    private final NetDevManager manager = NetDevManager.getInstance();

    @Before
    public void setUp() {
        // The property is set before each test so that every device added afterwards is resolved
        // against these two entries.
        System.setProperty(SimCamera.SETTING, "ND-CAM:127.0.0.1:admin:123456,ND-TWO:127.0.0.1:admin:123456");
    }

    private static DevItem item(String id, String name) {
        DevItem item = new DevItem();
        item.setDevID(id);
        item.setDevName(name);
        item.setUser("admin");
        item.setPass("123456");
        return item;
    }

    private NetDevManager.DevNode online(String id) throws InterruptedException {
        NetDevManager.DevNode node = manager.addDev(item(id, "Door"));
        until(node::isReady);
        return node;
    }

    @Test
    public void recordListOfADayComesInSeveralRepliesAndEndsOnce() throws Exception {
        NetDevManager.DevNode node = online("ND-CAM");
        CppStruct.STimeDay day = new CppStruct.STimeDay();
        day.year = 2026;
        day.month = 3;
        day.day = 1;
        final List<Integer> parts = new CopyOnWriteArrayList<>();
        final List<CppStruct.SAvEvent> events = new CopyOnWriteArrayList<>();
        final List<Boolean> ends = new CopyOnWriteArrayList<>();
        assertTrue(manager.searchRecordFile(node, 0, day, new NetDevManager.CBRemoteFileSearch() {
            @Override
            public void onFetch(java.util.ArrayList<CppStruct.SAvEvent> list) {
                parts.add(list.size());
                events.addAll(list);
            }

            @Override
            public void onEnd() {
                ends.add(true);
            }
        }));
        until(() -> ends.size() == 1);
        // The day's six events arrive as three replies of two each, and onEnd fires once after the
        // last.
        assertEquals(Arrays.asList(2, 2, 2), parts);
        // Index 5 is the sixth and last event, so this checks that the final reply is decoded
        // field by field.
        CppStruct.SAvEvent last = events.get(5);
        assertEquals(1, last.stBeginTime.day);
        assertEquals(22, last.stBeginTime.hour);
        assertEquals(2, last.stEndTime.minute);
    }

    @Test
    public void configAnswersComeThroughTheConfigCallback() throws Exception {
        online("ND-CAM");
        final List<String> answers = new CopyOnWriteArrayList<>();
        manager.setConfigCB((devID, msgType, body) -> answers.add(devID + " " + msgType + " " + Arrays.toString(body)));
        assertTrue(manager.setConfig("ND-CAM", 2188, new byte[]{1, 2, 3}));
        until(() -> answers.size() == 1);
        assertTrue(manager.getConfig("ND-CAM", 2188, null));
        until(() -> answers.size() == 2);
        // The set and the get for type 2188 are both answered with type 2189, and the body 1, 2, 3
        // is echoed back each time.
        assertEquals(Arrays.asList("ND-CAM 2189 [1, 2, 3]", "ND-CAM 2189 [1, 2, 3]"), answers);
    }

    @Test
    public void deviceListCalls() throws Exception {
        NetDevManager.DevNode node = online("ND-CAM");
        assertTrue(manager.devExist("ND-CAM"));
        assertTrue(manager.devIsOk("ND-CAM"));
        assertSame(node, manager.getNode("ND-CAM"));
        assertTrue(manager.getAllNode(null).contains(node));

        manager.updateDev(item("ND-CAM", "Gate"));
        assertEquals("Gate", manager.getNode("ND-CAM").getDevName());

        // Passing a list keeps only the listed devices, so ND-CAM is removed and ND-TWO is added
        // and returned.
        List<NetDevManager.DevNode> kept = manager.getAllNode(Collections.singletonList(item("ND-TWO", "Hall")));
        assertEquals("ND-TWO", kept.get(0).getDevID());
        assertFalse(manager.devExist("ND-CAM"));
        until(kept.get(0)::isReady);
        manager.delDev(kept.get(0));
        assertFalse(manager.devExist("ND-TWO"));
        // With ND-CAM dropped by the list and ND-TWO deleted, the node list is empty.
        assertTrue(manager.getAllNode(null).isEmpty());
    }

    @Test
    public void anOfflineCameraLeavesNoSessionTaken() throws Exception {
        int before = SimCamera.openSessions();
        NetDevManager.DevNode node = manager.addDev(item("ND-OFF", "Hall"));
        // ND-OFF has no entry in the property, so the node ends with the offline error instead of
        // becoming ready.
        until(() -> node.getLastErrCode() == NetDevManager.ERR_QF_DEVICE_OFFLINE);
        manager.delDev(node);
        // The session count must return to its value before the add, so a failed connect leaves no
        // session open.
        assertEquals(before, SimCamera.openSessions());
    }

    @Test
    public void disconnectAllAndReconnectAll() throws Exception {
        online("ND-CAM");
        final List<String> events = new CopyOnWriteArrayList<>();
        manager.setMessageCB(new NetDevManager.CBOnMessage() {
            @Override
            public void onError(String devID, String from, int errCode) {
            }

            @Override
            public void onConnect(String devID, boolean online) {
                if (devID.equals("ND-CAM"))
                    events.add(online ? "on" : "off");
            }
        });
        manager.disconnectAll();
        until(() -> events.equals(Collections.singletonList("off")));
        // With false, only the dropped device comes back, so a single "on" follows.
        manager.reconnectAll(false);
        until(() -> events.equals(Arrays.asList("off", "on")));
        manager.reconnectAll(true);
        // With true, a connected device is dropped and then reconnected, which adds another "off"
        // and "on".
        until(() -> events.equals(Arrays.asList("off", "on", "off", "on")));
    }
}
