package com.tutk.IOTC;

/**
 * Stand-in for the TUTK AV library: AV channels over a session to a camera simulated by
 * {@link SimCamera}. Frame receives don't wait (AV_ER_DATA_NOREADY when nothing is there);
 * I/O control receives wait up to their timeout (AV_ER_TIMEOUT); calls on a stopped channel or a
 * closed session answer AV_ER_INVALID_SID.
 */
public class AVAPIs {
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        return 0;
    }

    /** The AV index of a new client channel; AV_ER_WRONG_VIEWACCorPWD when the login is wrong. */
    public static int avClientStart2(int sid, String user, String password, int timeoutSec, int[] serviceType,
                                     int channel, int[] resend) {
        return SimCamera.openLink(sid, channel, user, password, false);
    }

    public static void avClientStop(int avIndex) {
        SimCamera.closeLink(avIndex);
    }

    /** Serves a channel the camera listens on (the app's voice); the camera is there at once. */
    public static int avServStart3(int sid, String user, String password, int timeoutSec, int serviceType,
                                   int channel, int[] resend) {
        return SimCamera.openLink(sid, channel, user, password, true);
    }

    public static void avServStop(int avIndex) {
        SimCamera.closeLink(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int length) {
        byte[] body = new byte[length];
        System.arraycopy(data, 0, body, 0, length);
        return SimCamera.ioctrl(avIndex, ioType, body) ? 0 : AV_ER_INVALID_SID;
    }

    /** The message's length, its type in ioType[0]. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        SimCamera.Link link = SimCamera.link(avIndex);
        SimCamera.Packet message = link == null ? null : link.nextMessage(timeoutMs);
        if (message == null)
            return link == null || !link.open ? AV_ER_INVALID_SID : AV_ER_TIMEOUT;
        ioType[0] = message.type;
        return copy(message.data, buf, maxSize);
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameNo) {
        int size = receive(avIndex, false, buf, bufSize, frameInfo, frameInfoSize, frameNo);
        if (size >= 0) {
            outBufSize[0] = size;
            outFrameSize[0] = size;
            outFrameInfoSize[0] = Math.min(16, frameInfoSize);
        }
        return size;
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
                                      int[] frameNo) {
        return receive(avIndex, true, buf, bufSize, frameInfo, frameInfoSize, frameNo);
    }

    private static int receive(int avIndex, boolean audio, byte[] buf, int bufSize, byte[] frameInfo,
                               int frameInfoSize, int[] frameNo) {
        SimCamera.Link link = SimCamera.link(avIndex);
        if (link == null)
            return AV_ER_INVALID_SID;
        SimCamera.Packet frame = link.nextFrame(audio);
        if (frame == null)
            return AV_ER_DATA_NOREADY;
        copy(frame.info, frameInfo, frameInfoSize);
        frameNo[0] = frame.type;
        return copy(frame.data, buf, bufSize);
    }

    private static int copy(byte[] from, byte[] to, int max) {
        int n = Math.min(from.length, max);
        System.arraycopy(from, 0, to, 0, n);
        return n;
    }

    /** Sends the app's voice to the camera on a served channel. */
    public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int frameInfoSize) {
        return SimCamera.talk(avIndex, length) ? 0 : AV_ER_INVALID_SID;
    }

    /** Drops the frames received and not yet read. */
    public static void avClientCleanLocalBuf(int avIndex) {
        SimCamera.Link link = SimCamera.link(avIndex);
        if (link != null)
            link.dropFrames();
    }

    public static void avClientCleanBuf(int avIndex) {
        avClientCleanLocalBuf(avIndex);
    }
}
