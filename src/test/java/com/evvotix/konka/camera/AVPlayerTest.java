/*
 * Drives AVPlayer against one camera from the SimCamera setting, reached through NetDevManager.
 * Each test starts with the device logged in and the player attached to channel 0, and ends with
 * it detached. Snapshots and recordings are checked on disk, and talk is checked by the byte count
 * the camera object keeps. The static until and pump helpers are also used by other tests.
 */
package com.evvotix.konka.camera;

import android.content.Context;
import android.os.Looper;

import com.tutk.IOTC.SimCamera;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AVPlayerTest {
    private AVPlayer player;
    private SimCamera camera;
    private File dir;

    /**
     * Polls up to 200 times with 50 ms pumps, about 10 s, then checks once more so that a
     * condition that never held fails the test.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            pump(50);
        assertTrue(done.getAsBoolean());
    }

    public static void pump(long millis) throws InterruptedException {
        // Background threads run on real time while main-looper posts run on the looper's clock,
        // so both are moved on by the same amount.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(SimCamera.SETTING, "AV-CAM:127.0.0.1:admin:123456");
        camera = SimCamera.find("AV-CAM");
        DevItem item = new DevItem();
        item.setDevID("AV-CAM");
        item.setUser("admin");
        item.setPass("123456");
        NetDevManager.DevNode node = NetDevManager.getInstance().addDev(item);
        // attachCamera below is asserted to succeed, so the login started by addDev must be
        // finished first.
        until(node::isReady);
        Context context = RuntimeEnvironment.getApplication();
        dir = context.getCacheDir();
        player = new AVPlayer(new GLView(context), context);
        assertTrue(player.attachCamera(node, 0, null));
    }

    @After
    public void tearDown() {
        player.deattachCamera();
    }

    @Test
    public void snapshotAndRecordingAreWritten() throws Exception {
        File picture = new File(dir, "snapshot.jpg");
        // takePicture is retried until it succeeds, which gives the first frames time to reach the
        // player.
        until(() -> player.takePicture(picture.getPath()));
        assertTrue(picture.length() > 0);

        File video = new File(dir, "record.h264");
        // videoRecord toggles: this call starts a recording and answers true, and the same call
        // below stops it and answers false.
        assertTrue(player.videoRecord(video.getPath()));
        pump(1500);
        assertFalse(player.videoRecord(video.getPath()));
        long recorded = video.length();
        pump(500);
        // Half a second after the stop the size must not have grown.
        assertEquals(recorded, video.length());
        // An H.264 stream written this way starts with the four-byte start code 00 00 00 01.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(Files.readAllBytes(video.toPath()), 4));

        // leaving the camera ends a recording, so the next call starts one again
        assertTrue(player.videoRecord(video.getPath()));
        assertTrue(player.attachCamera(NetDevManager.getInstance().getNode("AV-CAM"), 0, null));
        assertTrue(player.videoRecord(video.getPath()));
    }

    @Test
    public void soundAndTalk() throws Exception {
        // talk runs while the live stream does, so the test waits for a first picture
        until(() -> player.takePicture(new File(dir, "live.jpg").getPath()));
        assertTrue(player.playSound(true));
        long before = camera.talkBytes;
        assertTrue(player.toTalk(true));
        until(() -> camera.talkBytes > before);
        assertTrue(player.toTalk(false));
        // The 1.5 s pause lets talk data still in flight arrive before the count is read, and the
        // next 500 ms must add nothing.
        pump(1500);
        long stopped = camera.talkBytes;
        pump(500);
        assertEquals(stopped, camera.talkBytes);
    }
}
