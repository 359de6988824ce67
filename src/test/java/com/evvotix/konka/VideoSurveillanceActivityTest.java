/*
 * Starts VideoSurveillanceActivity against a camera registered in the SimCamera setting, and
 * passes once the player's current time, read through its render handle, goes above zero.
 */
package com.evvotix.konka;

import com.tutk.IOTC.SimCamera;
import com.vs98.PlaySDK.AVPlaySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.evvotix.konka.camera.AVPlayerTest.until;

@RunWith(RobolectricTestRunner.class)
public class VideoSurveillanceActivityTest {

    @Test
    public void playsItsFixedDevice() throws Exception {
        // The test's name says the activity plays a fixed device, so the camera is registered
        // under the id it plays.
        System.setProperty(SimCamera.SETTING, "YOUR_DEVICE_ID:127.0.0.1:admin:admin");
        ActivityController<VideoSurveillanceActivity> screen = Robolectric.buildActivity(VideoSurveillanceActivity.class).setup();
        VideoSurveillanceActivity activity = screen.get();
        until(() -> AVPlaySDK.getInstance().PlayerGetCurrentTime(activity.playGlview.renderer.avHandle) > 0);
        screen.pause();
    }
}
