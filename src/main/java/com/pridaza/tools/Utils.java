package com.pridaza.tools;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Small helpers of the Wi-Fi IR kit: stream text, the local address and the broadcast address.
 */
public class Utils {

	/**
	 * Reads the stream to its end as UTF-8 text; null when reading fails.
	 */
	public static String inputStreamToString(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback, as "a.b.c.d"; null
	 * when there is none.
	 */
	public static String getIPv4Address() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * "a.b.c.d" as four bytes in that order.
	 */
	public static byte[] convertIpStringToByteArray(String ip) {
		String[] parts = ip.split("\\.");
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4 && i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i].trim());
		}
		return bytes;
	}

	/**
	 * The broadcast address of the Wi-Fi network (address | ~netmask from its DHCP answer);
	 * 255.255.255.255 while Wi-Fi has none.
	 */
	public static InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi != null ? wifi.getDhcpInfo() : null;
		int broadcast = 0xFFFFFFFF;
		if (dhcp != null && dhcp.ipAddress != 0) {
			broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		}
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			// DhcpInfo holds the address with its first byte lowest.
			quads[k] = (byte) ((broadcast >> (k * 8)) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}
}
