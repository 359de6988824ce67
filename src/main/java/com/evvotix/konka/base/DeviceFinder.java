/*
 * Finds modules on the current Wi-Fi network over UDP. Two Searchers run side by side, one aimed
 * at the DHCP gateway and one at the subnet broadcast address. Each Searcher sends the same probe
 * every second from one thread, and a second thread listens for replies on the same socket.
 * Replies go to a Handler, which drops IPs it has already seen and reports new ones through
 * onDeviceFound. start reports the discovering state and sets a one-shot timer that stops both
 * searchers after _timeout seconds and reports state 4 if neither found anything. stop expects
 * start to have created the searchers.
 */
package com.evvotix.konka.base;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.ModuleInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceFinder {
    private Context _context;
    private ISmartLinkCallback _callback;
    private Searcher _gatewaySearcher;
    private Searcher _broadcastSearcher;
    /**
     * The timeout is in seconds. start multiplies it by 1000 for the Timer.
     */
    private int _timeout;

    public DeviceFinder(Context context, int timeout, ISmartLinkCallback callback) {
        _context = context;
        _timeout = timeout;
        _callback = callback;
    }

    public void start() {
        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is off, start returns without creating any searchers and without calling the
        // callback.
        if (wifiManager.isWifiEnabled()) {
            DhcpInfo info = wifiManager.getDhcpInfo();
            String gateway = Formatter.formatIpAddress(info.gateway);
            String broadcast = "";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // An IP of 0 means there is no address, so broadcast stays empty. In send,
            // InetAddress.getByName("") then resolves to the loopback address.
            if (ip != 0) {
                broadcast = (ip & 0xFF) + "."
                        + ((ip >> 8) & 0xFF) + "."
                        + ((ip >> 16) & 0xFF) + "."
                        + 255;
            }

            _gatewaySearcher = new Searcher(gateway, _callback);
            _gatewaySearcher.start();
            _broadcastSearcher = new Searcher(broadcast, _callback);
            _broadcastSearcher.start();
            // state: discovering
            _callback.onStateChanged(6);

            // The timer is a daemon, so it does not keep the process alive. It cancels itself
            // after its single run.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    _gatewaySearcher.stop();
                    _broadcastSearcher.stop();

                    timer.cancel();

                    // State 4 is reported only when both lists are empty. If anything was found,
                    // the timeout reports no final state.
                    if (_broadcastSearcher._devices.size() == 0
                            && _gatewaySearcher._devices.size() == 0) {
                        // state: nothing found before the timeout
                        _callback.onStateChanged(4);
                    }
                }
            }, _timeout * 1000);

        }
    }

    public void stop() {
        _gatewaySearcher.stop();
        _broadcastSearcher.stop();
    }

    /**
     * Probes one target address. The sender and receiver threads share one socket and one _alive
     * flag, while results are collected on the Handler's thread.
     */
    private class Searcher {
        private ISmartLinkCallback _callback;
        private Handler _handler;
        private Thread _send;
        private Thread _receive;
        /**
         * The flag is volatile so that both worker threads see stop's write. Once it is false the
         * loops end, and these Thread objects cannot be started again.
         */
        private volatile boolean _alive = true;
        private MulticastSocket _socket;
        /**
         * The receive buffer and packet are reused for every reply. Replies longer than 512 bytes
         * are truncated.
         */
        private byte[] _receiveBuffer = new byte[512];
        private DatagramPacket _packet = new DatagramPacket(_receiveBuffer, _receiveBuffer.length);
        private final int MAX_DATA_PACKET_LENGTH = 40;
        private String _ip;
        /**
         * This list is written only from handleMessage. The timeout task reads its size.
         */
        private List<ModuleInfo> _devices = new ArrayList<ModuleInfo>();

        public Searcher(String ip, ISmartLinkCallback callback) {
            _send = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        while (_alive) {
                            send();
                            // The loop ends when stop interrupts this sleep: the
                            // InterruptedException leaves the while loop and is printed.
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            _receive = new Thread(new Runnable() {

                @Override
                public void run() {
                    // After stop, the closed socket makes receive fail with an IOException. The
                    // loop then sees _alive false and exits.
                    while (_alive) {
                        receive();
                    }
                }
            });

            // The Handler attaches to the looper of the thread that builds the Searcher, so start
            // must be called on a thread that has a Looper, such as the main thread.
            _handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 3: {
                            Bundle data = msg.getData();
                            String ip = data.getString("ip");
                            // Modules answer every probe, so this linear check by IP makes sure
                            // each module is reported only once.
                            for (int i = 0; i < _devices.size(); i++) {
                                if (_devices.get(i).getModuleIP().equals(ip)) {
                                    // 已经搜索到这个设备了
                                    return;
                                }
                            }
                            // The whole reply payload, decoded as text, becomes the module's extra
                            // info.
                            String name = data.getString("name");

                            ModuleInfo info = new ModuleInfo();
                            info.setModuleIP(ip);
                            info.setExtraInfo(name);

                            _devices.add(info);

                            // 发现设备
                            _callback.onDeviceFound(info);
                            break;
                        }
                    }
                }

            };

            // These are assigned after the threads are created, but the threads start only in
            // start(), so they see both values.
            _ip = ip;
            _callback = callback;
        }

        /**
         * 开始广播设备
         */
        public void start() {
            // The null check stops a second start from opening another socket or restarting
            // threads. If creating the socket fails, neither thread starts.
            if (_socket == null) {
                try {
                    // With no port given, the socket binds an ephemeral local port, and modules
                    // send their replies back to that port.
                    _socket = new MulticastSocket();

                    _send.setDaemon(true);
                    _send.start();

                    _receive.setDaemon(true);
                    _receive.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 停止广播设备
         */
        public void stop() {
            // The order matters. The flag is cleared first, then interrupting wakes the sleeping
            // sender, and closing the socket unblocks the receiver.
            _alive = false;

            _send.interrupt();
            _receive.interrupt();
            // The socket is still null if start never ran or if creating it failed.
            if (_socket != null) {
                _socket.close();
            }
        }

        private void send() {
            try {
                byte[] data = new byte[MAX_DATA_PACKET_LENGTH];
                DatagramPacket dataPacket = new DatagramPacket(data, MAX_DATA_PACKET_LENGTH);
                String command = "HLK";
                byte[] bytes = command.getBytes();
                dataPacket.setData(bytes);
                dataPacket.setLength(bytes.length);

                // _ip is a dotted address or empty, so resolving it needs no DNS lookup.
                InetAddress address = InetAddress.getByName(_ip);

                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 988);
                _socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void receive() {
            try {
                // The 10-second timeout wakes a blocked receive so the loop can check _alive
                // again. The SocketTimeoutException is an IOException, so it is printed and the
                // loop continues.
                _socket.setSoTimeout(10000);
                _socket.receive(_packet);

                String ipWithSlash = _packet.getAddress().toString();
                String ip = ipWithSlash.substring(ipWithSlash.indexOf("+/") + 2);

                // Only the received range of the buffer is decoded, using the platform default
                // charset.
                String name = new String(_packet.getData(), _packet.getOffset(), _packet.getLength());

                Message msg = new Message();
                // The value 3 is the tag that handleMessage switches on. The IP and payload travel
                // in the Bundle.
                msg.what = 3;

                Bundle data = new Bundle();
                data.putString("ip", ip);
                data.putString("name", name);
                msg.setData(data);
                // This hands the reply over to the Handler's thread, so _devices and onDeviceFound
                // are only touched there.
                _handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
