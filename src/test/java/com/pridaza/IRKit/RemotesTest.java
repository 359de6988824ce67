/*
 * Builds remotes from `IrCloudServer` data through the page's Pridaza, `BIRRemote` and
 * `BIRTVPicker` calls and through IRKit directly. The IR frames they send are checked as the
 * `WifiIrModule` program prints them, which `printed` and `frame` read off its queue. Frames also
 * go through the RF relay and through a blaster a caller installs with `IRKit.setIRHW`. Learning
 * is covered too: `module.learn` supplies a wave and `BIRReader` matches it to formats and cloud
 * remotes. Each test starts from a new server, module and `Host`. `stop` unhooks IRKit before the
 * module closes.
 */
package com.pridaza.IRKit;

import com.evvotix.konka.Host;
import com.pridaza.IRKit.BIRReader.CloudMatchErrorCode;
import com.pridaza.IRKit.BIRReader.FormatParsingErrorCode;
import com.pridaza.IRKit.BIRReader.ReaderMatchResult;
import com.pridaza.IRKit.BIRReader.RemoteMatchResult;
import com.pridaza.remote_nat.IrData;
import com.pridaza.remote_nat.ac.matcher.ACMatcher;
import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVRemote;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.WifiIrModule;
import ircloud.IrCloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Remotes made from the IR cloud stand-in's data through the Pridaza, BIRRemote and BIRTVPicker
 * plugins as the page calls them, their IR frames reaching the Wi-Fi IR module program, the RF
 * relay and a caller's own blaster, and learning.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotesTest {
	/** AUR-TV1's power key: NEC, custom code 0x20D0, key code 0x12. */
	static final int[] POWER = IrData.wave(9000, 4500, 0x20D0 | (0x12L << 16) | (0xEDL << 24), 32, 560, 560, 1690, 40000);
	/**
	 * NEC repeat code: a 9000 µs mark, a 2250 µs space, a 560 µs mark and a 96000 µs gap.
	 */
	static final int[] NEC_REPEAT = { 9000, 2250, 560, 96000 };

	private HttpServer server;
	private WifiIrModule module;
	private Host host;

	@Before
	public void start() throws Exception {
		server = IrCloudServer.start(0, new File("stubs/ircloud/data"));
		System.setProperty("ircloud.root", "http://127.0.0.1:" + server.getAddress().getPort());
		module = new WifiIrModule();
		host = new Host();
		host.feature("Pridaza");
		// Points IRKit's Wi-Fi IR output at the module on loopback, so transmitted frames show up
		// in `module.printed`.
		answer("Pridaza.setRemoteDeviceAddress [\"127.0.0.1\"]");
	}

	@After
	public void stop() throws Exception {
		// back to the module, which stops listening for replies
		IRKit.setIRHW(null);
		IRKit._irHw.setReceiveDataCallback(null);
		server.stop(0);
		// The property is cleared only after the server is stopped, so no lookup is left pointing
		// at a dead port.
		System.clearProperty("ircloud.root");
		IRKit.setUseChineseServer(false);
		// The module closes last, after IRKit no longer sends to it or listens to it.
		module.close();
	}

	private JSONObject answer(String call) throws Exception {
		// Creating a remote fetches from the server, so the wait here is longer than elsewhere.
		Host.Reply reply = host.await(host.call(call), 10000);
		assertNotNull(call, reply);
		return new JSONObject(reply.message);
	}

	private String create(String call) throws Exception {
		JSONObject a = answer(call);
		// The whole answer is the failure message, so a failed create shows its errorCode and msg.
		assertEquals(a.toString(), 0, a.getInt("errorCode"));
		return a.getString("data");
	}

	/** The next IR frame the module prints: carrier first, then the timings. */
	private int[] frame() throws Exception {
		return frame(3000);
	}

	/**
	 * `frame(500)` with an int still reaches this overload, because Java widens int to long before
	 * it tries the varargs `frame(int, int[]...)`.
	 */
	private int[] frame(long millis) throws Exception {
		String line = printed("IR carrier ", millis);
		if (line != null) {
			// Every run of non-digits becomes one space, so the carrier and the timings parse as
			// numbers in their printed order.
			String[] t = line.replaceAll("[^0-9]+", " ").trim().split(" ");
			int[] f = new int[t.length];
			for (int i = 0; i < t.length; i++)
				f[i] = Integer.parseInt(t[i]);
			return f;
		}
		return null;
	}

	/** The next line the module prints that starts so, or null when none comes in time. */
	private String printed(String start, long millis) throws Exception {
		// Each poll waits only for the time left. Once the deadline passes, the timeout is not
		// positive and poll returns at once. Lines with another start are consumed and dropped.
		long end = System.currentTimeMillis() + millis;
		for (String line; (line = module.printed.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (line.startsWith(start))
				return line;
		return null;
	}

	private static int[] join(int[]... parts) {
		// Concatenates in argument order, so join({1,2},{3}) gives {1,2,3}.
		int[] f = {};
		for (int[] p : parts) {
			f = Arrays.copyOf(f, f.length + p.length);
			System.arraycopy(p, 0, f, f.length - p.length, p.length);
		}
		return f;
	}

	private static int[] frame(int freq, int[]... parts) {
		// Builds the module's printed form: the carrier, then every part's timings.
		return join(new int[] { freq }, join(parts));
	}

	/** The key code of an NEC frame (bits 16..23). */
	private static int keyCode(int[] frame) {
		// Index 0 is the carrier and 1–2 the header. Bit i's space sits at 4 + 2i, and a space
		// over 1000 µs is a 1. Bits 16..23 are read least significant first, so POWER gives 0x12.
		int code = 0;
		for (int i = 0; i < 8; i++)
			code |= (frame[4 + 2 * (16 + i)] > 1000 ? 1 : 0) << i;
		return code;
	}

	/** An AC frame's state bytes (D48, least significant bit first, 1 = the long space). */
	private static int[] acState(int[] frame) {
		// Bit i goes to byte i / 8 at position i % 8, so bit 9 sets bit 1 of `state[1]`.
		int[] state = new int[6];
		for (int i = 0; i < 48; i++)
			state[i / 8] |= (frame[4 + 2 * i] > 1000 ? 1 : 0) << (i % 8);
		return state;
	}

	@Test
	public void aTvRemoteAnswersWhatItsFileHolds() throws Exception {
		String id = create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV1\"]");
		// Creating the same type, brand and model again returns the existing remote's id.
		assertEquals(id, create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV1\"]"));
		JSONArray keys = answer("BIRRemote.getAllKeys [\"" + id + "\"]").getJSONArray("data");
		assertEquals(14, keys.length());
		assertEquals("IR_KEY_POWER_TOGGLE", keys.get(0));
		assertEquals("AUR-TV1", answer("BIRRemote.getModuleName [\"" + id + "\"]").get("data"));
		assertEquals("Aurora", answer("BIRRemote.getBrandName [\"" + id + "\"]").get("data"));
		// A new remote's repeat count is 1.
		assertEquals(1, answer("BIRRemote.getRepeatCount [\"" + id + "\"]").getInt("data"));
		answer("BIRRemote.setRepeatCount [\"" + id + "\",3]");
		assertEquals(3, answer("BIRRemote.getRepeatCount [\"" + id + "\"]").getInt("data"));
		// An unknown id gives errorCode 100, and so does a TV remote id passed to the picker,
		// since it is not a picker.
		assertEquals(100, answer("BIRRemote.getAllKeys [\"nope\"]").getInt("errorCode"));
		assertEquals(100, answer("BIRTVPicker.begin [\"" + id + "\"]").getInt("errorCode"));
	}

	@Test
	public void aKeyReachesTheModuleAsItsFrame() throws Exception {
		// The brand is given by its name here, not its id 101, and still resolves to AUR-TV1.
		String id = create("Pridaza.createRemote [\"1\",\"Aurora\",\"AUR-TV1\"]");
		// The data is the transmit result: 0 for sent, and 16 below for a key the remote lacks.
		assertEquals(0, answer("BIRRemote.transmitIR [\"" + id + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]").getInt("data"));
		assertArrayEquals(frame(38000, POWER, NEC_REPEAT), frame());
		assertEquals(16, answer("BIRRemote.transmitIR [\"" + id + "\",\"IR_KEY_NOPE\",\"\"]").getInt("data"));

		assertEquals(0, answer("BIRRemote.beginTransmitIR [\"" + id + "\",\"IR_KEY_POWER_TOGGLE\"]").getInt("data"));
		// Between `beginTransmitIR` and `endTransmitIR` frames keep coming; about 1 s of pumping
		// allows 3 to 6 of them, and the wide range absorbs timing jitter.
		host.pump(1000);
		answer("BIRRemote.endTransmitIR [\"" + id + "\"]");
		int sent = 0;
		while (frame(500) != null)
			sent++;
		assertTrue("frames " + sent, sent >= 3 && sent <= 6);
	}

	/**
	 * The repeat count gives count - 1 repeat frames (at least one while it is 1 or 2, none at 0);
	 * the formats that ask for repeats get two at least.
	 */
	@Test
	public void theRepeatCountRule() throws Exception {
		String tv1 = create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV1\"]");
		String tv3 = create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV3\"]");
		// Expected frames by repeat count: 0 gives none, 1 and 2 give one repeat each, and 3 gives
		// two.
		int[][] expected = { frame(38000, POWER), frame(38000, POWER, NEC_REPEAT), frame(38000, POWER, NEC_REPEAT),
				frame(38000, POWER, NEC_REPEAT, NEC_REPEAT) };
		for (int count = 0; count <= 3; count++) {
			answer("BIRRemote.setRepeatCount [\"" + tv1 + "\"," + count + "]");
			answer("BIRRemote.transmitIR [\"" + tv1 + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]");
			assertArrayEquals("count " + count, expected[count], frame());
		}
		// UPD6124-D7C5_F_40K: its frame (26 timings) is its repeat frame
		answer("BIRRemote.transmitIR [\"" + tv3 + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]");
		int[] f = frame();
		assertEquals(40000, f[0]);
		// 1 + 78 entries: the carrier, then three copies of the 26-timing frame.
		assertEquals(3 * 26, f.length - 1);
		// The first copy (entries 1–26) equals the last (entries 53–78).
		assertArrayEquals(Arrays.copyOfRange(f, 1, 27), Arrays.copyOfRange(f, 53, 79));
	}

	@Test
	public void anAcRemoteKeepsItsStateAndRestoresIt() throws Exception {
		String ac = create("Pridaza.createRemote [\"2\",\"201\",\"AUR-AC1\"]");
		// Before any key is sent, POWER is the only active key.
		assertEquals(new JSONArray("[\"POWER\"]").toString(), answer("BIRRemote.getActiveKeys [\"" + ac + "\"]").getJSONArray("data").toString());
		assertEquals(new JSONArray("[\"TIMER_ON\",\"TIMER_OFF\"]").toString(), answer("BIRRemote.getTimerKeys [\"" + ac + "\"]").getJSONArray("data").toString());
		assertEquals(1, answer("BIRRemote.getGuiFeature [\"" + ac + "\"]").getJSONObject("data").getInt("displayType"));

		assertEquals(0, answer("BIRRemote.transmitIR [\"" + ac + "\",\"POWER\",\"ON\"]").getInt("data"));
		// Sending POWER with "ON" sets its current option to 1.
		assertEquals(1, answer("BIRRemote.getKeyOption [\"" + ac + "\",\"POWER\"]").getJSONObject("data").getInt("currentOption"));
		int[] on = acState(frame());
		assertEquals(1 | 1 << 1, on[0]); // on, cool
		// Byte 1 holds the temperature minus 16, so 26 gives 10.
		assertEquals(26 - 16, on[1]);
		answer("BIRRemote.transmitIR [\"" + ac + "\",\"TEMP_UP\",\"\"]");
		assertEquals(27 - 16, acState(frame())[1]);
		JSONArray stored = answer("BIRRemote.getACStoreDatas [\"" + ac + "\"]").getJSONArray("data");
		// The third stored entry's state 11 is 27 − 16, the same value the frame carries.
		assertEquals("{\"mode\":\"TEMP\",\"value\":\"27\",\"state\":11}", stored.getJSONObject(2).toString());

		answer("BIRRemote.transmitIR [\"" + ac + "\",\"POWER\",\"OFF\"]");
		assertEquals(0, acState(frame())[0] & 1);
		// The stored list is passed as one quoted string argument; restoring it brings back power
		// on and 27, which the `TEMP_DOWN` frame below shows as power bit 1 and 26.
		assertTrue(answer("BIRRemote.restoreACStoreDatas [\"" + ac + "\"," + JSONObject.quote(stored.toString()) + "]").getBoolean("data"));
		assertEquals(stored.toString(), answer("BIRRemote.getACStoreDatas [\"" + ac + "\"]").getJSONArray("data").toString());

		// An on-timer of 1 h 30 min is 90 minutes, which byte 2 carries as 90 / 30 = 3 units.
		answer("BIRRemote.setOnTime [\"" + ac + "\",1,30,0]");
		answer("BIRRemote.transmitIR [\"" + ac + "\",\"TEMP_DOWN\",\"\"]");
		int[] state = acState(frame());
		assertEquals(1, state[0] & 1);
		assertEquals(26 - 16, state[1]);
		assertEquals(90 / 30, state[2]);
		// Byte 5 is the sum of bytes 0–4 modulo 256.
		assertEquals((state[0] + state[1] + state[2] + state[3] + state[4]) & 0xFF, state[5]);
		// An unknown mode makes the restore fail with false.
		assertFalse(answer("BIRRemote.restoreACStoreDatas [\"" + ac + "\",\"[{\\\"mode\\\":\\\"NOPE\\\",\\\"value\\\":\\\"ON\\\"}]\"]").getBoolean("data"));
	}

	@Test
	public void combinedSetsSendOneFramePerRemoteThatHasTheKey() throws Exception {
		// a model remote made earlier with the same ids is another remote
		String model = create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV1\"]");
		// The big combined set is a separate remote, even with the same ids as the model remote
		// created above.
		String big = create("Pridaza.createBigCombineRemote [\"1\",\"101\",\"AUR-TV1\"]");
		assertFalse(model.equals(big));
		assertEquals("Aurora", answer("BIRRemote.getBrandName [\"" + big + "\"]").get("data"));
		assertEquals(0, answer("BIRRemote.transmitIR [\"" + big + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]").getInt("data"));
		// The set sends one frame per AUR-TV model in order. TV1 and TV2 get no repeat here, while
		// TV3's format keeps its two repeats.
		assertArrayEquals(frame(38000, POWER), frame()); // AUR-TV1
		assertArrayEquals(frame(38000, POWER), frame()); // AUR-TV2
		assertEquals(1 + 3 * 26, frame().length); // AUR-TV3, two repeats
		// No fourth frame arrives within 500 ms.
		assertNull(frame(500));

		// a null model: the small set (AUR-TV1, AUR-TV3), and for AC one engine per AC format
		BIRRemote small = create("1", "101");
		// With a null model the set holds only AUR-TV1 and AUR-TV3, so exactly two frames follow.
		small.transmitIR("IR_KEY_POWER_TOGGLE", null);
		assertArrayEquals(frame(38000, POWER), frame());
		assertEquals(40000, frame()[0]);
		assertNull(frame(500));
		BIRRemote ac = create("2", "201");
		assertEquals("POWER", ac.getAllKeys()[0]);
		// One AC engine per AC format gives two frames, and the key option is still tracked at 1.
		ac.transmitIR("POWER", "ON");
		int frames = 0;
		while (frame(500) != null)
			frames++;
		assertEquals(2, frames); // AC_PD48_F_38K, AC_PD56_F_38K
		assertEquals(1, ac.getKeyOption("POWER").currentOption);
	}

	private BIRRemote create(String type, String brand) throws Exception {
		// `made[1]` stays null until `onCreateResult` runs; the wait lasts at most 500 × 20 ms,
		// and then the code must be 0.
		final Object[] made = new Object[2];
		IRKit.createRemote(type, brand, null, new IRemoteCreateCallBack() {
			public void onPreCreate() {
			}

			public void onProgressUpdate(Integer... values) {
			}

			public void onCreateResult(Object remote, int errorCode) {
				made[0] = remote;
				made[1] = errorCode;
			}
		});
		for (int i = 0; i < 500 && made[1] == null; i++)
			host.pump(20);
		assertEquals(0, made[1]);
		return (BIRRemote) made[0];
	}

	/** The picker's tree: a key that worked narrows to the remotes sending it, one that failed moves on. */
	@Test
	public void thePickerNarrowsToTheRemoteWhoseKeysWorked() throws Exception {
		// An empty model makes a picker over the brand's TV remotes, and creating it again returns
		// the same id.
		String p = create("Pridaza.createSmartPicker [\"1\",\"101\",\"\"]");
		assertEquals(p, create("Pridaza.createSmartPicker [\"1\",\"101\",\"\"]"));
		assertEquals("IR_KEY_POWER_TOGGLE", answer("BIRTVPicker.begin [\"" + p + "\"]").getString("data"));
		assertEquals(0, answer("BIRTVPicker.transmitIR [\"" + p + "\"]").getInt("data"));
		assertArrayEquals(frame(38000, POWER, NEC_REPEAT), frame());
		// keyResult answers 1 while keys remain to try, 0 once a single remote is picked, and 2
		// when no candidate is left.
		assertEquals(1, answer("BIRTVPicker.keyResult [\"" + p + "\",1]").getInt("data"));
		// AUR-TV1 and AUR-TV2 both sent that power frame; their volume keys differ
		assertEquals("IR_KEY_VOLUME_UP", answer("BIRTVPicker.getNextKey [\"" + p + "\"]").getString("data"));
		answer("BIRTVPicker.transmitIR [\"" + p + "\"]");
		// 0x1A is AUR-TV1's volume key and is tried first. It fails, so AUR-TV2's 0x3A comes next,
		// works, and picks AUR-TV2.
		assertEquals(0x1A, keyCode(frame()));
		assertEquals(1, answer("BIRTVPicker.keyResult [\"" + p + "\",0]").getInt("data"));
		assertFalse(answer("BIRTVPicker.getPickerResult [\"" + p + "\"]").has("data"));
		assertEquals("IR_KEY_VOLUME_UP", answer("BIRTVPicker.getNextKey [\"" + p + "\"]").getString("data"));
		answer("BIRTVPicker.transmitIR [\"" + p + "\"]");
		assertEquals(0x3A, keyCode(frame()));
		assertEquals(0, answer("BIRTVPicker.keyResult [\"" + p + "\",1]").getInt("data"));
		JSONArray result = answer("BIRTVPicker.getPickerResult [\"" + p + "\"]").getJSONArray("data");
		assertEquals("{\"typeID\":\"1\",\"brandID\":\"101\",\"modelID\":\"AUR-TV2\"}", result.getJSONObject(0).toString());
		assertEquals(1, result.length());

		// power failed: only AUR-TV3 sends another power frame, and nothing is left after it
		answer("BIRTVPicker.begin [\"" + p + "\"]");
		assertEquals(1, answer("BIRTVPicker.keyResult [\"" + p + "\",0]").getInt("data"));
		answer("BIRTVPicker.transmitIR [\"" + p + "\"]");
		assertEquals(40000, frame()[0]);
		assertEquals(2, answer("BIRTVPicker.keyResult [\"" + p + "\",0]").getInt("data"));
		assertFalse(answer("BIRTVPicker.getPickerResult [\"" + p + "\"]").has("data"));
	}

	/** Remotes that share the key that worked but lack every later key are still picked. */
	@Test
	public void thePickerKeepsRemotesLackingTheLaterKeys() throws Exception {
		String power = "<key id=\"IR_KEY_POWER_TOGGLE\" code=\"0x12\"/>";
		// Three remotes share one power code. A and B carry different volume codes and C has no
		// volume key, and keys are tried in the given order.
		TVSmartPicker p = new TVSmartPicker("1", "101");
		assertTrue(p.setupMe(new IRTVRemote[] { tv("A", power + "<key id=\"IR_KEY_VOLUME_UP\" code=\"0x1A\"/>"),
				tv("B", power + "<key id=\"IR_KEY_VOLUME_UP\" code=\"0x1B\"/>"), tv("C", power) },
				new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_VOLUME_UP" }));
		p.begin();
		assertEquals(1, p.keyResult(true));
		assertEquals(1, p.keyResult(false)); // A's volume key
		assertEquals(1, p.keyResult(false)); // B's
		// After A's and B's volume frames both fail, the picker returns to the power key for C,
		// and a success there picks C.
		assertEquals("IR_KEY_POWER_TOGGLE", p.getNextKey());
		assertEquals(0, p.keyResult(true));
		assertEquals("C", p.getPickerResult()[0].modelID);
	}

	private static IRTVRemote tv(String id, String keys) throws Exception {
		// Builds an NEC remote with custom code 0x40BF from inline XML and the NEC format file.
		return new IRTVRemote(IRRemoteAPI.readIRDataXML(IrData.stream("<remote id=\"" + id + "\" format=\"NEC_F_38K\" custom=\"0x40BF\">" + keys + "</remote>")),
				new ArrayList<IRFormat>(Arrays.asList(IRRemoteAPI.readIRFormatXML(IrData.stream(IrData.NEC)))));
	}

	@Test
	public void framesGoThroughTheRfRelayOrACallersBlaster() throws Exception {
		String id = create("Pridaza.createRemote [\"1\",\"101\",\"AUR-TV1\"]");
		// Relay address 0x2B7E appears in the payload as 7E 2B, low byte first. The third byte
		// differs between the pairing command and the IR frame.
		IRKit.wifiIR_setRfRelayMode(true, 0x2B7E);
		IRKit.wifiIR_sendRfPairingCommand(true);
		try {
			// the relay's manager broadcasts: the module hears the pairing, then the IR frame
			String line = printed("UART ", 3000);
			assertTrue(line, line.startsWith("UART 0x0C 2P4G_TX payload ["));
			String[] b = line.substring(line.indexOf('[') + 1, line.length() - 1).split(" ");
			assertEquals("7E 2B A9", b[1] + " " + b[2] + " " + b[3]);
			answer("BIRRemote.transmitIR [\"" + id + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]");
			line = printed("UART ", 3000);
			assertTrue(line, line.startsWith("UART 0x0C 2P4G_TX payload ["));
			b = line.substring(line.indexOf('[') + 1, line.length() - 1).split(" ");
			assertEquals("7E 2B 90", b[1] + " " + b[2] + " " + b[3]);
		} finally {
			// Direct sending is restored even when an assertion fails, so the blaster check below
			// and later tests reach the module.
			IRKit.wifiIR_setRfRelayMode(false, 0);
		}

		final List<byte[]> sent = new ArrayList<byte[]>();
		// A caller's blaster gets the frame in UART form, and its `sendData` result, 7 here,
		// becomes the transmit result.
		IRKit.setIRHW(new BIRIRBlaster() {
			public void setReceiveDataCallback(BIRReceiveDataCallback rdc) {
			}

			public int isConnection() {
				return 0;
			}

			public int sendData(byte[] data) {
				sent.add(data);
				return 7;
			}
		});
		assertEquals(7, answer("BIRRemote.transmitIR [\"" + id + "\",\"IR_KEY_POWER_TOGGLE\",\"\"]").getInt("data"));
		assertArrayEquals(UARTFormat.ToUARTFormat(38000, join(POWER, NEC_REPEAT)), sent.get(0));
		// A TEST remote sends a fixed NEC frame with code 0xFF0000FF and no repeat.
		String test = create("Pridaza.createRemote [\"TEST\",\"\",\"\"]");
		answer("BIRRemote.transmitIR [\"" + test + "\",\"IR_KEY_TEST\",\"\"]");
		assertArrayEquals(UARTFormat.ToUARTFormat(38000, IrData.wave(9000, 4500, 0xFF0000FFL, 32, 560, 560, 1690, 40000)), sent.get(1));
		// While the blaster is installed nothing reaches the module.
		assertNull(frame(500));
	}

	/** What one learning round reported: the formats matched so far, then the cloud's remotes. */
	private static class Search implements BIRReader.BIRReaderRemoteMatchCallback {
		List<ReaderMatchResult> formats;
		List<RemoteMatchResult> remotes;
		/**
		 * Holds either a format error or a cloud error; `learn` stops waiting once this or
		 * `remotes` is set.
		 */
		Object failed;

		public void onFormatMatchSucceeded(List<ReaderMatchResult> list) {
			formats = list;
		}

		public void onFormatMatchFailed(FormatParsingErrorCode errorCode) {
			failed = errorCode;
		}

		public void onRemoteMatchSucceeded(List<RemoteMatchResult> list) {
			remotes = list;
		}

		public void onRemoteMatchFailed(CloudMatchErrorCode errorCode) {
			failed = errorCode;
		}
	}

	private Search learn(BIRReader reader, boolean newSearch, BIRReader.PREFER_REMOTE_TYPE prefer, int[] wave) throws Exception {
		// The module is given the wave to report at 38000 Hz before the reader starts learning, so
		// the round has a code to read.
		module.learn(38000, wave);
		Search search = new Search();
		reader.startLearningAndSearchCloud(newSearch, prefer, search);
		// Pumps the host for at most 250 × 20 ms, until the cloud answers or a step fails.
		for (int i = 0; i < 250 && search.remotes == null && search.failed == null; i++)
			host.pump(20);
		return search;
	}

	private static String models(List<RemoteMatchResult> remotes) {
		// Each remote appears as type/brand/model, joined with commas.
		String s = "";
		for (RemoteMatchResult r : remotes)
			s += (s.isEmpty() ? "" : ",") + r.typeId + "/" + r.brandId + "/" + r.modelName;
		return s;
	}

	@Test
	public void learnedCodesGiveFormatsAndCloudRemotes() throws Exception {
		final BIRReader[] reader = new BIRReader[1];
		IRKit.createIRReader(false, new BIRReaderCallback() {
			public void onReaderCreated(BIRReader readerObject) {
				reader[0] = readerObject;
			}

			public void onReaderCreateFailed() {
			}
		});
		// The reader is created asynchronously, so this waits for `onReaderCreated`.
		for (int i = 0; i < 250 && reader[0] == null; i++)
			host.pump(20);
		assertNotNull(reader[0]);

		Search search = learn(reader[0], true, BIRReader.PREFER_REMOTE_TYPE.TV, POWER);
		assertEquals("NEC_F_38K", search.formats.get(0).formatId);
		assertEquals(0x20D0, search.formats.get(0).customCode);
		assertEquals(0x12, search.formats.get(0).keyCode);
		// AUR-TV1 and AUR-TV2 share this power frame, so both match.
		assertEquals("1/101/AUR-TV1,1/101/AUR-TV2", models(search.remotes));
		// a second key narrows the same search
		search = learn(reader[0], false, BIRReader.PREFER_REMOTE_TYPE.TV,
				IrData.wave(9000, 4500, 0x20D0 | (0x3AL << 16) | (0xC5L << 24), 32, 560, 560, 1690, 40000));
		assertEquals(2, search.formats.size());
		assertEquals("1/101/AUR-TV2", models(search.remotes));

		// NEC reads this code too (custom 0xFB04); NEC-C8 checks its inverted custom byte, so it comes first
		search = learn(reader[0], true, BIRReader.PREFER_REMOTE_TYPE.TV,
				IrData.wave(9000, 4500, 0x04 | (0xFBL << 8) | (0x0FL << 16) | (0xF0L << 24), 32, 560, 560, 1690, 40000));
		assertEquals("NEC-C8_F_38K", search.formats.get(0).formatId);
		assertEquals("1/102/BOR-L32,1/102/BOR-L40", models(search.remotes));

		// A 48-bit AC wave: the cloud search gives two AC models, and `ACMatcher` alone names it
		// AC_PD48_F_38K.
		int[] ac = IrData.wave(4400, 4400, 0x0A03, 48, 540, 540, 1620, 5200);
		search = learn(reader[0], true, BIRReader.PREFER_REMOTE_TYPE.AC, ac);
		assertTrue(search.formats.get(0).isAc());
		assertEquals("2/201/AUR-AC1,2/201/AUR-AC3", models(search.remotes));
		ACMatcher matcher = ACMatcherCreater.Create(false, null);
		assertEquals("AC_PD48_F_38K", matcher.match(ac, 38000));
	}
}
