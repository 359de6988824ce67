package irjni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the IR_JNI stand-in (see IrEngine): the UART command frame, learning data compression
 * and format matching of learned waves.
 */
final class IrCodec {
	private IrCodec() {
	}

	static final int START = 0xA5;

	/** A UART command (IRUartCmd): valid, its id and payload. */
	static final class Uart {
		boolean valid;
		byte id;
		byte[] payload;

		boolean load(byte commandId, byte[] data) {
			valid = data == null || data.length <= 0xFFFF;
			id = valid ? commandId : 0;
			payload = valid ? (data == null ? new byte[0] : data.clone()) : null;
			return valid;
		}

		/** Accepts exactly one whole frame. */
		boolean load(byte[] frame) {
			valid = false;
			id = 0;
			payload = null;
			if (frame == null || frame.length < 5 || (frame[0] & 0xFF) != START) {
				return false;
			}
			int n = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
			if (frame.length != n + 5 || check(frame, n + 4) != frame[n + 4]) {
				return false;
			}
			valid = true;
			id = frame[1];
			payload = new byte[n];
			System.arraycopy(frame, 4, payload, 0, n);
			return true;
		}

		byte[] bytes() {
			if (!valid) {
				return null;
			}
			int n = payload.length;
			byte[] frame = new byte[n + 5];
			frame[0] = (byte) START;
			frame[1] = id;
			frame[2] = (byte) n;
			frame[3] = (byte) (n >> 8);
			System.arraycopy(payload, 0, frame, 4, n);
			frame[n + 4] = check(frame, n + 4);
			return frame;
		}

		private static byte check(byte[] frame, int length) {
			int x = 0;
			for (int i = 0; i < length; i++) {
				x ^= frame[i];
			}
			return (byte) x;
		}
	}

	/** Compressed learning data of a wave; null when it can't be compressed. */
	static byte[] compress(int freq, int[] wave) {
		if (wave == null || wave.length == 0 || wave.length > 0xFFFF || freq < 0 || freq > 0xFFFF) {
			return null;
		}
		List<Integer> table = new ArrayList<Integer>();
		byte[] indexes = new byte[wave.length];
		for (int i = 0; i < wave.length; i++) {
			if (wave[i] < 1 || wave[i] > 0xFFFFFF) {
				return null;
			}
			int index = table.indexOf(wave[i]);
			if (index < 0) {
				index = table.size();
				table.add(wave[i]);
			}
			indexes[i] = (byte) index;
		}
		if (table.size() > 255) {
			return null;
		}
		int t = table.size();
		byte[] data = new byte[3 + 3 * t + 2 + wave.length];
		data[0] = (byte) freq;
		data[1] = (byte) (freq >> 8);
		data[2] = (byte) t;
		for (int i = 0; i < t; i++) {
			int d = table.get(i);
			data[3 + 3 * i] = (byte) d;
			data[4 + 3 * i] = (byte) (d >> 8);
			data[5 + 3 * i] = (byte) (d >> 16);
		}
		int p = 3 + 3 * t;
		data[p] = (byte) wave.length;
		data[p + 1] = (byte) (wave.length >> 8);
		System.arraycopy(indexes, 0, data, p + 2, wave.length);
		return data;
	}

	/** {frequency, durations...} of compressed learning data; null when it is malformed. */
	static int[] uncompress(byte[] data) {
		if (data == null || data.length < 3) {
			return null;
		}
		int t = data[2] & 0xFF;
		int p = 3 + 3 * t;
		if (t == 0 || data.length < p + 2) {
			return null;
		}
		int n = (data[p] & 0xFF) | ((data[p + 1] & 0xFF) << 8);
		if (n == 0 || data.length != p + 2 + n) {
			return null;
		}
		int[] result = new int[n + 1];
		result[0] = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		for (int i = 0; i < n; i++) {
			int index = data[p + 2 + i] & 0xFF;
			if (index >= t) {
				return null;
			}
			int q = 3 + 3 * index;
			result[i + 1] = (data[q] & 0xFF) | ((data[q + 1] & 0xFF) << 8) | ((data[q + 2] & 0xFF) << 16);
		}
		return result;
	}

	/** {frequency, durations in us...} of learning data (durations in 4 us units). */
	static int[] learned(byte[] data) {
		if (data == null || data.length < 2) {
			return new int[] { 0 };
		}
		int[] result = new int[1 + (data.length - 2) / 2];
		result[0] = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		for (int i = 1; i < result.length; i++) {
			result[i] = 4 * ((data[2 * i] & 0xFF) | ((data[2 * i + 1] & 0xFF) << 8));
		}
		return result;
	}

	static int[] wave(int[] freqAndWave) {
		int[] wave = new int[freqAndWave.length - 1];
		System.arraycopy(freqAndWave, 1, wave, 0, wave.length);
		return wave;
	}

	/** A match: format id, custom code, key code. */
	static final class Match {
		final String formatId;
		final long customCode;
		final long keyCode;
		final int checkedBits;

		Match(IrFormatSpec format, long[] codes) {
			this.formatId = format.id;
			this.customCode = codes[0];
			this.keyCode = codes[1];
			this.checkedBits = format.checkedBits();
		}
	}

	/** The formats of a matcher (FormatMatcher, ACMatcher) and its last results. */
	static final class Matcher {
		final List<IrFormatSpec> formats = new ArrayList<IrFormatSpec>();
		final List<Match> best = new ArrayList<Match>();
		final List<Match> possible = new ArrayList<Match>();

		/**
		 * Best: 25% (100 us) and carrier within 4000 Hz; possible: 40% (150 us), any carrier. The
		 * best matches come in the order of how many bits their format checks, most first.
		 */
		void match(int freq, int[] wave) {
			best.clear();
			possible.clear();
			for (IrFormatSpec f : formats) {
				long[] codes = f.decode(wave, 0.25, 100);
				if (codes != null && Math.abs(freq - f.freq) <= 4000) {
					best.add(new Match(f, codes));
					continue;
				}
				codes = f.decode(wave, 0.40, 150);
				if (codes != null) {
					possible.add(new Match(f, codes));
				}
			}
			Collections.sort(best, new Comparator<Match>() {
				public int compare(Match a, Match b) {
					return b.checkedBits - a.checkedBits;
				}
			});
		}

		/** The first format the wave matches with the best tolerance, any carrier; or null. */
		String firstMatch(int[] wave) {
			for (IrFormatSpec f : formats) {
				if (f.decode(wave, 0.25, 100) != null) {
					return f.id;
				}
			}
			return null;
		}
	}
}
