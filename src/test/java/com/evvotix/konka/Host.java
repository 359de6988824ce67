package com.evvotix.konka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the HTML5+ host's part under Robolectric: reads the plugin registry from the app's assets,
 * creates each feature once, calls "Feature.method [json args]" with a fresh callback id, collects
 * the callbacks, runs the main looper while waiting, and opens every activity a plugin starts.
 */
public class Host implements IWebview {

    /** One callback as the page gets it. */
    public static class Reply {
        public final String id, message;
        public final int status;

        Reply(String id, String message, int status) {
            this.id = id;
            this.message = message;
            this.status = status;
        }
    }

    public final Activity activity;
    public final List<Reply> replies = new ArrayList<>();
    public final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final Map<String, String> registry = new HashMap<>();
    private final Map<String, StandardFeature> features = new HashMap<>();
    private int nextId = 1;

    public Host() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The phone's Wi-Fi network: this machine is its address and its gateway (DHCP), so what
        // the app sends on the LAN stays on loopback.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcp.gateway = 0x0100007F;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        try (InputStream in = activity.getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName()))
                    registry.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
            }
        }
    }

    public StandardFeature feature(String name) throws Exception {
        StandardFeature feature = features.get(name);
        if (feature == null) {
            String cls = registry.get(name);
            if (cls == null)
                throw new IllegalArgumentException("no feature " + name);
            feature = (StandardFeature) Class.forName(cls).getDeclaredConstructor().newInstance();
            feature.onStart(activity, null, new String[0]);
            features.put(name, feature);
        }
        return feature;
    }

    /** Calls "Feature.method [json args]" and returns its callback id. */
    public String call(String line) throws Exception {
        line = line.trim();
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        JSONArray given = space < 0 ? new JSONArray() : new JSONArray(line.substring(space + 1).trim());
        String id = "cb" + (nextId++);
        JSONArray args = new JSONArray().put(id);
        for (int i = 0; i < given.length(); i++)
            args.put(given.get(i));
        int dot = name.indexOf('.');
        StandardFeature feature = feature(name.substring(0, dot));
        Method method = feature.getClass().getMethod(name.substring(dot + 1), IWebview.class, JSONArray.class);
        System.out.println("call " + id + ": " + line);
        method.invoke(feature, this, args);
        return id;
    }

    /** Runs the main looper until a callback with this id came, or the time is up; null if none. */
    public Reply await(String id, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump(20);
            synchronized (replies) {
                for (Reply r : replies)
                    if (r.id.equals(id))
                        return r;
            }
            if (System.currentTimeMillis() > end)
                return null;
        }
    }

    /** Lets real and looper time pass together, and opens the activities started meanwhile. */
    public void pump(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("opened " + cls.getName());
                opened.add(Robolectric.buildActivity(cls, started).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void execCallback(String callbackId, String message, int status, boolean keepCallback) {
        System.out.println("callback " + callbackId + " status " + status + ": " + message);
        synchronized (replies) {
            replies.add(new Reply(callbackId, message, status));
        }
    }
}
