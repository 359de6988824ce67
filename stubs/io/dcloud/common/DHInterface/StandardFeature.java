package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the DCloud HTML5+ host's plugin base class (the host is not in this repo).
 * The host creates one instance per feature, calls onStart once, then calls its public
 * (IWebview, JSONArray) methods by name; the lifecycle calls follow the host's activity.
 */
public abstract class StandardFeature {

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
