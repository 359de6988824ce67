package com.pridaza.remote_nat;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.remote_nat.ac.api.ACFunError;
import com.pridaza.remote_nat.ac.api.StoreData;
import com.pridaza.remote_nat.ac.engine.ACEng;
import com.pridaza.remote_nat.ac.irdata.ACRemoteData;
import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.remote_nat.converter.IRCompressData;
import com.pridaza.remote_nat.converter.IRUncompressData;
import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVKey;
import com.pridaza.remote_nat.remote.IRTVRemote;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import static com.pridaza.remote_nat.IrData.stream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The IR engine stand-in behind remote_nat: reading its files (J32) and the rules the remotes,
 * the module and learning rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class IrEngineTest {

	@Test
	public void readsFormatRemoteAndRemoteSetFromStreams() throws Exception {
		IRFormat format = IRRemoteAPI.readIRFormatXML(stream(IrData.NEC));
		assertEquals("NEC_F_38K", format.getFormatID());
		assertEquals(38000, format.getCarrierFrequency());
		assertTrue(format.hasRepeatFrame());
		assertFalse(format.hasReleaseFrame());

		IRRemote remote = IRRemoteAPI.readIRDataXML(stream(IrData.REMOTE));
		assertEquals("KK-LED32", remote.getID());
		assertEquals("Konka", remote.getMaker());
		assertArrayEquals(new String[] { "LED32F1", "LED32F2" }, remote.getModels());
		assertEquals(Arrays.asList("IR_KEY_POWER_TOGGLE", "IR_KEY_MUTE"), remote.getAllKeyIDs());
		assertEquals(Arrays.asList("NEC_F_38K", "REL_F_36K"), remote.getRequiredIRFormatIds());

		IRTVRemoteSets set = IRRemoteAPI.readIRRemoteSetsXML(stream(IrData.SET));
		assertEquals("Konka", set.getBrandName());
		assertEquals(2, set.getRemoteCount());
		assertEquals("KK-LED40", set.getAll().get(1).getID());
		assertArrayEquals(new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_MUTE", "IR_KEY_VOLUME_UP" }, set.getKeyIDs());
		assertEquals(Arrays.asList("NEC_F_38K", "REL_F_36K"), set.getRequiredIRFormatIds());
	}

	@Test
	public void badFilesAreParseErrors() throws Exception {
		try {
			IRRemoteAPI.readIRDataXML(stream("<remote><key id=\"K\" code=\"1\"/></remote>"));
			fail("remote without id");
		} catch (XmlPullParserException expected) {
		}
		try {
			IRRemoteAPI.readIRFormatXML(stream("<irformat id=\"X\" freq=\"1\"><normal>+1 -1 +5</normal></irformat>"));
			fail("frame ending with a mark");
		} catch (XmlPullParserException expected) {
		}
		assertNull(IRRemoteAPI.getRequiredIRFormatList(stream("not xml")));
	}

	private static IRTVRemote tvRemote() throws Exception {
		ArrayList<IRFormat> formats = new ArrayList<IRFormat>();
		formats.add(IRRemoteAPI.readIRFormatXML(stream(IrData.NEC)));
		formats.add(IRRemoteAPI.readIRFormatXML(stream(IrData.REL)));
		return new IRTVRemote(IRRemoteAPI.readIRDataXML(stream(IrData.REMOTE)), formats);
	}

	@Test
	public void aKeyGivesItsFormatsTimingsAndFrequency() throws Exception {
		IRTVRemote tv = tvRemote();
		assertEquals(38000, tv.getCarrierFrequencyByKeyID("IR_KEY_POWER_TOGGLE"));
		long bits = 0x40BF | (0x12L << 16) | (0xEDL << 24);
		assertArrayEquals(IrData.wave(9000, 4500, bits, 32, 560, 560, 1690, 40000),
				tv.getKeyDataArrayByKeyID("IR_KEY_POWER_TOGGLE", IRTVRemote.KEY_TYPE_NORMAL));
		assertArrayEquals(new int[] { 9000, 2250, 560, 96000 },
				tv.getKeyDataArrayByKeyID("IR_KEY_POWER_TOGGLE", IRTVRemote.KEY_TYPE_REPEAT));

		// custom 0x9 MSB first, then the first key code 0x3 LSB first... in 4 bits MSB first
		assertEquals(36000, tv.getCarrierFrequencyByKeyID("IR_KEY_MUTE"));
		assertArrayEquals(new int[] { 3000, 3000, 500, 1500, 500, 500, 500, 500, 500, 1500,
				500, 500, 500, 500, 500, 1500, 500, 1500, 500, 20000 },
				tv.getKeyDataArrayByKeyID("IR_KEY_MUTE", IRTVRemote.KEY_TYPE_NORMAL));
		assertArrayEquals(new int[0], tv.getKeyDataArrayByKeyID("IR_KEY_MUTE", IRTVRemote.KEY_TYPE_REPEAT));
		assertTrue(tv.hasReleaseFrame("IR_KEY_MUTE"));
		assertArrayEquals(new int[] { 3000, 6000, 500, 20000 },
				tv.getKeyDataArrayByKeyID("IR_KEY_MUTE", IRTVRemote.KEY_TYPE_RELEASE));

		assertNull(tv.getFormatByKeyID("IR_KEY_MENU"));
		assertArrayEquals(new int[0], tv.getKeyDataArrayByKeyID("IR_KEY_MENU", IRTVRemote.KEY_TYPE_NORMAL));
	}

	@Test
	public void keysReportTheirCodesAndToggle() throws Exception {
		ArrayList<IRTVKey> keys = tvRemote().getAllSupportedKeys();
		assertEquals(2, keys.size());
		IRTVKey power = keys.get(0), mute = keys.get(1);
		assertEquals("IR_KEY_POWER_TOGGLE", power.getKeyName());
		assertEquals(0x40BF, power.getCustomCode());
		assertEquals(16, power.getCustomCodeBitCount());
		assertEquals(0x12, power.getKeyCode(false));
		assertEquals(2, mute.getKeyCodeCount());
		assertEquals(3, mute.getKeyCode(true));
		assertEquals(4, mute.getKeyCode(false));
	}

	@Test
	public void uartFramesRoundTrip() {
		byte[] frame = new IRUARTCommand((byte) 0x30, new byte[] { 1, 2, 3 }).getCommandBytes();
		assertArrayEquals(new byte[] { (byte) 0xA5, 0x30, 3, 0, 1, 2, 3, (byte) (0xA5 ^ 0x30 ^ 3 ^ 1 ^ 2 ^ 3) }, frame);
		IRUARTCommand parsed = new IRUARTCommand(frame);
		assertTrue(parsed.isValid());
		assertEquals(0x30, parsed.getCommandID());
		assertArrayEquals(new byte[] { 1, 2, 3 }, parsed.getPayload());
		assertEquals(5, new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_READ_VERSION, null).getCommandBytes().length);

		frame[5] ^= 1;
		IRUARTCommand broken = new IRUARTCommand(frame);
		assertFalse(broken.isValid());
		assertEquals(0, broken.getCommandID());
		assertNull(broken.getPayload());
	}

	@Test
	public void compressedLearningDataRoundTrips() {
		int[] wave = IrData.wave(9000, 4500, 0x12345678L, 32, 560, 560, 1690, 40000);
		IRCompressData compress = new IRCompressData();
		assertTrue(compress.load(38000, wave));
		IRUncompressData uncompress = new IRUncompressData();
		assertTrue(uncompress.load(compress.getCompressedData()));
		assertEquals(38000, uncompress.getCarrierFrequency());
		assertArrayEquals(wave, uncompress.getUncompressedData());

		assertFalse(compress.load(38000, new int[0]));
		assertFalse(uncompress.load(new byte[] { 1, 2, 3 }));
		assertEquals(-1, uncompress.getCarrierFrequency());
	}

	private static int[] acWave(int... state) {
		long bits = state[0] | (state[1] << 8) | (state[2] << 16);
		return IrData.wave(4000, 4000, bits, 24, 500, 500, 1500, 8000);
	}

	@Test
	public void anAcKeyHitChangesTheStateAndTheWave() throws Exception {
		ACRemoteData data = new ACRemoteData();
		data.load(stream(IrData.AC));
		ACEng ac = new ACEng(data);
		assertEquals("KK-AC1", ac.GetRemoteInfo().id);
		assertEquals(38000, ac.GetFreq());
		assertArrayEquals(acWave(0x02, 9, 0), ac.GetIRWave());
		assertArrayEquals(new String[] { "POWER" }, ac.GetActiveKeys_str());
		try {
			ac.KeyHit("TEMP_UP", null);
			fail("inactive key");
		} catch (ACFunError expected) {
		}

		ac.KeyHit("POWER", null);
		ac.KeyHit("TEMP_UP", null);
		ac.KeyHit("MODE", "HEAT");
		ac.SetOnTime(1, 30, 0);
		assertArrayEquals(acWave(0x05, 10, 3), ac.GetIRWave());
		assertEquals(10, ac.GetKeyOption("TEMP").currentOtpion);
		assertEquals("26", ac.GetKeyOption("TEMP").options[10]);
		assertEquals(4, ac.GetActiveKeys().length);

		StoreData[] saved = ac.GetRestoreData();
		ac.KeyHit("POWER", "OFF");
		assertTrue(ac.RestoreData(saved));
		assertEquals(1, ac.GetKeyOption("POWER").currentOtpion);
		saved[0].value = "BOGUS";
		assertFalse(ac.RestoreData(saved));
	}
}
