/*
 * Runs VideoPlayerActivity as the plugin opens it: Host calls Konka.realTimeMonitoring for a
 * camera from the SimCamera setting, and the first activity it opened is the one tested. Tests act
 * on its views and check the PTZ control the camera object records, the recordings list and the
 * time the player reports. The local until pumps through Host, so activities started in the
 * meantime are opened too.
 */
package com.evvotix.konka.camera;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvotix.konka.Host;
import com.evvotix.konka.R;
import com.tutk.IOTC.SimCamera;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private Host host;
    private VideoPlayerActivity activity;
    private SimCamera camera;

    @Before
    public void setUp() throws Exception {
        System.setProperty(SimCamera.SETTING, "VP-CAM:127.0.0.1:admin:123456");
        camera = SimCamera.find("VP-CAM");
        host = new Host();
        // Host.pump, run inside await, opens the activity the call starts; setup then waits for
        // live frames.
        host.await(host.call("Konka.realTimeMonitoring [\"VP-CAM\",\"Door\",\"admin\",\"123456\"]"), 1000);
        activity = (VideoPlayerActivity) host.opened.get(0).get();
        until(() -> playerTime() > 0);
    }

    @After
    public void tearDown() {
        // The back test already finishes the activity, so only one still open is paused.
        if (activity != null && !activity.isFinishing())
            host.opened.get(0).pause();
    }

    /** Seconds the player shows; 0 while no frame reached it. */
    private long playerTime() {
        return AVPlaySDK.getInstance().PlayerGetCurrentTime(activity.playGlview.renderer.avHandle);
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Up to 300 pumps of 50 ms, about 15 s, then a last check that fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            host.pump(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void liveViewTurnsTheCameraBySwipesAndBackCloses() throws Exception {
        assertEquals("Door", activity.title.getText().toString());
        assertEquals(6, swipe(-100, 0));
        assertEquals(2, swipe(0, -100));
        assertEquals(4, swipe(100, 100));
        assertEquals(1, swipe(0, 100));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        host.pump(100);
    }

    /** The PTZ control the camera takes for a swipe over the picture. */
    private int swipe(float dx, float dy) throws InterruptedException {
        // Resetting to -1 lets the wait below see any new control, even one equal to the previous
        // swipe's.
        camera.lastPtzControl = -1;
        // A down at (200, 200) and a move 10 ms later; for example dx = -100 moves the finger
        // left, and the test expects control 6 for it.
        activity.playGlview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        activity.playGlview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
        until(() -> camera.lastPtzControl != -1);
        return camera.lastPtzControl;
    }

    private String row(int position) {
        return ((TextView) activity.remote_playback_list_view.getAdapter().getView(position, null, null)).getText().toString();
    }

    @Test
    public void recordingsOfAPickedDayPlayBackWithPauseSeekAndStop() throws Exception {
        activity.select_date.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based here, so index 0 shows as month 1 in the rows.
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Requiring a first row of the picked day keeps six rows left over from an earlier day
        // from passing.
        until(() -> activity.remote_playback_list_view.getAdapter().getCount() == 6 && row(0).startsWith("2026-1-5"));
        assertEquals("2026-1-5 2:0:0 ---> 2:2:0", row(0));
        assertEquals("2026-1-5 22:0:0 ---> 22:2:0", row(5));

        int active = activity.getColor(R.color.panel_title_active);
        activity.local_playback.performClick();
        host.pump(100);
        assertEquals(active, ((ColorDrawable) activity.local_playback.getBackground()).getColor());
        activity.remote_playback.performClick();
        assertEquals(active, ((ColorDrawable) activity.remote_playback.getBackground()).getColor());
        // Switching back to remote empties the list at once, and the fetch refills it with the six
        // rows.
        assertEquals(0, activity.remote_playback_list_view.getAdapter().getCount());
        until(() -> activity.remote_playback_list_view.getAdapter().getCount() == 6);
        host.pump(100);

        activity.remote_playback_list_view.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        until(() -> activity.seekBar.getProgress() >= 1);

        host.pump(300);
        activity.video_control.performClick();
        // The 800 ms lets the pause take hold before the time is read, and over the next 2 s it
        // must not move.
        host.pump(800);
        long paused = playerTime();
        host.pump(2000);
        assertEquals(paused, playerTime());
        activity.video_control.performClick();
        until(() -> playerTime() > paused);

        seekTo(50);
        // A target of 50 accepts 49 to 53, allowing for rounding and the seconds played before the
        // check.
        until(() -> activity.seekBar.getProgress() >= 49 && activity.seekBar.getProgress() <= 53);

        host.pump(300);
        // After stop, the wait below needs frames in the player again.
        activity.video_control_stop.performClick();
        assertEquals(View.GONE, activity.seekBar.getVisibility());
        assertEquals(View.GONE, activity.video_control_stop.getVisibility());
        until(() -> playerTime() > 0);
    }

    @Test
    public void playbackToTheEndGoesBackToLive() throws Exception {
        until(() -> activity.remote_playback_list_view.getAdapter().getCount() >= 6);
        CppStruct.SAvEvent recording = (CppStruct.SAvEvent) activity.remote_playback_list_view.getAdapter().getItem(0);
        activity.remote_playback_list_view.performItemClick(null, 0, 0);
        until(() -> activity.seekBar.getProgress() >= 1);
        seekTo(99);
        // A one-element array lets the lambda keep the highest time seen while playback runs to
        // its end.
        long[] shown = {0};
        until(() -> {
            shown[0] = Math.max(shown[0], playerTime());
            return activity.seekBar.getVisibility() == View.GONE;
        });
        // The highest time shown must reach the recording's end as getDayTime computes it, within
        // one second.
        assertTrue(shown[0] >= VideoPlayerActivity.getDayTime(recording.stEndTime, 28800) - 1);
        // Reaching the end shows the remote_play_error toast, and frames then come back.
        assertEquals(activity.getString(R.string.remote_play_error), ShadowToast.getTextOfLatestToast());
        until(() -> playerTime() > 0);
    }

    private void seekTo(int progress) {
        // Makes the listener calls a drag makes, in the same order: start tracking, new progress,
        // stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(activity.seekBar);
        activity.seekBar.setProgress(progress);
        listener.onStopTrackingTouch(activity.seekBar);
    }
}
