/*
 * Holds the XML fixtures the IR engine tests parse, with helpers that turn a fixture into a stream
 * or a temporary file and that build a pulse-distance wave. NEC and REL are two formats, one with
 * a repeat frame and one with a release frame. REMOTE uses NEC by default, and one of its keys
 * overrides format and custom to REL. SET wraps REMOTE with a second remote that repeats one key
 * id.
 */
package com.pridaza.remote_nat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small data files of the IR engine stand-in for the tests, in the formats IrEngine documents.
 */
public class IrData {
	public static final String NEC = "<irformat id=\"NEC_F_38K\" freq=\"38000\">"
			+ "<zero>+560 -560</zero><one>+560 -1690</one>"
			+ "<normal>+9000 -4500 C16 K8 ~K8 +560 -40000</normal>"
			+ "<repeat>+9000 -2250 +560 -96000</repeat></irformat>";

	/** No repeat frame, a release frame, the custom code MSB first. */
	public static final String REL = "<irformat id=\"REL_F_36K\" freq=\"36000\" msb=\"1\">"
			+ "<zero>+500 -500</zero><one>+500 -1500</one>"
			+ "<normal>+3000 -3000 C4 K4 +500 -20000</normal>"
			+ "<release>+3000 -6000 +500 -20000</release></irformat>";

	public static final String REMOTE = "<remote id=\"KK-LED32\" maker=\"Konka\" models=\"LED32F1, LED32F2\""
			+ " format=\"NEC_F_38K\" custom=\"0x40BF\">"
			+ "<key id=\"IR_KEY_POWER_TOGGLE\" code=\"0x12\"/>"
			+ "<key id=\"IR_KEY_MUTE\" format=\"REL_F_36K\" custom=\"0x9\" code=\"0x3,0x4\"/></remote>";

	public static final String SET = "<remotes brand=\"Konka\">" + REMOTE
			+ "<remote id=\"KK-LED40\" maker=\"Konka\" format=\"NEC_F_38K\" custom=\"0x40BF\">"
			+ "<key id=\"IR_KEY_VOLUME_UP\" code=\"0x1A\"/><key id=\"IR_KEY_POWER_TOGGLE\" code=\"0x12\"/>"
			+ "</remote></remotes>";

	public static final String AC_FORMAT = "<irformat id=\"AC_KK24_F_38K\" freq=\"38000\">"
			+ "<zero>+500 -500</zero><one>+500 -1500</one>"
			+ "<normal>+4000 -4000 D24 +500 -8000</normal></irformat>";

	/**
	 * Encodes as UTF-8 so the parser sees the same bytes that file() writes.
	 */
	public static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	public static String file(String xml) throws Exception {
		// The file is removed when the JVM exits, and the path is returned for the APIs that read
		// from a file name.
		File f = File.createTempFile("irdata", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** The wave of a pulse-distance frame: lead, the bits LSB first, trailer. */
	public static int[] wave(int lead1, int lead2, long bits, int count, int mark, int zero, int one, int gap) {
		// There are two lead entries, a mark and a space per bit, and a closing mark and gap; for
		// example count 2 and bits 0b10 give [lead1, lead2, mark, zero, mark, one, mark, gap].
		int[] w = new int[count * 2 + 4];
		w[0] = lead1;
		w[1] = lead2;
		for (int i = 0; i < count; i++) {
			w[2 + 2 * i] = mark;
			w[3 + 2 * i] = ((bits >> i) & 1) == 1 ? one : zero;
		}
		w[w.length - 2] = mark;
		w[w.length - 1] = gap;
		return w;
	}
}
