package com.evvotix.konka.yoosee;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Listens on a UDP port for the reports devices send once they have joined the Wi-Fi, and hands
 * each one to the handler as what = 2 with the strings ip, contactId, frag and ipFlag.
 *
 * A report is one datagram of UTF-8 text, four fields separated by single spaces:
 * "contactId ip frag ipFlag" - the device id, its IPv4 address, "1" when a password is set on it
 * and "0" when not, and the last number of its address. Other datagrams are skipped.
 */
public class UDPHelper {
    private int _port;
    private Handler _handler;
    private DatagramSocket _socket;
    private Thread _thread;

    public UDPHelper(int port) {
        _port = port;
    }

    public void setCallBack(Handler handler) {
        _handler = handler;
    }

    /**
     * The socket is bound before this returns, so reports sent from then on are received.
     */
    public void StartListen() {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(_port);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        _socket = socket;
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (true) {
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        // StopListen closed the socket.
                        return;
                    }
                    String[] fields = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).trim().split(" ");
                    if (fields.length != 4) {
                        continue;
                    }
                    Bundle data = new Bundle();
                    data.putString("contactId", fields[0]);
                    data.putString("ip", fields[1]);
                    data.putString("frag", fields[2]);
                    data.putString("ipFlag", fields[3]);
                    Message msg = _handler.obtainMessage(2);
                    msg.setData(data);
                    _handler.sendMessage(msg);
                }
            }
        });
        _thread.start();
    }

    /**
     * Returns once the port is free again: a socket closed while its thread waits in receive
     * keeps the port until that thread has left.
     */
    public void StopListen() {
        if (_socket != null) {
            _socket.close();
            try {
                _thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
