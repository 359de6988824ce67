/*
 * Parses each fixture through IRRemoteAPI and checks the fields read back from the IR format, the
 * single remote and the remote set. The remote's required format ids come both from its default
 * format and from a key's own format override. The set's key ids are merged across remotes in
 * first-seen order, with duplicates dropped. It ends with two edge cases: an AC remote whose
 * document is split across two streams, and a remote set whose only remote has no keys.
 */
package com.pridaza.remote_nat;

import com.pridaza.remote_nat.ac.irdata.ACRemoteData;
import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.picker.IRPicker;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.io.SequenceInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridaza.remote_nat.IrData.stream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * IRRemoteAPI reads an IR format, a remote and a remote set from streams.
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
		// NEC_F_38K comes from the remote's default, and REL_F_36K from the mute key's own format
		// attribute.
		assertEquals(Arrays.asList("NEC_F_38K", "REL_F_36K"), remote.getRequiredIRFormatIds());

		IRTVRemoteSets set = IRRemoteAPI.readIRRemoteSetsXML(stream(IrData.SET));
		assertEquals("Konka", set.getBrandName());
		assertEquals(2, set.getRemoteCount());
		assertEquals("KK-LED40", set.getAll().get(1).getID());
		// IR_KEY_POWER_TOGGLE appears in both remotes but is listed once, and the second remote
		// adds only IR_KEY_VOLUME_UP at the end.
		assertArrayEquals(new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_MUTE", "IR_KEY_VOLUME_UP" }, set.getKeyIDs());
		assertEquals(Arrays.asList("NEC_F_38K", "REL_F_36K"), set.getRequiredIRFormatIds());

		// a stream that hands its bytes over in short reads, and a set whose remote has no keys
		ACRemoteData ac = new ACRemoteData();
		// SequenceInputStream ends a read at the boundary between its two streams, so load must
		// keep reading until the closing tag arrives.
		ac.load(new SequenceInputStream(stream("<acremote id=\"KK-AC1\" bytes=\"3\">"), stream(IrData.AC_FORMAT + "</acremote>")));
		assertEquals("KK-AC1", ac.getID());
		// load is expected to return true even when the only remote has no id'd keys.
		assertTrue(new IRPicker().load(IRRemoteAPI.readIRRemoteSetsXML(stream("<remotes><remote id=\"KK-NONE\"/></remotes>"))));
	}
}
