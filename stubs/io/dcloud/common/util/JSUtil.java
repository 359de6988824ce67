package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

/**
 * Stand-in for the DCloud HTML5+ host's script helper: answers a page callback.
 */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean keepCallback) {
        webview.execCallback(callbackId, message, status, keepCallback);
    }
}
