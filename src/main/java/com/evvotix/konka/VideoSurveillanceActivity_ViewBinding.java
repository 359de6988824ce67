/*
 * Binds VideoSurveillanceActivity's views in the ButterKnife manner: it looks up play_glview,
 * checks its type and stores it in the activity's field.
 */
package com.evvotix.konka;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotix.konka.camera.GLView;

public class VideoSurveillanceActivity_ViewBinding implements Unbinder {
    private VideoSurveillanceActivity target;

    @UiThread
    public VideoSurveillanceActivity_ViewBinding(VideoSurveillanceActivity target) {
        // With no root given, the lookup searches the activity's whole window starting at its
        // decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoSurveillanceActivity_ViewBinding(VideoSurveillanceActivity target, View source) {
        this.target = target;

        target.playGlview = Utils.findRequiredViewAsType(source, R.id.play_glview, "field 'playGlview'", GLView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoSurveillanceActivity target = this.target;
        // unbind works only once. It clears target first, so a second call finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playGlview = null;
    }
}
