/*
 * Connects the video player screen's views to fields and handler methods of a VideoPlayerActivity,
 * and later disconnects them. The constructor looks up each view by id under a root view, stores
 * it on the activity, and attaches touch, click or item-click listeners that forward to activity
 * methods, keeping its own reference to each view that gets a listener. unbind reverses this: it
 * clears the activity fields, removes each listener and drops the stored views. It can run only
 * once per binding.
 */
package com.evvotix.konka.camera;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotix.konka.R;

/**
 * Keeps a private reference to every view that gets a listener, because unbind clears the
 * activity's fields before removing listeners, and the back view has no activity field at all.
 */
public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  private View playGlviewView;

  private View videoControlView;

  private View videoControlStopView;

  private View selectDateView;

  private View remotePlaybackView;

  private View localPlaybackView;

  private View remotePlaybackListViewView;

  private View backView;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup raises an error if the id is absent under source, and the description
    // string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.play_glview, "field 'playGlview' and method 'viewTouch'");
    target.playGlview = Utils.castView(view, R.id.play_glview, "field 'playGlview'", GLView.class);
    playGlviewView = view;
    // The activity's return value decides whether the GL view consumes the touch.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.viewTouch(p0, p1);
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.video_control, "field 'video_control' and method 'videoControl'");
    target.video_control = Utils.castView(view, R.id.video_control, "field 'video_control'", ImageView.class);
    videoControlView = view;
    // The debouncing listener drops clicks that arrive in quick succession, which guards
    // videoControl against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to ImageView and passed on, so videoControl receives either the
        // play control or the stop control and can tell them apart.
        target.videoControl(Utils.<ImageView>castParam(p0, "doClick", 0, "videoControl", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.video_control_stop, "field 'video_control_stop' and method 'videoControl'");
    target.video_control_stop = Utils.castView(view, R.id.video_control_stop, "field 'video_control_stop'", ImageView.class);
    videoControlStopView = view;
    // Shares videoControl with the control above; only the view passed in differs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoControl(Utils.<ImageView>castParam(p0, "doClick", 0, "videoControl", 0));
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_date, "field 'select_date' and method 'select_date'");
    target.select_date = Utils.castView(view, R.id.select_date, "field 'select_date'", TextView.class);
    selectDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.select_date();
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_playback, "field 'remote_playback' and method 'selectRemotePlayBack'");
    target.remote_playback = Utils.castView(view, R.id.remote_playback, "field 'remote_playback'", TextView.class);
    remotePlaybackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRemotePlayBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.local_playback, "field 'local_playback' and method 'selectLocalPlayBack'");
    target.local_playback = Utils.castView(view, R.id.local_playback, "field 'local_playback'", TextView.class);
    localPlaybackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLocalPlayBack();
      }
    });
    // List rows report the parent, row view, position and row id straight to
    // remotePlayBackItemClick.
    view = Utils.findRequiredView(source, R.id.remote_playback_list_view, "field 'remote_playback_list_view' and method 'remotePlayBackItemClick'");
    target.remote_playback_list_view = Utils.castView(view, R.id.remote_playback_list_view, "field 'remote_playback_list_view'", ListView.class);
    remotePlaybackListViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.remotePlayBackItemClick(p0, p1, p2, p3);
      }
    });
    // Only a listener is attached here; the activity gets no field for the back view, so unbind
    // has no field to clear for it.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because the field is cleared next, so a second unbind finds null and
    // throws instead of clearing twice.
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playGlview = null;
    target.seekBar = null;
    target.video_control = null;
    target.video_control_stop = null;
    target.title = null;
    target.select_date = null;
    target.remote_playback = null;
    target.local_playback = null;
    target.remote_playback_list_view = null;

    // Each anonymous handler holds the activity, so removing them means views that outlive the
    // activity no longer keep it reachable.
    playGlviewView.setOnTouchListener(null);
    playGlviewView = null;
    videoControlView.setOnClickListener(null);
    videoControlView = null;
    videoControlStopView.setOnClickListener(null);
    videoControlStopView = null;
    selectDateView.setOnClickListener(null);
    selectDateView = null;
    remotePlaybackView.setOnClickListener(null);
    remotePlaybackView = null;
    localPlaybackView.setOnClickListener(null);
    localPlaybackView = null;
    ((AdapterView<?>) remotePlaybackListViewView).setOnItemClickListener(null);
    remotePlaybackListViewView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
