package devices;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for a Hi-Link Wi-Fi module as com.evvotix.konka.base.DeviceFinder looks for it: it
 * answers each "HLK" probe on UDP 988 with its name, to the probe's source address and port.
 * Listens on 127.0.0.1 only. Port 988 is below 1024, so binding it needs root (or
 * CAP_NET_BIND_SERVICE).
 *
 * Start: java -cp target/classes devices.HiLinkModule [name]
 */
public class HiLinkModule implements Runnable, Closeable {
    public static final int PORT = 988;

    private final DatagramSocket socket;
    private final byte[] name;

    public HiLinkModule(String name) throws IOException {
        this.name = name.getBytes("UTF-8");
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this, "Hi-Link module");
        thread.setDaemon(true);
        thread.start();
        System.out.println("Hi-Link module \"" + name + "\" on " + socket.getLocalSocketAddress());
    }

    @Override
    public void run() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(probe);
                if (!"HLK".equals(new String(probe.getData(), 0, probe.getLength(), "US-ASCII")))
                    continue;
                socket.send(new DatagramPacket(name, name.length, probe.getSocketAddress()));
                System.out.println("Hi-Link module: HLK probe from " + probe.getSocketAddress() + " answered");
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        new HiLinkModule(args.length > 0 ? args[0] : "HLK-module");
        Thread.sleep(Long.MAX_VALUE);
    }
}
