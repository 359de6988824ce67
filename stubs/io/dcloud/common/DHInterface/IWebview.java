package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the DCloud HTML5+ host's web view: the page a plugin call came from.
 */
public interface IWebview {

    Context getContext();

    Activity getActivity();

    /** Hands a callback's result to the page's JavaScript callback with this id. */
    void execCallback(String callbackId, String message, int status, boolean keepCallback);
}
