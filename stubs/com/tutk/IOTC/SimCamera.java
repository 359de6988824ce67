/*
 * Keeps every camera, session and link in static maps guarded by the class lock. IOTCAPIs opens a
 * Session and binds it to a camera found by UID, AVAPIs opens Links on the session's channels, and
 * each I/O control the app sends on an open link goes through ioctrl to take, which answers by
 * queueing messages on that same Link. Live and replay streams each run on a thread of their own.
 * Every 100 ms such a thread takes the class lock, returns once the stream is stopped or its link
 * closed, and otherwise queues one video frame and, when sound is on, one audio frame. A replay is
 * prepared by command 16 on a newly taken channel but only starts sending once a client link opens
 * on that channel. Frame queues hold at most 100 packets each and skip new frames while full, so a
 * reader that falls behind loses frames instead of stalling the stream thread.
 */
package com.tutk.IOTC;

import com.vs98.manager.CppStruct;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the cameras behind the TUTK IOTC/AV library (IOTCAPIs and AVAPIs are the
 * library's calls). The cameras are named by the system property "tutk.cameras": entries
 * "UID:ip:user:password" separated by commas, read anew on each search and connect, e.g.
 * -Dtutk.cameras=CAM1:127.0.0.1:admin:123456. Each camera has one channel (0) with PTZ, sound and
 * talk. It answers the I/O control messages as the app reads them, streams made-up H.264 frames
 * (640x480, ten a second, an I-frame each second, the picture size in each I-frame's sequence
 * parameter set) with G.711 silence, and has six recordings of two minutes every day, from 02:00
 * every four hours. A config request carrying a body sets that setting, one without asks for it;
 * either is answered with the next message type and the setting's value.
 */
public class SimCamera {
    public static final String SETTING = "tutk.cameras";
    static final int WIDTH = 640, HEIGHT = 480, FRAME_MS = 100, GOP = 10, QUEUE = 100;
    static final int RECORD_MS = 120000, EVENTS_PER_REPLY = 2;
    static final int[] RECORD_HOURS = {2, 6, 10, 14, 18, 22};
    /** Replay frames tell their time (reserve2) on the screen's clock, 8 hours ahead of local time. */
    static final int ZONE_SECONDS = 28800;
    static final byte[] SPS = sps(WIDTH, HEIGHT);

    private static final Map<String, SimCamera> cameras = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<Integer, Link> links = new HashMap<>();
    private static int nextSid, nextLink;

    final String uid;
    volatile String ip, user, password;
    /** The last PTZ control code the camera took; -1 before any. */
    public volatile int lastPtzControl = -1;
    /** Bytes of the app's voice the camera got. */
    public volatile long talkBytes;
    private final Map<Integer, byte[]> settings = new HashMap<>();

    private SimCamera(String uid) {
        this.uid = uid;
    }

    /** A message or a frame: its type or frame number, header and body. */
    static final class Packet {
        final int type;
        final byte[] info, data;

        Packet(int type, byte[] info, byte[] data) {
            this.type = type;
            this.info = info;
            this.data = data;
        }
    }

    static final class Session {
        final int sid;
        SimCamera camera;
        final Set<Integer> channels = new HashSet<>();
        final Map<Link, Stream> live = new HashMap<>();
        Stream replay;
        int replayChannel = -1;

        Session(int sid) {
            this.sid = sid;
        }
    }

    /** One AV channel: what the camera sends waits here until the app reads it. */
    static final class Link {
        final int index, channel;
        final Session session;
        final boolean served;
        volatile boolean open = true;
        private final ArrayDeque<Packet> messages = new ArrayDeque<>(), video = new ArrayDeque<>(), audio = new ArrayDeque<>();

        Link(int index, Session session, int channel, boolean served) {
            this.index = index;
            this.session = session;
            this.channel = channel;
            this.served = served;
        }

        synchronized void send(int type, byte[] body) {
            messages.add(new Packet(type, null, body));
            notifyAll();
        }

        synchronized void frame(boolean isAudio, int frameNo, byte[] info, byte[] data) {
            ArrayDeque<Packet> queue = isAudio ? audio : video;
            if (queue.size() < QUEUE)
                queue.add(new Packet(frameNo, info, data));
        }

        /** The next message, waiting up to timeoutMs; null when none came or the channel closed. */
        synchronized Packet nextMessage(int timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (open && messages.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return open ? messages.poll() : null;
        }

        synchronized Packet nextFrame(boolean isAudio) {
            return (isAudio ? audio : video).poll();
        }

        synchronized void dropFrames() {
            video.clear();
            audio.clear();
        }

        synchronized void close() {
            open = false;
            notifyAll();
        }
    }

    /** The cameras the setting names now. */
    static synchronized List<SimCamera> configured() {
        List<SimCamera> list = new ArrayList<>();
        for (String entry : System.getProperty(SETTING, "").split(",")) {
            String[] f = entry.trim().split(":", 4);
            if (f.length < 4)
                continue;
            SimCamera camera = cameras.get(f[0]);
            if (camera == null)
                cameras.put(f[0], camera = new SimCamera(f[0]));
            camera.ip = f[1];
            camera.user = f[2];
            camera.password = f[3];
            list.add(camera);
        }
        return list;
    }

    /** The camera of this UID if the setting names it now, else null. */
    public static synchronized SimCamera find(String uid) {
        for (SimCamera camera : configured())
            if (camera.uid.equals(uid))
                return camera;
        return null;
    }

    static synchronized int newSession() {
        sessions.put(nextSid, new Session(nextSid));
        return nextSid++;
    }

    static synchronized int connect(String uid, int sid) {
        Session session = sessions.get(sid);
        if (session == null)
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        session.camera = find(uid);
        // A failed connect keeps the session ID taken until IOTC_Session_Close.
        return session.camera == null ? IOTCAPIs.IOTC_ER_DEVICE_OFFLINE : sid;
    }

    /** How many session IDs are taken and not closed. */
    public static synchronized int openSessions() {
        return sessions.size();
    }

    static synchronized SimCamera cameraOf(int sid) {
        Session session = sessions.get(sid);
        return session == null ? null : session.camera;
    }

    static synchronized void closeSession(int sid) {
        Session session = sessions.remove(sid);
        for (Link link : new ArrayList<>(links.values()))
            if (link.session == session)
                closeLink(link.index);
    }

    static synchronized int takeChannel(int sid) {
        Session session = sessions.get(sid);
        if (session == null)
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        int channel = 1;
        while (session.channels.contains(channel))
            channel++;
        session.channels.add(channel);
        return channel;
    }

    static synchronized int openLink(int sid, int channel, String user, String password, boolean served) {
        Session session = sessions.get(sid);
        if (session == null || session.camera == null)
            return AVAPIs.AV_ER_INVALID_SID;
        SimCamera camera = session.camera;
        if (!served && !(camera.user.equals(user) && camera.password.equals(password)))
            return AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
        Link link = new Link(nextLink++, session, channel, served);
        links.put(link.index, link);
        session.channels.add(channel);
        if (session.replay != null && channel == session.replayChannel) {
            session.replay.link = link;
            new Thread(session.replay, "SimCamera replay " + camera.uid).start();
        }
        return link.index;
    }

    static synchronized Link link(int index) {
        Link link = links.get(index);
        return link != null && link.open ? link : null;
    }

    static synchronized void closeLink(int index) {
        Link link = links.remove(index);
        if (link == null)
            return;
        link.close();
        link.session.channels.remove(link.channel);
        Stream stream = link.session.live.remove(link);
        if (stream != null)
            stream.stopped = true;
    }

    static synchronized boolean talk(int index, int length) {
        Link link = link(index);
        if (link == null || !link.served)
            return false;
        link.session.camera.talkBytes += length;
        return true;
    }

    /** A message from the app; false when the channel isn't open. */
    static synchronized boolean ioctrl(int index, int type, byte[] body) {
        Link link = link(index);
        if (link == null)
            return false;
        link.session.camera.take(link, type, body);
        return true;
    }

    private void take(Link link, int type, byte[] body) {
        Session session = link.session;
        switch (type) {
            case 2176: { // capacity
                CppStruct.SMsgAVIoctrlGetCapacityResp capacity = new CppStruct.SMsgAVIoctrlGetCapacityResp();
                capacity.suportChannelNum = 1;
                capacity.suportAudioIn = 1;
                capacity.suportAudioOut = 1;
                capacity.suportPTZ = 1;
                link.send(2177, CppStruct.toBuffer(capacity));
                break;
            }
            case 2192: // heartbeat
                link.send(2193, body);
                break;
            case 511: { // live stream start
                CppStruct.SMsgAVIoctrlAVStream request = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlAVStream.class);
                if (request != null && request.channel == 0) {
                    stopLive(link);
                    Stream stream = new Stream(this, request.channel, request.sendAudio == 1, 0, 0);
                    stream.link = link;
                    session.live.put(link, stream);
                    new Thread(stream, "SimCamera live " + uid).start();
                    System.out.println("camera " + uid + ": live channel " + request.channel + " started");
                }
                break;
            }
            case 767: // live stream stop
                stopLive(link);
                break;
            case 4097: { // PTZ
                CppStruct.SMsgAVIoctrlPtzCmd ptz = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlPtzCmd.class);
                if (ptz != null) {
                    lastPtzControl = ptz.control;
                    System.out.println("camera " + uid + ": PTZ control " + ptz.control + " speed " + ptz.speed);
                }
                break;
            }
            case 792: { // record list
                CppStruct.SMsgAVIoctrlListEventReq request = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlListEventReq.class);
                if (request != null)
                    listRecordings(link, request);
                break;
            }
            case 794: { // replay control
                CppStruct.SMsgAVIoctrlPlayRecord request = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlPlayRecord.class);
                if (request != null)
                    replay(link, request);
                break;
            }
            case 800: // stream quality
            case 848: // talk start: the app serves the channel named in the body
            case 849: // talk stop
                break;
            default: // config
                if (body.length > 0)
                    settings.put(type, body);
                byte[] value = settings.get(type);
                link.send(type + 1, value != null ? value : new byte[0]);
                break;
        }
    }

    private void stopLive(Link link) {
        Stream stream = link.session.live.remove(link);
        if (stream != null) {
            stream.stopped = true;
            System.out.println("camera " + uid + ": live channel " + stream.channel + " stopped");
        }
    }

    private void listRecordings(Link link, CppStruct.SMsgAVIoctrlListEventReq request) {
        List<long[]> found = new ArrayList<>();
        for (long[] recording : recordings(request.stStartTime))
            if (recording[0] >= millis(request.stStartTime) && recording[0] <= millis(request.stEndTime))
                found.add(recording);
        int replies = Math.max(1, (found.size() + EVENTS_PER_REPLY - 1) / EVENTS_PER_REPLY);
        for (int i = 0; i < replies; i++) {
            List<long[]> part = found.subList(i * EVENTS_PER_REPLY, Math.min(found.size(), (i + 1) * EVENTS_PER_REPLY));
            CppStruct.SMsgAVIoctrlListEventResp header = new CppStruct.SMsgAVIoctrlListEventResp();
            header.channel = request.channel;
            header.total = found.size();
            header.index = (byte) i;
            header.endflag = (byte) (i == replies - 1 ? 1 : 0);
            header.count = (byte) part.size();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.writeBytes(CppStruct.toBuffer(header));
            for (long[] recording : part) {
                CppStruct.SAvEvent event = new CppStruct.SAvEvent();
                event.stBeginTime = timeDay(recording[0]);
                event.stEndTime = timeDay(recording[1]);
                reply.writeBytes(CppStruct.toBuffer(event));
            }
            link.send(793, reply.toByteArray());
        }
    }

    private void replay(Link link, CppStruct.SMsgAVIoctrlPlayRecord request) {
        Session session = link.session;
        Stream replay = session.replay;
        switch (request.command) {
            case 16: { // start: the recording holding the time, on a channel of its own
                long at = millis(request.stTimeDay);
                long[] found = null;
                for (long[] recording : recordings(request.stTimeDay))
                    if (at >= recording[0] && at < recording[1])
                        found = recording;
                stopReplay(session);
                CppStruct.SMsgAVIoctrlPlayRecordResp resp = new CppStruct.SMsgAVIoctrlPlayRecordResp();
                resp.command = 16;
                resp.result = -1;
                if (found != null && request.channel == 0) {
                    session.replay = new Stream(this, 0, true, found[0], found[1]);
                    session.replay.position = at;
                    resp.result = session.replayChannel = takeChannel(session.sid);
                    System.out.println("camera " + uid + ": replay of " + show(found[0]) + " on channel " + resp.result);
                }
                link.send(795, CppStruct.toBuffer(resp));
                break;
            }
            case 0: // pause (Param 1) or go on (Param 0)
                if (replay != null) {
                    replay.paused = request.Param == 1;
                    System.out.println("camera " + uid + ": replay " + (replay.paused ? "paused" : "goes on"));
                }
                break;
            case 6: // seek
                if (replay != null) {
                    replay.position = Math.max(replay.begin, Math.min(replay.end, millis(request.stTimeDay)));
                    replay.frameNo = 0;
                    replay.paused = false;
                    System.out.println("camera " + uid + ": replay seeks to " + show(replay.position));
                }
                break;
            case 1: // stop
                stopReplay(session);
                break;
            default:
                break;
        }
    }

    private void stopReplay(Session session) {
        if (session.replay != null) {
            session.replay.stopped = true;
            session.replay = null;
            session.channels.remove(session.replayChannel);
            session.replayChannel = -1;
            System.out.println("camera " + uid + ": replay stopped");
        }
    }

    /** Live frames of a channel, or a recording's frames from begin to end. */
    static final class Stream implements Runnable {
        final SimCamera camera;
        final int channel;
        final boolean sound;
        final long begin, end;
        Link link;
        long position;
        int frameNo;
        volatile boolean paused, stopped;

        Stream(SimCamera camera, int channel, boolean sound, long begin, long end) {
            this.camera = camera;
            this.channel = channel;
            this.sound = sound;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (SimCamera.class) {
                    if (stopped || !link.open)
                        return;
                    if (!paused && !next())
                        return;
                }
            }
        }

        /** Sends the next frame; false at a recording's end, after telling the app (command 7). */
        private boolean next() {
            boolean replay = end > 0;
            if (replay && position >= end) {
                CppStruct.SMsgAVIoctrlPlayRecordResp resp = new CppStruct.SMsgAVIoctrlPlayRecordResp();
                resp.command = 7;
                link.send(795, CppStruct.toBuffer(resp));
                System.out.println("camera " + camera.uid + ": replay ended");
                return false;
            }
            CppStruct.FrameInfo info = new CppStruct.FrameInfo();
            info.codec_id = 78;
            info.flags = (byte) (frameNo % GOP == 0 ? 1 : 0);
            info.cam_index = (byte) channel;
            if (replay) {
                info.reserve2 = (int) (position / 1000 + ZONE_SECONDS);
                info.timestamp = (int) (position - begin);
                position += FRAME_MS;
            } else {
                info.timestamp = (int) System.currentTimeMillis();
            }
            link.frame(false, frameNo, CppStruct.toBuffer(info), h264(info.flags == 1, frameNo));
            if (sound) {
                CppStruct.FrameInfo audio = new CppStruct.FrameInfo();
                audio.codec_id = 138; // G.711 A-law, 8000 Hz, mono, 16 bit
                audio.flags = 2;
                audio.cam_index = (byte) channel;
                audio.timestamp = info.timestamp;
                byte[] silence = new byte[8 * FRAME_MS];
                Arrays.fill(silence, (byte) 0xD5);
                link.frame(true, frameNo, CppStruct.toBuffer(audio), silence);
            }
            frameNo++;
            return true;
        }
    }

    /** The day's recordings as {begin, end} in local milliseconds. */
    static List<long[]> recordings(CppStruct.STimeDay day) {
        List<long[]> list = new ArrayList<>();
        for (int hour : RECORD_HOURS) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(day.year, day.month - 1, day.day, hour, 0, 0);
            list.add(new long[]{c.getTimeInMillis(), c.getTimeInMillis() + RECORD_MS});
        }
        return list;
    }

    /** A STimeDay as local milliseconds, the way the screen reads it. */
    static long millis(CppStruct.STimeDay t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return c.getTimeInMillis();
    }

    static CppStruct.STimeDay timeDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        CppStruct.STimeDay t = new CppStruct.STimeDay();
        t.year = (short) c.get(Calendar.YEAR);
        t.month = (byte) (c.get(Calendar.MONTH) + 1);
        t.day = (byte) c.get(Calendar.DAY_OF_MONTH);
        t.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        t.minute = (byte) c.get(Calendar.MINUTE);
        t.second = (byte) c.get(Calendar.SECOND);
        return t;
    }

    private static String show(long millis) {
        return String.format("%tF %<tT", millis);
    }

    /** One H.264 access unit in Annex B: an I-frame leads with the sequence parameter set. */
    static byte[] h264(boolean key, int frameNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] start = {0, 0, 0, 1};
        if (key) {
            out.writeBytes(start);
            out.writeBytes(SPS);
        }
        out.writeBytes(start);
        out.write(key ? 0x65 : 0x41);
        // The slice bodies are filler bytes rather than coded picture data, so a decoder can read
        // the picture size from the sequence parameter set but gets no real image, unlike the
        // stream of a real camera.
        byte[] slice = new byte[key ? 2000 : 400];
        Arrays.fill(slice, (byte) (0x80 | frameNo % GOP));
        out.writeBytes(slice);
        return out.toByteArray();
    }

    /** A baseline sequence parameter set NAL unit for a picture of this size (multiples of 16). */
    static byte[] sps(int width, int height) {
        StringBuilder bits = new StringBuilder();
        ue(bits, 0); // seq_parameter_set_id
        ue(bits, 0); // log2_max_frame_num_minus4
        ue(bits, 0); // pic_order_cnt_type
        ue(bits, 0); // log2_max_pic_order_cnt_lsb_minus4
        ue(bits, 1); // max_num_ref_frames
        bits.append('0'); // gaps_in_frame_num_value_allowed_flag
        ue(bits, width / 16 - 1);
        ue(bits, height / 16 - 1);
        bits.append("1100"); // frame_mbs_only, direct_8x8_inference, no cropping, no VUI
        bits.append('1'); // stop bit
        while (bits.length() % 8 != 0)
            bits.append('0');
        byte[] nal = new byte[4 + bits.length() / 8];
        nal[0] = 0x67;
        nal[1] = 66; // baseline profile
        nal[3] = 30; // level 3.0
        for (int i = 0; i < bits.length() / 8; i++)
            nal[4 + i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        return nal;
    }

    private static void ue(StringBuilder bits, int value) {
        String code = Integer.toBinaryString(value + 1);
        bits.append("0".repeat(code.length() - 1)).append(code);
    }
}
