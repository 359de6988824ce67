/*
 * Runs CParser, Server, Client, TcpListener, UdpListener and UdpClient over loopback. The first
 * test starts a Server thread that hands each decoded payload to a main-looper Handler. It checks
 * the ACK or NAK reply bytes for a framed package and for one with a corrupted byte. The second
 * test binds TCP and UDP listeners on one port number and checks that each delivers the bytes it
 * receives to the shared callback. Results land in the received queue; next() has to pump the main
 * looper, because Robolectric runs Handler messages only when the looper is idled.
 */
package com.pridaza.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientServerTest {
    private final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns that number
     * for the test to reuse.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Object next() throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s; it returns null if nothing arrived, which the
        // final assertNull relies on.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.poll();
    }

    @Test
    public void framedPackageReachesTheServerAndComesBackAckOrNakForABrokenCrc() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.obj);
            }
        };
        int port = freePort();
        CParser parser = new CParser(handler);
        Server server = new Server(port, parser);
        new Thread(server).start();
        Thread.sleep(200);
        try {
            // The client's parser gets no handler because it is used here only for framing.
            assertTrue(new Client(new CParser(null)).SendPackage("127.0.0.1", port, "hello"));
            assertEquals("hello", next());
            // getFormatedPackage gives the raw framed bytes, so exchange can send them without
            // Client and compare the reply byte for byte.
            assertArrayEquals(parser.getResponsePackage("ACK"), exchange(port, parser.getFormatedPackage("again")));
            byte[] broken = parser.getFormatedPackage("broken");
            // Flipping the low bit of byte 4 breaks the frame's CRC, so the server answers NAK and
            // does not pass "broken" to the handler.
            broken[4] ^= 1;
            assertArrayEquals(parser.getResponsePackage("NAK"), exchange(port, broken));
            assertEquals("again", next());
            assertNull(next());
        } finally {
            server.stop();
        }
    }

    private static byte[] exchange(int port, byte[] frame) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.getOutputStream().write(frame);
            // Half-closing the output ends the request, and the read loop below runs until the
            // server closes its side.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; )
                reply.write(b);
            return reply.toByteArray();
        }
    }

    @Test
    public void listenersHandOnWhatArrives() throws Exception {
        IDataReceiveCallback callback = new IDataReceiveCallback() {
            public void onNetworkDataReceived(byte[] data, int length) {
                received.add(new String(data, 0, length));
            }
        };
        int port = freePort();
        TcpListener tcp = new TcpListener(port, callback);
        // TCP and UDP are separate protocols, so both can bind the same port number.
        UdpListener udp = new UdpListener(port, callback);
        tcp.start();
        udp.start();
        Thread.sleep(200);
        try {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                socket.getOutputStream().write("by tcp".getBytes());
            }
            assertEquals("by tcp", received.poll(3, TimeUnit.SECONDS));
            assertTrue(new UdpClient(-1, port).broadcast("by udp".getBytes(), "127.0.0.1"));
            assertEquals("by udp", received.poll(3, TimeUnit.SECONDS));
        } finally {
            tcp.stop();
            udp.stop();
        }
    }
}
