/*
 * Searches for cameras joining a network. start passes the SSID and password to ElianNative smart
 * connection and listens on UDP port 9988 through UDPHelper, whose messages arrive on a shared
 * Handler. The handler records each new device id once and reports it to the listener. A delayed
 * runnable raises a timeout message only when no device has been found. stop cancels the timer and
 * halts both the smart connection and the UDP listener.
 */
package com.evvotix.konka.yoosee;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evvotix.konka.base.FinderListener;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class YooseeFinder {

    private Context _context;
    private int _timeout;
    private ElianNative _elian;
    private UDPHelper _helper;
    private FinderListener _listener;

    /**
     * Devices reported so far, each a Hashtable with "ip" and "id" keys; used both to drop
     * repeated ids and to decide whether the timeout fires.
     */
    private List<Dictionary<String, String>> _devices = new ArrayList<>();

    public YooseeFinder(Context context, int timeout) {
        _context = context;
        _timeout = timeout;
    }

    public void setListener(FinderListener listener) {
        _listener = listener;
    }

    /**
     * Returns at once if this instance has already started; stop does not clear _elian, so a
     * stopped finder cannot start again and a new instance is needed.
     */
    public void start(String ssid, String password, String authMode) {

        if (_elian != null) {
            return;
        }

        // Unrecognised names keep mode 0, the same value as "Open"; matching ignores case, so
        // "wpa2psk" gives 7.
        byte mode = 0;
        if (authMode.equalsIgnoreCase("Open")) {
            mode = 0;
        } else if (authMode.equalsIgnoreCase("WPA")) {
            mode = 3;
        } else if (authMode.equalsIgnoreCase("WPAPSK")) {
            mode = 4;
        } else if (authMode.equalsIgnoreCase("WPANone")) {
            mode = 5;
        } else if (authMode.equalsIgnoreCase("WPA2")) {
            mode = 6;
        } else if (authMode.equalsIgnoreCase("WPA2PSK")) {
            mode = 7;
        } else if (authMode.equalsIgnoreCase("WPA1WPA2")) {
            mode = 8;
        } else if (authMode.equalsIgnoreCase("WPA1PSKWPA2PSK")) {
            mode = 9;
        }

        _elian = new ElianNative();
        _elian.InitSmartConnection(null, 1, 1);
        _elian.StartSmartConnection(ssid, password, "", mode);

        _helper = new UDPHelper(9988);
        _helper.setCallBack(_handler);
        _helper.StartListen();

        // Converts seconds to milliseconds: a timeout of 90 posts the check after 90000 ms.
        _handler.postDelayed(_timeoutRunnable, _timeout * 1000);
    }

    /**
     * Expects start to have run, since _elian and _helper are only set there.
     */
    public void stop() {
        _handler.removeCallbacks(_timeoutRunnable);

        _elian.StopSmartConnection();
        _helper.StopListen();
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the finder; UDP
     * results and the timeout check both run there, one at a time.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    if (_listener != null) {
                        _listener.onTimeout();
                    }
                    break;
                }

                case 2: {
                    Bundle data = msg.getData();
                    String dataIP = data.getString("ip");
                    String dataID = data.getString("contactId");
                    data.getString("frag");
                    data.getString("ipFlag");

                    // Skip devices that were already found
                    Iterator<Dictionary<String, String>> itr = _devices.iterator();
                    while (itr.hasNext()) {
                        Dictionary<String, String> device = itr.next();
                        if (device.get("id").equals(dataID)) {
                            // Returning leaves handleMessage entirely, so a repeated id gives no
                            // second onFound.
                            return;
                        }
                    }

                    Dictionary<String, String> device = new Hashtable<>();
                    device.put("ip", dataIP);
                    device.put("id", dataID);
                    _devices.add(device);

                    if (_listener != null) {
                        _listener.onFound(device);
                    }
                    break;
                }
            }
        }
    };

    private Runnable _timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Once any device has been found, no timeout is reported.
            if (_devices.size() == 0) {
                _handler.sendEmptyMessage(100);
            }
        }
    };
}
