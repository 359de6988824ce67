package irjni;

import com.pridaza.remote_nat.ac.api.ACRemoteInfo;
import com.pridaza.remote_nat.ac.api.StoreData;
import com.pridaza.remote_nat.ac.api.TimerRange;
import com.pridaza.remote_nat.ac.engine.GUIDisplayF_xxx;
import com.pridaza.remote_nat.ac.engine.WaveData;
import com.pridaza.remote_nat.ac.irdata.ACRemoteData;
import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/*
 * Stand-in for the IR engine of the native library IR_JNI (libIR_JNI). The C part of the
 * stand-in (stubs/irjni/ir_jni.c, built by the Maven build) holds every native method that
 * com.pridaza.remote_nat declares and hands each call to a static method of this class, which
 * does the work in plain Java. The original engine and its file encoding are not reproduced: the
 * stand-in reads the plain XML described below, whatever the "encrypted" flag says.
 *
 * All files are UTF-8 XML. Numbers may be decimal or hex with "0x". Durations are in
 * microseconds (us), frequencies in Hz. Unknown elements and attributes are ignored.
 *
 * 1. IR format (a file of its own, the IR cloud's "format" answer; root element <irformat>)
 *
 *   <irformat id="NEC_F_38K" freq="38000" msb="0">
 *     <zero>+560 -560</zero>                  one data bit of value 0
 *     <one>+560 -1690</one>                   one data bit of value 1
 *     <normal>+9000 -4500 C16 K8 ~K8 +560 -40000</normal>
 *     <repeat>+9000 -2250 +560 -96000</repeat>    optional
 *     <release>+560 -40000</release>              optional
 *   </irformat>
 *
 *   id      format id, the name remotes and the cloud use for it (required)
 *   freq    carrier frequency in Hz (required)
 *   msb     "1": each data field is sent most significant bit first; default "0" (LSB first)
 *   <zero>, <one>: durations only (required when a frame holds a data field).
 *   A frame (<normal> required, <repeat>, <release>) is a list of tokens separated by blanks:
 *     +N      a mark (carrier on) of N us
 *     -N      a space (carrier off) of N us
 *     C<n>    the low n bits of the key's custom code, each sent as <zero> or <one>
 *     K<n>    the low n bits of the key's key code
 *     D<n>    the first n bits of an AC remote's state bytes (bit i = byte i/8, bit i%8)
 *     C<n>@<o>, K<n>@<o>, D<n>@<o>   the n bits starting at bit o (e.g. C8@8 = bits 8..15)
 *     ~ before a field (~K8) sends its bits inverted.
 *   The last token of every frame must be a space. A key's wave for a frame: the tokens
 *   expanded, a leading space dropped, neighbouring durations of the same kind added together,
 *   so the wave starts with a mark, alternates mark/space and has an even length. A format
 *   without <repeat> (or <release>) gives an empty array for that frame.
 *   The custom code's bit count (IRTVKey.getCustomCodeBitCount) is the highest bit a C field
 *   of <normal> reaches (C8 ~C8 -> 8; C16 -> 16; C8@8 -> 16).
 *
 * 2. Remote (a TV-type remote: the cloud's "remote" answer for a type, brand and model; the
 *    root of readIRDataXML)
 *
 *   <remote id="KK-LED32" maker="Konka" models="LED32F1,LED32F2" format="NEC_F_38K" custom="0x40BF">
 *     <key id="IR_KEY_POWER_TOGGLE" code="0x12"/>
 *     <key id="IR_KEY_VOLUME_UP" code="0x1A"/>
 *     <key id="IR_KEY_MENU" format="RC5_F_36K" custom="0" code="0x0C,0x80C"/>
 *   </remote>
 *
 *   id      remote (model) id: IRRemote.getID, the remote's module name (required)
 *   maker   brand name: IRRemote.getMaker; models: comma list for IRRemote.getModels
 *   format, custom: defaults for the keys; a key's own attribute wins. Every key needs a format
 *   and a code (custom defaults to 0).
 *   key id  the key id the app uses (IR_KEY_...); it is also the key's name (IRTVKey.getKeyName)
 *   code    one or more key codes, comma separated. Waves use the key's current code;
 *           IRTVKey.getKeyCode(true) answers the current code and moves on to the next (toggle
 *           keys). getKeyCodeCount is the number of codes.
 *   A remote's required formats are its keys' formats, in first-use order. IRTVRemote keeps
 *   only the keys whose format it was given; the others have no format, no wave, frequency 0.
 *   Key ids are looked up ignoring case. IRPickerKey gets the key's format, custom code and
 *   current code.
 *
 * 3. Remote set (the combined files, big and small, and the smart picker file; the root of
 *    readIRRemoteSetsXML)
 *
 *   <remotes brand="Konka">
 *     <remote ...>...</remote>      as in 2, any number (at least one)
 *   </remotes>
 *
 *   brand   IRTVRemoteSets.getBrandName (default: the first remote's maker). Key ids: every
 *   key id of the remotes, first-seen order, no duplicates; required formats likewise.
 *
 * 4. AC remote (type "2": the cloud's "remote" answer for an AC model; each model of an AC
 *    combine; root <acremote>). It holds its own IR format, whose frames send the state with
 *    D fields.
 *
 *   <acremote id="KK-AC100" maker="Konka" bytes="6" display="1" rtc="0" timermode="1"
 *             countdown="1" clock="0">
 *     <irformat id="AC_KK48_F_38K" freq="38000"> ... <normal>+4400 -4400 D48 +540 -5200</normal>
 *     </irformat>
 *     <key id="POWER" byte="0" bit="0" bits="1" default="OFF">
 *       <option id="OFF" value="0"/> <option id="ON" value="1"/>
 *     </key>
 *     <key id="MODE" byte="0" bit="1" bits="3" default="COOL" active="POWER=ON">
 *       <option id="AUTO" value="0"/> <option id="COOL" value="1"/> <option id="HEAT" value="4"/>
 *     </key>
 *     <key id="TEMP" byte="1" bit="0" bits="5" min="16" max="30" default="25" active="POWER=ON"/>
 *     <key id="TEMP_UP" step="TEMP:+1" active="POWER=ON"/>
 *     <key id="TEMP_DOWN" step="TEMP:-1" active="POWER=ON"/>
 *     <timer id="TIMER_ON" byte="3" step="30" max="1440"/>
 *     <timer id="TIMER_OFF" byte="4" step="30" max="1440"/>
 *     <rtc byte="..."/>                     optional: SetRTC writes hour, minute at byte, byte+1
 *     <sum byte="5" from="0" to="4"/>       optional: byte 5 = (byte 0 + ... + byte 4) & 0xFF
 *   </acremote>
 *
 *   id, maker: ACRemoteInfo.id / .maker. bytes: length of the state (all bytes start at 0).
 *   display (0 NO, 1 Yes, 2 Always), rtc, timermode, countdown, clock: the GUI feature.
 *   <key>: an option key (its value, written into bits bit..bit+bits-1 of byte, is the current
 *     option's value) has <option>s, or min/max: the options are the numbers min..max as text,
 *     value = number - min. default: the option id it starts with (default: the first).
 *     A step key (step="KEY:+n" or "KEY:-n") moves that key's option by n, stopping at its ends.
 *     A key with neither only resends the state. GetKeyOption of a key without options gives no
 *     options and current option -1.
 *     active="KEY=OPTION": the key is active only while that key has that option (default:
 *     always active). Keys are listed in file order.
 *   KeyHit(key, option): an inactive or unknown key, or an unknown option, fails and changes
 *     nothing. With an option, an option key takes it; with null it moves to its next option,
 *     wrapping round. Then the state bytes are rebuilt (sum last) and the wave (GetIRWave) is
 *     the <normal> frame with D = the state bytes; before any hit, that of the defaults.
 *   <timer>: SetOnTime(h,m,s) writes min(h*60+m, max)/step into the byte of the timer whose id
 *     ends in "ON" (SetOffTime: "OFF"); 0 = no timer. TimerRange: id, min = step, max, step
 *     (minutes).
 *   Store data (StoreData / ACStoreDataItem, one per option key, file order):
 *     mode = key id, value = current option id, state = current option index.
 *     RestoreData sets each listed key to its option (by id, else by index) and fails on an
 *     unknown key or option.
 *   AC combine (several <acremote> files): its keys are every key of the remotes, first-seen
 *     order; KeyHit goes to each remote that has the key (and accepts it); the options and
 *     store data of a key are the first remote's that has it; wave i is remote i's.
 *   AC format files for the AC matcher are <irformat> files as in 1 (ids start with "AC_").
 *
 * 5. UART command frame (IRUartCmd / IRUARTCommand; what goes to and comes back from the Wi-Fi
 *    IR module, over UDP or TCP, one or more frames back to back)
 *
 *   offset 0      0xA5, start byte (never 0x42, so no frame looks like a "BMS:" packet)
 *          1      command id (IR_UART_COMMAND_... or IR_UART_RESPONSE_...)
 *          2, 3   payload length n, little endian (0..65535)
 *          4..    n payload bytes
 *          4+n    check byte: XOR of bytes 0 .. 3+n
 *   A frame is 5+n bytes. load(bytes) accepts exactly one whole frame (start byte, length and
 *   check byte right); otherwise isValid is false, getCommandId 0 and getPayload null.
 *   load(id, payload) with a null payload gives n = 0. A datagram of MULTI_FRAME_DATA_TX holds
 *   several such frames; split them with the length field.
 *   IR_UART_COMMAND_2P4G_TX had no value anywhere: this stand-in uses 0x0C (unused by the rest).
 *   Payloads the app sends:
 *     FRAME_DATA_TX (0x02) / MULTI_FRAME_DATA_TX (0x0D): one IR frame as IrLearningFormat
 *       builds it (com.pridaza.irblaster.command.IrLearningFormat): [0..1] carrier Hz LE;
 *       [2] entry size, [3] high table offset (6), [4] low table offset, [5] pair table offset;
 *       high (mark) durations in us, 2 bytes LE each; low (space) durations in us, 2 bytes LE,
 *       a value above 0x7FFF stored as 0x8000 | (us / 8); one byte per (mark, space) pair:
 *       low nibble = high index, high nibble = low index; [2 bytes LE] pair count; then one
 *       4-bit pair index per pair, two per byte, the first in the low nibble (so at most 16
 *       distinct pairs and 16 distinct marks and spaces survive the nibbles).
 *     MODE_LEARNING (0x30), MODE_NORMAL (0x31), MODE_SLEEP (0x03), READ_VERSION (0x10): empty.
 *   Answers the app reads: LEARNING_OK (0x92) with compressed learning data (6.) as payload,
 *     LEARNING_FAIL (0x91) empty, FIRMWARE_VERSION (0x83) with the version text, ACK (0x7F)
 *     (sleeping), WAKEUP (0xA0) (awake), NAK (0x7E), SEND_IR_DONE (0x81).
 *
 * 6. Compressed learning data (IRCompressData output, IRUncompressData input; the payload of
 *    LEARNING_OK)
 *
 *   [0..1]        carrier frequency in Hz, little endian
 *   [2]           T, number of distinct durations (1..255)
 *   [3 .. 3+3T)   the distinct durations in us, 3 bytes little endian each (1..16777215)
 *   next 2 bytes  N, number of durations in the wave, little endian (1..65535)
 *   next N bytes  for each duration of the wave in order (mark first), its index in the table
 *   Compressing a wave (us, mark first) and uncompressing the result give back the same
 *   frequency and wave. Compressing fails on an empty wave or one of more than 65535 durations,
 *   a duration out of range, more than 255 distinct durations or a frequency above 65535.
 *   Uncompressing fails (frequency -1, no data) unless the bytes are exactly this layout.
 *
 * 7. Learning data (what FormatMatcher and ACMatcher.match(byte[]) take; IRReader builds it from
 *    the uncompressed wave): [0..1] carrier Hz LE, then one 2-byte LE value per duration in
 *    units of 4 us (IRReader rounds us / 4). ACMatcher.match(int[] us, carrier) takes the wave
 *    in us.
 *
 * 8. Format matching. A learned wave matches a format when, from its first mark, it runs
 *   through the format's <normal> frame (spaces before the first mark cost nothing, durations of
 *   the same kind may be merged as in the waves): each duration within the tolerance, every data bit
 *   read as <zero> or <one>, inverted fields equal to the inverse of their plain field, the
 *   frame's last space met by a space at least half as long or by the end of the wave (what
 *   follows is ignored). Best match: durations within 25% (at least 100 us) and carrier within
 *   4000 Hz of the format's; possible match: within 40% (at least 150 us), any carrier, and not
 *   a best match. The custom code and key code come from the C and K bits read. The AC matcher
 *   answers the first AC format that matches (best tolerances, any carrier), or null.
 *
 * 9. Loading. The library is loaded by IRRemoteAPI's class (IRKit loads it when it starts). Code
 *   that uses remote_nat or IRUARTCommand before IRKit has started calls IRRemoteAPI.SetupJNI()
 *   first, or a class's natInit is not found.
 */
public final class IrEngine {
	private IrEngine() {
	}

	// ---- handles: the Java objects' int/long context fields index this table ----

	private static final Map<Integer, Object> handles = new HashMap<Integer, Object>();
	private static int nextHandle = 1;

	private static Field handleField(Object self) throws NoSuchFieldException {
		for (Class<?> c = self.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals("mNativeContext") || f.getName().equals("mNativeClass")) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException("no native context in " + self.getClass());
	}

	/** Makes peer the engine object behind self. */
	static synchronized boolean bind(Object self, Object peer) {
		try {
			Field f = handleField(self);
			int handle = (int) f.getLong(self);
			if (handle == 0 || !handles.containsKey(handle)) {
				handle = nextHandle++;
				f.setInt(self, handle);
			}
			handles.put(handle, peer);
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static synchronized <T> T peer(Object self) {
		try {
			return (T) handles.get((int) handleField(self).getLong(self));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void drop(Object self) {
		try {
			Field f = handleField(self);
			handles.remove((int) f.getLong(self));
			f.setInt(self, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Object self, String name, Object value) {
		try {
			Field f = self.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(self, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void warn(String what, Exception e) {
		System.err.println("IR_JNI: " + what + ": " + e);
	}

	private static Element root(Object source, String name) throws Exception {
		return IrXml.root(source instanceof String ? IrXml.read((String) source) : (byte[]) source, name);
	}

	private static boolean loadFormat(Object self, Object source) {
		try {
			return bind(self, new IrFormatSpec(root(source, "irformat")));
		} catch (Exception e) {
			warn("IR format not loaded", e);
			return false;
		}
	}

	private static boolean loadRemote(Object self, Object source) {
		try {
			return bind(self, new IrRemoteSpec(root(source, "remote")));
		} catch (Exception e) {
			warn("remote not loaded", e);
			return false;
		}
	}

	private static boolean loadRemoteSet(Object self, Object source) {
		try {
			return bind(self, new IrRemoteSpec.Set(root(source, "remotes")));
		} catch (Exception e) {
			warn("remote set not loaded", e);
			return false;
		}
	}

	private static boolean loadAcRemote(Object self, Object source) {
		try {
			return bind(self, new IrAc.Spec(root(source, "acremote")));
		} catch (Exception e) {
			warn("AC remote not loaded", e);
			return false;
		}
	}

	private static boolean addFormat(IrCodec.Matcher matcher, String source, boolean isPath) {
		try {
			byte[] data = isPath ? IrXml.read(source) : source.getBytes("UTF-8");
			matcher.formats.add(new IrFormatSpec(IrXml.root(data, "irformat")));
			return true;
		} catch (Exception e) {
			warn("IR format not added", e);
			return false;
		}
	}

	private static String[] strings(List<String> list) {
		return list.toArray(new String[0]);
	}

	private static ACRemoteInfo info(IrAc.Spec spec) {
		ACRemoteInfo info = new ACRemoteInfo();
		info.id = spec.id;
		info.maker = spec.maker;
		return info;
	}

	private static StoreData[] storeData(List<String[]> items) {
		StoreData[] result = new StoreData[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new StoreData();
			result[i].mode = items.get(i)[0];
			result[i].value = items.get(i)[1];
			result[i].state = Integer.parseInt(items.get(i)[2]);
		}
		return result;
	}

	private static List<String[]> items(StoreData[] sd) {
		List<String[]> items = new ArrayList<String[]>();
		for (StoreData d : sd) {
			items.add(new String[] { d.mode, d.value, String.valueOf(d.state) });
		}
		return items;
	}

	private static IrCodec.Match match(List<IrCodec.Match> list, int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	// ---- class initialisers: nothing to set up ----

	static void StoreData_natInit(Object cls) {
	}

	static void ACCombine_natInit(Object cls) {
	}

	static void ACEng_natInit(Object cls) {
	}

	static void ACRemoteData_natInit(Object cls) {
	}

	static void ACMatcher_natInit(Object cls) {
	}

	static void ACMatcher_natTT(Object cls) {
	}

	static void IRCompressData_natInit(Object cls) {
	}

	static void IRUartCmd_natInit(Object cls) {
	}

	static void IRUncompressData_natInit(Object cls) {
	}

	static void FormatMatcher_natInit(Object cls) {
	}

	static void IRRemote_natInit(Object cls) {
	}

	static void IRFormat_natInit(Object cls) {
	}

	static void IRPickerKey_natInit(Object cls) {
	}

	static void IRTVKey_natInit(Object cls) {
	}

	static void IRTVRemote_natInit(Object cls) {
	}

	static void IRTVRemoteSets_natInit(Object cls) {
	}

	// ---- IRFormat ----

	static boolean IRFormat_nativeConstruct(Object self) {
		return bind(self, new IrFormatSpec());
	}

	static void IRFormat_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRFormat_loadXmlFile(Object self, byte[] data) {
		return loadFormat(self, data);
	}

	static boolean IRFormat_loadXmlFile2(Object self, String path, boolean encrypted) {
		return loadFormat(self, path);
	}

	static String IRFormat_natGetFormatID(Object self) {
		return IrEngine.<IrFormatSpec>peer(self).id;
	}

	static int IRFormat_natGetCarrierFrequency(Object self) {
		return IrEngine.<IrFormatSpec>peer(self).freq;
	}

	static boolean IRFormat_natHasRepeatFrame(Object self) {
		return IrEngine.<IrFormatSpec>peer(self).hasFrame(1);
	}

	static boolean IRFormat_natHasReleaseFrame(Object self) {
		return IrEngine.<IrFormatSpec>peer(self).hasFrame(2);
	}

	// ---- IRRemote ----

	static boolean IRRemote_nativeConstruct(Object self) {
		return bind(self, new IrRemoteSpec());
	}

	static void IRRemote_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRRemote_loadXmlFile(Object self, byte[] data) {
		return loadRemote(self, data);
	}

	static boolean IRRemote_loadXmlFile2(Object self, String path, boolean encrypted) {
		return loadRemote(self, path);
	}

	static String IRRemote_getID(Object self) {
		return IrEngine.<IrRemoteSpec>peer(self).id;
	}

	static String IRRemote_getMaker(Object self) {
		return IrEngine.<IrRemoteSpec>peer(self).maker;
	}

	static String[] IRRemote_getModels(Object self) {
		return IrEngine.<IrRemoteSpec>peer(self).models.clone();
	}

	static String[] IRRemote_natGetAllKeyIDs(Object self) {
		return strings(new ArrayList<String>(IrEngine.<IrRemoteSpec>peer(self).keys.keySet()));
	}

	static String[] IRRemote_natRequiredIRFormatIds(Object self) {
		return strings(IrEngine.<IrRemoteSpec>peer(self).formatIds());
	}

	// ---- IRTVRemoteSets ----

	static boolean IRTVRemoteSets_nativeConstruct(Object self) {
		return bind(self, new IrRemoteSpec.Set());
	}

	static void IRTVRemoteSets_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRTVRemoteSets_loadXmlFile(Object self, byte[] data) {
		return loadRemoteSet(self, data);
	}

	static boolean IRTVRemoteSets_loadXmlFile2(Object self, String path, boolean encrypted) {
		return loadRemoteSet(self, path);
	}

	static IRRemote[] IRTVRemoteSets_natGetRemote(Object self) {
		IrRemoteSpec.Set set = peer(self);
		if (set.remotes == null) {
			return null;
		}
		IRRemote[] remotes = new IRRemote[set.remotes.size()];
		for (int i = 0; i < remotes.length; i++) {
			remotes[i] = new IRRemote((Object) null);
			bind(remotes[i], set.remotes.get(i));
		}
		return remotes;
	}

	static String[] IRTVRemoteSets_natGetRequiredIRFormatIds(Object self) {
		IrRemoteSpec.Set set = peer(self);
		return set.remotes == null ? null : strings(set.formatIds());
	}

	static String[] IRTVRemoteSets_natGetKeyIDs(Object self) {
		IrRemoteSpec.Set set = peer(self);
		return set.remotes == null ? null : strings(set.keyIds());
	}

	static String IRTVRemoteSets_natGetBrandName(Object self) {
		return IrEngine.<IrRemoteSpec.Set>peer(self).brand;
	}

	// ---- IRTVRemote ----

	static boolean IRTVRemote_nativeConstruct(Object self) {
		return bind(self, new IrRemoteSpec.Tv());
	}

	static void IRTVRemote_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRTVRemote_natInitThis(Object self, IRRemote remote, IRFormat[] formats) {
		IrRemoteSpec.Tv tv = peer(self);
		tv.remote = peer(remote);
		for (IRFormat f : formats) {
			IrFormatSpec spec = peer(f);
			if (spec != null && spec.id != null) {
				tv.formats.put(spec.id, spec);
			}
		}
		return true;
	}

	static IRTVKey[] IRTVRemote_natGetAllSupportKeys(Object self) {
		IrRemoteSpec.Tv tv = peer(self);
		List<IrRemoteSpec.Key> keys = tv.keys();
		IRTVKey[] result = new IRTVKey[keys.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new IRTVKey((Object) null);
			bind(result[i], new IrRemoteSpec.KeyRef(keys.get(i), tv.format(keys.get(i))));
		}
		return result;
	}

	static int IRTVRemote_natGetCarrierFrequencyByKeyId(Object self, String keyId) {
		IrRemoteSpec.Tv tv = peer(self);
		IrRemoteSpec.Key key = tv.key(keyId);
		return key == null ? 0 : tv.format(key).freq;
	}

	/** keyType 0 normal, 1 repeat, 2 release; an empty array for an unknown key or type. */
	static int[] IRTVRemote_natGetGeneralKeyDataArrayByKeyID(Object self, String keyId, int keyType) {
		IrRemoteSpec.Tv tv = peer(self);
		IrRemoteSpec.Key key = tv.key(keyId);
		if (key == null || keyType < 0 || keyType > 2) {
			return new int[0];
		}
		return tv.format(key).wave(keyType, key.custom, key.code(), new byte[0]);
	}

	static IRFormat IRTVRemote_natGetIRFormatByKeyId(Object self, String keyId) {
		IrRemoteSpec.Tv tv = peer(self);
		IrRemoteSpec.Key key = tv.key(keyId);
		if (key == null) {
			return null;
		}
		IRFormat format = new IRFormat((Object) null);
		bind(format, tv.format(key));
		return format;
	}

	// ---- IRTVKey ----

	static boolean IRTVKey_nativeConstruct(Object self) {
		return bind(self, new IrRemoteSpec.KeyRef(null, null));
	}

	static void IRTVKey_nativeFinalize(Object self) {
		drop(self);
	}

	static String IRTVKey_natGetKeyName(Object self) {
		return IrEngine.<IrRemoteSpec.KeyRef>peer(self).key.id;
	}

	/** The current code; with fetchNext the key then moves on to its next code. */
	static int IRTVKey_natGetKeyCode(Object self, boolean fetchNext) {
		IrRemoteSpec.Key key = IrEngine.<IrRemoteSpec.KeyRef>peer(self).key;
		synchronized (key) {
			long code = key.code();
			if (fetchNext) {
				key.index = (key.index + 1) % key.codes.length;
			}
			return (int) code;
		}
	}

	static int IRTVKey_natGetKeyCodeCount(Object self) {
		return IrEngine.<IrRemoteSpec.KeyRef>peer(self).key.codes.length;
	}

	static int IRTVKey_natGetCustomCode(Object self) {
		return (int) IrEngine.<IrRemoteSpec.KeyRef>peer(self).key.custom;
	}

	static int IRTVKey_natGetCustomCodeBitCount(Object self) {
		return IrEngine.<IrRemoteSpec.KeyRef>peer(self).format.customBits();
	}

	// ---- IRPickerKey ----

	static boolean IRPickerKey_natLoad(Object self, IRRemote remote, String keyId) {
		IrRemoteSpec spec = remote == null ? null : IrEngine.<IrRemoteSpec>peer(remote);
		IrRemoteSpec.Key key = spec == null ? null : spec.key(keyId);
		if (key == null) {
			return false;
		}
		setField(self, "mFormatId", key.format);
		setField(self, "mCustomCode", key.custom);
		setField(self, "mKeyCode", (int) key.code());
		return true;
	}

	// ---- ACRemoteData ----

	static boolean ACRemoteData_nativeConstruct(Object self) {
		return bind(self, new IrAc.Spec());
	}

	static void ACRemoteData_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean ACRemoteData_loadXmlFile2(Object self, String path, boolean encrypted) {
		return loadAcRemote(self, path);
	}

	static boolean ACRemoteData_natLoadXmlBuffer(Object self, byte[] data) {
		return loadAcRemote(self, data);
	}

	static ACRemoteInfo ACRemoteData_natGetACName(Object self) {
		return info(IrEngine.<IrAc.Spec>peer(self));
	}

	static String ACRemoteData_natGetID(Object self) {
		return IrEngine.<IrAc.Spec>peer(self).id;
	}

	// ---- ACEng ----

	static boolean ACEng_nativeConstruct(Object self) {
		return bind(self, null);
	}

	static void ACEng_nativeFinalize(Object self) {
		drop(self);
	}

	static void ACEng_natSetup(Object self, ACRemoteData acRemoteData) {
		bind(self, new IrAc.Engine(IrEngine.<IrAc.Spec>peer(acRemoteData)));
	}

	static GUIDisplayF_xxx ACEng_natGetGuiFeature(Object self) {
		IrAc.Spec spec = IrEngine.<IrAc.Engine>peer(self).spec;
		GUIDisplayF_xxx gui = new GUIDisplayF_xxx();
		gui.idisplayType = spec.display;
		gui.RTC = spec.rtc;
		gui.timerMode = spec.timerMode;
		gui.timerCountDown = spec.countDown;
		gui.timerClock = spec.clock;
		return gui;
	}

	static ACRemoteInfo ACEng_natGetRemoteInfo(Object self) {
		return info(IrEngine.<IrAc.Engine>peer(self).spec);
	}

	static boolean ACEng_natKeyHit(Object self, String keyId, String optionId) {
		return IrEngine.<IrAc.Engine>peer(self).keyHit(keyId, optionId);
	}

	static void ACEng_natSetOffTime(Object self, int h, int m, int s) {
		IrEngine.<IrAc.Engine>peer(self).setTimer("OFF", h, m);
	}

	static void ACEng_natSetOnTime(Object self, int h, int m, int s) {
		IrEngine.<IrAc.Engine>peer(self).setTimer("ON", h, m);
	}

	static void ACEng_natSetRTC(Object self, int h, int m, int s) {
		IrAc.Engine engine = peer(self);
		engine.rtcHour = h;
		engine.rtcMinute = m;
	}

	static String[] ACEng_natGetAllKeys(Object self) {
		return IrEngine.<IrAc.Engine>peer(self).allKeys();
	}

	static String[] ACEng_natGetKeyOption(Object self, String keyId) {
		return IrEngine.<IrAc.Engine>peer(self).options(keyId);
	}

	static int ACEng_natGetKeyCurrentOption(Object self, String keyId) {
		return IrEngine.<IrAc.Engine>peer(self).currentOption(keyId);
	}

	static String[] ACEng_natGetActiveKeys(Object self) {
		return IrEngine.<IrAc.Engine>peer(self).activeKeys();
	}

	static boolean ACEng_natIsKeyActive(Object self, String keyId) {
		return IrEngine.<IrAc.Engine>peer(self).isActive(keyId);
	}

	static int[] ACEng_natGetIRWave(Object self) {
		return IrEngine.<IrAc.Engine>peer(self).wave();
	}

	static int ACEng_natGetFreq(Object self) {
		return IrEngine.<IrAc.Engine>peer(self).spec.format.freq;
	}

	static String[] ACEng_natGetAllTimers(Object self) {
		return IrEngine.<IrAc.Engine>peer(self).timers();
	}

	static TimerRange[] ACEng_natGetTimerRange(Object self) {
		List<IrAc.Timer> timers = IrEngine.<IrAc.Engine>peer(self).spec.timers;
		TimerRange[] result = new TimerRange[timers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new TimerRange();
			result[i].timerId = timers.get(i).id;
			result[i].min = timers.get(i).step;
			result[i].max = timers.get(i).max;
			result[i].step = timers.get(i).step;
		}
		return result;
	}

	static StoreData[] ACEng_natGetRestoreData(Object self) {
		return storeData(IrEngine.<IrAc.Engine>peer(self).storeData());
	}

	static boolean ACEng_natRestoreData(Object self, StoreData[] sd) {
		return IrEngine.<IrAc.Engine>peer(self).restore(items(sd));
	}

	// ---- ACCombine ----

	static boolean ACCombine_nativeConstruct(Object self) {
		return bind(self, new IrAc.Combine());
	}

	static void ACCombine_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean ACCombine_natCreate(Object self, String[] paths, boolean encrypted) {
		IrAc.Combine combine = peer(self);
		List<IrAc.Engine> engines = new ArrayList<IrAc.Engine>();
		try {
			for (String path : paths) {
				engines.add(new IrAc.Engine(new IrAc.Spec(IrXml.root(IrXml.read(path), "acremote"))));
			}
		} catch (Exception e) {
			warn("AC combine not created", e);
			return false;
		}
		combine.engines.clear();
		combine.engines.addAll(engines);
		return !engines.isEmpty();
	}

	static void ACCombine_natKeyHit(Object self, String keyId, String optionId) {
		IrEngine.<IrAc.Combine>peer(self).keyHit(keyId, optionId);
	}

	static String[] ACCombine_natGetAllKeys(Object self) {
		return IrEngine.<IrAc.Combine>peer(self).allKeys();
	}

	static String[] ACCombine_natGetKeyOption(Object self, String keyId) {
		IrAc.Engine engine = IrEngine.<IrAc.Combine>peer(self).first(keyId);
		return engine == null ? new String[0] : engine.options(keyId);
	}

	static int ACCombine_natGetKeyCurrentOption(Object self, String keyId) {
		IrAc.Engine engine = IrEngine.<IrAc.Combine>peer(self).first(keyId);
		return engine == null ? -1 : engine.currentOption(keyId);
	}

	static int ACCombine_natGetLength(Object self) {
		return IrEngine.<IrAc.Combine>peer(self).engines.size();
	}

	static void ACCombine_natGetIRWave(Object self, int index, WaveData data) {
		IrAc.Engine engine = IrEngine.<IrAc.Combine>peer(self).engines.get(index);
		data.freq = engine.spec.format.freq;
		data.wave = engine.wave();
	}

	static StoreData[] ACCombine_natGetRestoreData(Object self) {
		return storeData(IrEngine.<IrAc.Combine>peer(self).storeData());
	}

	static boolean ACCombine_natRestoreData(Object self, StoreData[] sd) {
		return IrEngine.<IrAc.Combine>peer(self).restore(items(sd));
	}

	// ---- ACMatcher ----

	static boolean ACMatcher_nativeConstruct(Object self) {
		return bind(self, new IrCodec.Matcher());
	}

	static void ACMatcher_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean ACMatcher_natAddIRFormat(Object self, String source, boolean isPath) {
		return addFormat(IrEngine.<IrCodec.Matcher>peer(self), source, isPath);
	}

	static int ACMatcher_natGetAllIRFormatCount(Object self) {
		return IrEngine.<IrCodec.Matcher>peer(self).formats.size();
	}

	static String ACMatcher_natMatchRaw(Object self, int[] raw, int carrier) {
		return IrEngine.<IrCodec.Matcher>peer(self).firstMatch(raw);
	}

	static String ACMatcher_natMatchLearning(Object self, byte[] learningData) {
		return IrEngine.<IrCodec.Matcher>peer(self).firstMatch(IrCodec.wave(IrCodec.learned(learningData)));
	}

	// ---- FormatMatcher ----

	static boolean FormatMatcher_nativeConstruct(Object self) {
		return bind(self, new IrCodec.Matcher());
	}

	static void FormatMatcher_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean FormatMatcher_natAddFormat(Object self, String source, boolean isPath) {
		return addFormat(IrEngine.<IrCodec.Matcher>peer(self), source, isPath);
	}

	static void FormatMatcher_natLoadLearningData(Object self, byte[] learningData) {
		int[] learned = IrCodec.learned(learningData);
		IrEngine.<IrCodec.Matcher>peer(self).match(learned[0], IrCodec.wave(learned));
	}

	static int FormatMatcher_natGetNumberOfBestMatches(Object self) {
		return IrEngine.<IrCodec.Matcher>peer(self).best.size();
	}

	static int FormatMatcher_natGetNumberOfPossibleMatches(Object self) {
		return IrEngine.<IrCodec.Matcher>peer(self).possible.size();
	}

	static String FormatMatcher_natGetBestMatchFormatId(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).best, index);
		return m == null ? null : m.formatId;
	}

	static String FormatMatcher_natGetPossibleMatchFormatId(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).possible, index);
		return m == null ? null : m.formatId;
	}

	static long FormatMatcher_natGetCustomCodeOfBestMatch(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).best, index);
		return m == null ? -1 : m.customCode;
	}

	static long FormatMatcher_natGetCustomCodeOfPossibleMatch(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).possible, index);
		return m == null ? -1 : m.customCode;
	}

	static long FormatMatcher_natGetKeyCodeOfBestMatch(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).best, index);
		return m == null ? -1 : m.keyCode;
	}

	static long FormatMatcher_natGetKeyCodeOfPossibleMatch(Object self, int index) {
		IrCodec.Match m = match(IrEngine.<IrCodec.Matcher>peer(self).possible, index);
		return m == null ? -1 : m.keyCode;
	}

	// ---- IRUartCmd ----

	static boolean IRUartCmd_nativeConstruct(Object self) {
		return bind(self, new IrCodec.Uart());
	}

	static void IRUartCmd_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRUartCmd_natLoad1(Object self, byte commandId, byte[] payload) {
		return IrEngine.<IrCodec.Uart>peer(self).load(commandId, payload);
	}

	static boolean IRUartCmd_natLoad2(Object self, byte[] frame) {
		return IrEngine.<IrCodec.Uart>peer(self).load(frame);
	}

	static boolean IRUartCmd_natIsValid(Object self) {
		return IrEngine.<IrCodec.Uart>peer(self).valid;
	}

	static byte IRUartCmd_natGetCommandId(Object self) {
		return IrEngine.<IrCodec.Uart>peer(self).id;
	}

	static byte[] IRUartCmd_natGetPayload(Object self) {
		byte[] payload = IrEngine.<IrCodec.Uart>peer(self).payload;
		return payload == null ? null : payload.clone();
	}

	static byte[] IRUartCmd_natGetCommandBytes(Object self) {
		return IrEngine.<IrCodec.Uart>peer(self).bytes();
	}

	// ---- IRCompressData: the peer holds the last result ----

	static boolean IRCompressData_nativeConstruct(Object self) {
		return bind(self, new byte[1][]);
	}

	static void IRCompressData_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRCompressData_natLoad(Object self, int freq, int[] wave) {
		byte[][] box = peer(self);
		box[0] = IrCodec.compress(freq, wave);
		return box[0] != null;
	}

	static byte[] IRCompressData_natGetCompressedData(Object self) {
		return IrEngine.<byte[][]>peer(self)[0];
	}

	// ---- IRUncompressData: the peer holds {frequency, durations...} ----

	static boolean IRUncompressData_nativeConstruct(Object self) {
		return bind(self, new int[1][]);
	}

	static void IRUncompressData_nativeFinalize(Object self) {
		drop(self);
	}

	static boolean IRUncompressData_natLoad(Object self, byte[] compressed) {
		int[][] box = peer(self);
		box[0] = IrCodec.uncompress(compressed);
		return box[0] != null;
	}

	static int IRUncompressData_natGetCarrierFrequency(Object self) {
		int[] data = IrEngine.<int[][]>peer(self)[0];
		return data == null ? -1 : data[0];
	}

	static int[] IRUncompressData_natGetUncompressedData(Object self) {
		int[] data = IrEngine.<int[][]>peer(self)[0];
		return data == null ? null : IrCodec.wave(data);
	}
}
