package mediatek.android.IoTManager;

/**
 * Stand-in for MediaTek's native IoT manager library, whose smart connection sends Wi-Fi
 * credentials to a module that has not joined the network yet (the TCP variant of the Wi-Fi IR
 * module). No radio is driven here: the stand-in records what it was asked to send.
 */
public class IoTManagerNative {
	/** What the last StartSmartConnection was asked to send; null when stopped. */
	public static volatile String[] sending;

	public int StartSmartConnection(String ssid, String password, byte authMode) {
		sending = new String[]{ssid, password, String.valueOf(authMode)};
		System.out.println("IoT smart connection: ssid=" + ssid + " password=" + password + " auth=" + authMode);
		return 0;
	}

	public int StopSmartConnection() {
		sending = null;
		System.out.println("IoT smart connection stopped");
		return 0;
	}
}
