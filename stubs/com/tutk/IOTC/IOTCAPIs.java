package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the TUTK IOTC library (sessions and LAN search); the cameras at the far end are
 * simulated by {@link SimCamera} from its setting.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    /** What a search result answers once the search time is up or no search runs. */
    public static final int IOTC_ER_TIMEOUT = -13;

    private static long searchEnd;

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static int IOTC_DeInitialize() {
        return 0;
    }

    public static int IOTC_Get_SessionID() {
        return SimCamera.newSession();
    }

    /** The session ID when the camera is there; IOTC_ER_DEVICE_OFFLINE for a UID the setting doesn't name. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        return SimCamera.connect(uid, sid);
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        SimCamera camera = SimCamera.cameraOf(sid);
        if (camera == null)
            return IOTC_ER_INVALID_SID;
        byte[] ip = camera.ip.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ip, 0, info.RemoteIP, 0, Math.min(ip.length, info.RemoteIP.length));
        info.Mode = 2;
        return 0;
    }

    public static int IOTC_Session_Close(int sid) {
        SimCamera.closeSession(sid);
        return 0;
    }

    /** A channel of the session that nothing uses yet; it counts as used from now on. */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        return SimCamera.takeChannel(sid);
    }

    public static synchronized int IOTC_Search_Device_Start(int waitMs, int sendIntervalMs) {
        searchEnd = System.currentTimeMillis() + waitMs;
        return 0;
    }

    /** The cameras on the LAN while the search runs; num[0] turns negative when it has ended. */
    public static synchronized st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] num, int flag) {
        if (System.currentTimeMillis() >= searchEnd) {
            num[0] = IOTC_ER_TIMEOUT;
            return null;
        }
        List<SimCamera> found = SimCamera.configured();
        st_SearchDeviceInfo[] result = new st_SearchDeviceInfo[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new st_SearchDeviceInfo();
            result[i].UID = found.get(i).uid.getBytes(StandardCharsets.UTF_8);
            result[i].IP = found.get(i).ip.getBytes(StandardCharsets.UTF_8);
        }
        num[0] = result.length;
        return result;
    }

    public static synchronized int IOTC_Search_Device_Stop() {
        searchEnd = 0;
        return 0;
    }
}
