package irjni;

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
 *     A key with neither only resends the state.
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
 *       4-bit pair index per pair, two per byte, the first in the low nibble.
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
 *   frequency and wave. Compressing fails on an empty wave, a duration out of range, more than
 *   255 distinct durations or a frequency above 65535.
 *
 * 7. Learning data (what FormatMatcher and ACMatcher.match(byte[]) take; IRReader builds it from
 *    the uncompressed wave): [0..1] carrier Hz LE, then one 2-byte LE value per duration in
 *    units of 4 us (IRReader rounds us / 4). ACMatcher.match(int[] us, carrier) takes the wave
 *    in us.
 *
 * 8. Format matching. A learned wave matches a format when, from its first duration, it runs
 *   through the format's <normal> frame: each duration within the tolerance, every data bit
 *   read as <zero> or <one>, inverted fields equal to the inverse of their plain field, the
 *   frame's last space met by a space at least half as long or by the end of the wave (what
 *   follows is ignored). Best match: durations within 25% (at least 100 us) and carrier within
 *   4000 Hz of the format's; possible match: within 40% (at least 150 us), any carrier, and not
 *   a best match. The custom code and key code come from the C and K bits read. The AC matcher
 *   answers the first AC format that matches (best tolerances, any carrier), or null.
 */
public final class IrEngine {
	private IrEngine() {
	}
}
