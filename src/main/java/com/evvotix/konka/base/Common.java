/*
 * Static Android helpers: one reports whether the Wi-Fi network is connected, and the others show
 * short toasts from a string or a string resource. The toast is shown on the main thread,
 * whichever thread calls.
 */
package com.evvotix.konka.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Common {

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and missing Wi-Fi network info both read as not
        // connected, so the caller gets false rather than a null failure.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static void toast(Context context, int resId) {
        // The resource is resolved on the calling thread, and only the text is posted.
        toast(context, context.getString(resId));
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
