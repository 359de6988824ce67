package devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Yoosee cameras on the network. A camera that has joined the Wi-Fi reports its id and
 * address to UDP 9988 in the layout com.evvotix.konka.yoosee.UDPHelper reads ("contactId ip frag
 * ipFlag"). Each id given is one camera at 127.0.0.1 with no password set yet (frag 0); the
 * reports repeat once a second until the program is stopped.
 *
 *   java -cp target/classes devices.YooseeCamera 3117590 [more ids]
 */
public class YooseeCamera {
    public static final String IP = "127.0.0.1";
    public static final int PORT = 9988;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: devices.YooseeCamera <camera id> [more ids]");
            return;
        }
        System.out.println("cameras " + String.join(", ", args) + " report to " + IP + ":" + PORT + " every second");
        while (true) {
            for (String id : args)
                send(id);
            Thread.sleep(1000);
        }
    }

    /** Sends one report of the camera with this id. */
    public static void send(String id) throws IOException {
        String ipFlag = IP.substring(IP.lastIndexOf('.') + 1);
        byte[] report = (id + " " + IP + " 0 " + ipFlag).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(report, report.length, InetAddress.getByName(IP), PORT));
        }
    }
}
