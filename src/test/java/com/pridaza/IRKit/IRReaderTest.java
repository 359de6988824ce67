/*
 * Checks how `IRReader` matches learned codes. `IRCompressData` packs a raw timing wave into the
 * compressed form a module sends. `IRReader`, set up with the NEC and REL TV formats and one AC
 * format file, loads that data back. It then reports the frequency, the wave count and the best
 * and possible format matches.
 */
package com.pridaza.IRKit;

import com.pridaza.IRKit.BIRReader.ReaderMatchResult;
import com.pridaza.remote_nat.IrData;
import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.remote_nat.converter.IRCompressData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Format matching of learned codes: the compressed data a module sends, read back and matched
 * against the TV and AC formats.
 */
@RunWith(RobolectricTestRunner.class)
public class IRReaderTest {

	/**
	 * `load` must accept the frequency and wave before the compressed bytes are taken, otherwise
	 * there would be nothing to read back.
	 */
	private static byte[] learned(int freq, int[] wave) {
		IRCompressData compress = new IRCompressData();
		assertTrue(compress.load(freq, wave));
		return compress.getCompressedData();
	}

	private static IRReader reader() throws Exception {
		// loads the engine library, as IRKit does when it starts
		IRRemoteAPI.SetupJNI();
		IRReader reader = new IRReader();
		// The first list holds the TV format files and the second the AC format files.
		reader.init(Arrays.asList(IrData.file(IrData.NEC), IrData.file(IrData.REL)),
				Arrays.asList(IrData.file(IrData.AC_FORMAT)));
		return reader;
	}

	@Test
	public void aLearnedTvCodeMatchesItsFormatAndCodes() throws Exception {
		// The key byte 0x12 is followed by its inverse 0xED, as NEC frames carry, and the 0x40BF
		// custom code fills the low 16 bits.
		IRReader reader = reader();
		// jittered timings, the final gap not recorded
		int[] wave = IrData.wave(8900, 4450, 0x40BF | (0x12L << 16) | (0xEDL << 24), 32, 600, 520, 1650, 40000);
		assertTrue(reader.load(learned(38000, Arrays.copyOf(wave, wave.length - 1)), true, true));
		assertEquals(38000, reader.getFrequency());
		// 67 = 2 header timings + 32 bits × 2 + 1 stop mark, which is the 68 generated timings
		// minus the dropped final gap.
		assertEquals(67, reader.getWaveCount());
		List<ReaderMatchResult> best = reader.getBestMatches();
		// Only NEC matches, so REL adds neither a best match nor a possible match.
		assertEquals(1, best.size());
		assertEquals("NEC_F_38K", best.get(0).formatId);
		assertEquals(0x40BF, best.get(0).customCode);
		assertEquals(0x12, best.get(0).keyCode);
		assertEquals(0, reader.getPossibleMatches().size());
	}

	@Test
	public void aLearnedAcCodeMatchesItsAcFormat() throws Exception {
		IRReader reader = reader();
		// A 4000/4000 header with 24 data bits is matched to the KK24 AC format and reported as an
		// AC result.
		assertTrue(reader.load(learned(38000, IrData.wave(4000, 4000, 0x0A05, 24, 500, 500, 1500, 8000)), true, true));
		List<ReaderMatchResult> best = reader.getBestMatches();
		assertEquals("AC_KK24_F_38K", best.get(0).formatId);
		assertTrue(best.get(0).isAc());
	}
}
