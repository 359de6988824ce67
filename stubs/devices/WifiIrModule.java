package devices;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.remote_nat.converter.IRCompressData;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Wi-Fi IR module (a Wi-Fi-to-UART bridge in front of an IR blaster) as
 * MTKWiFi2IrManager, MTKWiFi2IrParser, MTKWiFi2IrTCPManager, IRUARTCommand and IrLearningFormat
 * speak to it. Listens on every local address (packets to the broadcast address reach it too):
 * - UDP 7682: a "BMS:D:" discover is answered with "BMS:V:", its IPv4 bytes, ':', its MAC, ':'
 *   and its version; anything else is UART command frames (IRUARTCommand, back to back),
 *   printed with their payload, IR frames with the carrier and timings their IrLearningFormat
 *   bytes hold. Read version, sleep (toggles; ACK going to sleep, WAKEUP waking) and learning are
 *   answered with UART frames. Every answer goes to the sender's address and port after a short
 *   delay: the app's sender and its listener share port 7683, and the sender closes at once.
 * - TCP 7681: what a connection sends is passed through as UART data ("Alex\r\n" is the TCP
 *   manager's query) and answered with "BMS:R:" and the 16-bit count of bytes taken.
 * Learning answers the wave given with --learn, or else the last IR frame the module was sent,
 * compressed as IRReader reads it; with neither it answers learning failed.
 *
 * Start: java -cp target/classes -Djava.library.path=target/native devices.WifiIrModule
 *        [--learn FREQUENCY:MARK,SPACE,...]
 */
public class WifiIrModule implements Closeable {
    public static final int UDP_PORT = 7682;
    public static final int TCP_PORT = 7681;
    public static final String VERSION = "1.0.2";
    static final byte[] MAC = {0x02, 0x4D, 0x54, 0x4B, 0x76, (byte) 0x82};
    static final int REPLY_DELAY_MS = 100;
    static final int LEARNING_DELAY_MS = 300;

    /** Every line the module prints, for whoever watches it. */
    public final LinkedBlockingQueue<String> printed = new LinkedBlockingQueue<String>();

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final ScheduledExecutorService replies = Executors.newSingleThreadScheduledExecutor();
    private final Thread udpThread;
    private final Thread tcpThread;
    private boolean asleep;
    private int learnedFrequency;
    private int[] learnedWave;
    private int lastFrequency;
    private int[] lastWave;

    public WifiIrModule() throws IOException {
        // The engine's library, as IRRemoteAPI loads it (a second load in one class loader is a no-op).
        System.loadLibrary("IR_JNI");
        udp = new DatagramSocket(UDP_PORT);
        try {
            tcp = new ServerSocket(TCP_PORT);
        } catch (IOException e) {
            udp.close();
            throw e;
        }
        udpThread = daemon("Wi-Fi IR module UDP", new Runnable() {
            public void run() {
                receiveUdp();
            }
        });
        tcpThread = daemon("Wi-Fi IR module TCP", new Runnable() {
            public void run() {
                acceptTcp();
            }
        });
        print("Wi-Fi IR module on every local address, UDP " + UDP_PORT + ", TCP " + TCP_PORT);
    }

    /** The wave learning answers with, as if a remote were pointed at the module. */
    public synchronized void learn(int frequency, int[] wave) {
        learnedFrequency = frequency;
        learnedWave = wave;
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    private void receiveUdp() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (startsWith(data, "BMS:D:"))
                    discovered(packet.getSocketAddress());
                else
                    frames(data, packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!udp.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                socket.setSoTimeout(1000);
                byte[] buffer = new byte[2048];
                InputStream in = socket.getInputStream();
                int count = Math.max(in.read(buffer), 0);
                byte[] data = Arrays.copyOf(buffer, count);
                if (startsWith(data, "Alex\r\n") && count == 6)
                    print("TCP query from " + socket.getRemoteSocketAddress());
                else
                    frames(data, null);
                socket.getOutputStream().write(new byte[]{'B', 'M', 'S', ':', 'R', ':', (byte) (count >> 8), (byte) count});
            } catch (IOException | RuntimeException e) {
                if (!tcp.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void discovered(SocketAddress sender) {
        byte[] ip = InetAddress.getLoopbackAddress().getAddress();
        byte[] version = VERSION.getBytes();
        byte[] reply = new byte[18 + version.length];
        System.arraycopy("BMS:V:".getBytes(), 0, reply, 0, 6);
        System.arraycopy(ip, 0, reply, 6, 4);
        reply[10] = ':';
        System.arraycopy(MAC, 0, reply, 11, 6);
        reply[17] = ':';
        System.arraycopy(version, 0, reply, 18, version.length);
        print("discover from " + sender + " answered");
        send(reply, sender, REPLY_DELAY_MS);
    }

    /** Splits the frames by their length field (bytes 2 and 3: a frame is 5 + length bytes). */
    private void frames(byte[] data, SocketAddress sender) {
        for (int at = 0; at < data.length; ) {
            int end = data.length - at < 4 ? data.length : Math.min(data.length, at + 5 + ((data[at + 2] & 0xFF) | (data[at + 3] & 0xFF) << 8));
            IRUARTCommand command = new IRUARTCommand(Arrays.copyOfRange(data, at, end));
            if (!command.isValid()) {
                print("not a UART frame: " + hex(Arrays.copyOfRange(data, at, data.length)));
                return;
            }
            at = end;
            handle(command, sender);
        }
    }

    private synchronized void handle(IRUARTCommand command, SocketAddress sender) {
        byte id = command.getCommandID();
        byte[] payload = command.getPayload() != null ? command.getPayload() : new byte[0];
        print(String.format("UART 0x%02X %s payload [%s]", id & 0xFF, name(id), hex(payload)));
        if (id == IRUARTCommand.IR_UART_COMMAND_FRAME_DATA_TX || id == IRUARTCommand.IR_UART_COMMAND_MULTI_FRAME_DATA_TX) {
            lastFrequency = (payload[0] & 0xFF) | (payload[1] & 0xFF) << 8;
            lastWave = timings(payload);
            print("IR carrier " + lastFrequency + " Hz, timings " + Arrays.toString(lastWave));
        }
        if (sender == null)
            return;
        if (id == IRUARTCommand.IR_UART_COMMAND_READ_VERSION) {
            reply(IRUARTCommand.IR_UART_RESPONSE_FIRMWARE_VERSION, VERSION.getBytes(), sender, REPLY_DELAY_MS);
        } else if (id == IRUARTCommand.IR_UART_COMMAND_MODE_SLEEP) {
            asleep = !asleep;
            print(asleep ? "asleep" : "awake");
            reply(asleep ? IRUARTCommand.IR_UART_RESPONSE_ACK : IRUARTCommand.IR_UART_RESPONSE_WAKEUP, null, sender, REPLY_DELAY_MS);
        } else if (id == IRUARTCommand.IR_UART_COMMAND_MODE_LEARNING) {
            IRCompressData compressed = new IRCompressData();
            int frequency = learnedWave != null ? learnedFrequency : lastFrequency;
            int[] wave = learnedWave != null ? learnedWave : lastWave;
            if (wave != null && compressed.load(frequency, wave)) {
                print("learned " + frequency + " Hz, " + wave.length + " timings");
                reply(IRUARTCommand.IR_UART_RESPONSE_LEARNING_OK, compressed.getCompressedData(), sender, LEARNING_DELAY_MS);
            } else {
                print("nothing to learn");
                reply(IRUARTCommand.IR_UART_RESPONSE_LEARNING_FAIL, null, sender, LEARNING_DELAY_MS);
            }
        }
    }

    /**
     * The timings an IrLearningFormat array holds: each 4-bit frame index picks a (high, low)
     * pair; a low value with the top bit set was stored divided by 8.
     */
    static int[] timings(byte[] data) {
        int lowOffset = data[4] & 0xFF;
        int pairOffset = data[5] & 0xFF;
        int countOffset = data[2] & 0xFF;
        int count = u16(data, countOffset);
        int[] wave = new int[count * 2];
        for (int i = 0; i < count; i++) {
            int index = (data[countOffset + 2 + i / 2] >> (i % 2 == 0 ? 0 : 4)) & 0x0F;
            int pair = data[pairOffset + index] & 0xFF;
            int low = u16(data, lowOffset + (pair >> 4) * 2);
            wave[i * 2] = u16(data, 6 + (pair & 0x0F) * 2);
            wave[i * 2 + 1] = (low & 0x8000) != 0 ? (low & 0x7FFF) * 8 : low;
        }
        return wave;
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    /** The IRUARTCommand constant's name for a command id. */
    static String name(byte id) {
        for (Field field : IRUARTCommand.class.getFields()) {
            try {
                if (field.getType() == byte.class && field.getName().startsWith("IR_UART_COMMAND_") && field.getByte(null) == id)
                    return field.getName().substring("IR_UART_COMMAND_".length());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "(user command)";
    }

    private void reply(byte id, byte[] payload, SocketAddress to, int delay) {
        send(new IRUARTCommand(id, payload).getCommandBytes(), to, delay);
    }

    private void send(final byte[] data, final SocketAddress to, int delay) {
        replies.schedule(new Runnable() {
            public void run() {
                try {
                    udp.send(new DatagramPacket(data, data.length, to));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private static boolean startsWith(byte[] data, String prefix) {
        byte[] bytes = prefix.getBytes();
        return data.length >= bytes.length && Arrays.equals(Arrays.copyOf(data, bytes.length), bytes);
    }

    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data)
            text.append(text.length() > 0 ? " " : "").append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    @Override
    public void close() throws IOException {
        replies.shutdownNow();
        udp.close();
        tcp.close();
        // until a thread blocked on a socket wakes, that socket still takes what arrives
        try {
            udpThread.join(2000);
            tcpThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        WifiIrModule module = new WifiIrModule();
        if (args.length == 2 && args[0].equals("--learn")) {
            String[] parts = args[1].split(":");
            String[] values = parts[1].split(",");
            int[] wave = new int[values.length];
            for (int i = 0; i < wave.length; i++)
                wave[i] = Integer.parseInt(values[i].trim());
            module.learn(Integer.parseInt(parts[0]), wave);
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
