package irjni;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Part of the IR_JNI stand-in (see IrEngine): one IR format (<irformat>), the waves it gives a key
 * and the decoding of a learned wave against it.
 */
final class IrFormatSpec {
	static final int CUSTOM = 0, KEY = 1, DATA = 2;
	static final String[] FRAMES = { "normal", "repeat", "release" };

	/** A token of a frame: a signed duration (mark > 0, space < 0) or a data field. */
	private static final class Token {
		int duration;
		int kind = -1;
		boolean inverted;
		int count;
		int offset;
	}

	/** One data bit of a frame while decoding: which field bit it is. */
	private static final class Slot {
		final int kind;
		final boolean inverted;
		final int bit;

		Slot(int kind, boolean inverted, int bit) {
			this.kind = kind;
			this.inverted = inverted;
			this.bit = bit;
		}
	}

	final String id;
	final int freq;
	private final boolean msb;
	private final int[] zero;
	private final int[] one;
	/** normal, repeat, release; null where the format has none. */
	private final Token[][] frames = new Token[3][];

	/** An empty format, before anything is loaded. */
	IrFormatSpec() {
		id = null;
		freq = 0;
		msb = false;
		zero = one = new int[0];
	}

	IrFormatSpec(Element e) {
		id = IrXml.required(e, "id");
		freq = (int) IrXml.number(IrXml.required(e, "freq"));
		msb = "1".equals(e.getAttribute("msb"));
		zero = durations(IrXml.childText(e, "zero"));
		one = durations(IrXml.childText(e, "one"));
		for (int f = 0; f < 3; f++) {
			String text = IrXml.childText(e, FRAMES[f]);
			if (text != null && text.trim().length() > 0) {
				frames[f] = tokens(text);
			}
		}
		if (frames[0] == null) {
			throw new IllegalArgumentException("format " + id + " has no normal frame");
		}
	}

	private static int[] durations(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new int[0];
		}
		String[] parts = text.trim().split("\\s+");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].replace("+", ""));
		}
		return values;
	}

	private Token[] tokens(String text) {
		String[] parts = text.trim().split("\\s+");
		Token[] result = new Token[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			Token t = new Token();
			if (p.startsWith("+") || p.startsWith("-")) {
				t.duration = Integer.parseInt(p.replace("+", ""));
			} else {
				t.inverted = p.startsWith("~");
				String field = t.inverted ? p.substring(1) : p;
				t.kind = "CKD".indexOf(field.charAt(0));
				int at = field.indexOf('@');
				t.count = Integer.parseInt(at < 0 ? field.substring(1) : field.substring(1, at));
				t.offset = at < 0 ? 0 : Integer.parseInt(field.substring(at + 1));
				if (t.kind < 0 || zero.length == 0 || one.length == 0) {
					throw new IllegalArgumentException("bad token " + p + " in format " + id);
				}
			}
			result[i] = t;
		}
		if (result[result.length - 1].duration >= 0) {
			throw new IllegalArgumentException("a frame of format " + id + " does not end with a space");
		}
		return result;
	}

	boolean hasFrame(int frame) {
		return frames[frame] != null;
	}

	/** The highest bit a custom code field of the normal frame reaches. */
	int customBits() {
		int bits = 0;
		if (frames[0] != null) {
			for (Token t : frames[0]) {
				if (t.kind == CUSTOM) {
					bits = Math.max(bits, t.offset + t.count);
				}
			}
		}
		return bits;
	}

	/** How many data bits of the normal frame repeat a bit sent before (an inverted copy checks it). */
	int checkedBits() {
		List<Object> items = expand(frames[0]);
		java.util.Set<Integer> sent = new java.util.HashSet<Integer>();
		int checked = 0;
		for (Object item : items) {
			if (item instanceof Slot && !sent.add(((Slot) item).kind * 1024 + ((Slot) item).bit)) {
				checked++;
			}
		}
		return checked;
	}

	/** The bits a frame sends, in order: durations as Integer, data bits as Slot. */
	private List<Object> expand(Token[] frame) {
		List<Object> items = new ArrayList<Object>();
		for (Token t : frame) {
			if (t.kind < 0) {
				items.add(t.duration);
			} else {
				for (int i = 0; i < t.count; i++) {
					items.add(new Slot(t.kind, t.inverted, t.offset + (msb ? t.count - 1 - i : i)));
				}
			}
		}
		return items;
	}

	/**
	 * A frame's wave in us, mark first, even length; empty where the format has no such frame.
	 */
	int[] wave(int frame, long custom, long key, byte[] state) {
		if (frames[frame] == null) {
			return new int[0];
		}
		List<Integer> signed = new ArrayList<Integer>();
		for (Object item : expand(frames[frame])) {
			if (item instanceof Integer) {
				signed.add((Integer) item);
			} else {
				Slot s = (Slot) item;
				int bit;
				if (s.kind == DATA) {
					bit = s.bit / 8 < state.length ? (state[s.bit / 8] >> (s.bit % 8)) & 1 : 0;
				} else {
					bit = (int) (((s.kind == CUSTOM ? custom : key) >> s.bit) & 1);
				}
				for (int d : (bit ^ (s.inverted ? 1 : 0)) == 1 ? one : zero) {
					signed.add(d);
				}
			}
		}
		List<Integer> wave = new ArrayList<Integer>();
		int last = 0;
		for (int d : signed) {
			if (wave.isEmpty() && d < 0) {
				continue;
			}
			if (!wave.isEmpty() && (d > 0) == (last > 0)) {
				wave.set(wave.size() - 1, wave.get(wave.size() - 1) + Math.abs(d));
			} else {
				wave.add(Math.abs(d));
				last = d;
			}
		}
		int[] result = new int[wave.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = wave.get(i);
		}
		return result;
	}

	/**
	 * Reads a learned wave (us, mark first) as this format's normal frame with the given
	 * tolerance; null when it does not match, else {custom code, key code}.
	 */
	long[] decode(int[] learned, double tolerance, int minTolerance) {
		Decoder d = new Decoder(expand(frames[0]), learned, tolerance, minTolerance);
		if (learned.length == 0 || !d.go(0, 0, learned[0])) {
			return null;
		}
		return new long[] { d.value(CUSTOM), d.value(KEY) };
	}

	/**
	 * Backtracking over the data bits (durations match one way only). A bit read is the field's
	 * own bit, so a plain and an inverted field over the same bit must read the same value.
	 */
	private final class Decoder {
		private final List<Object> items;
		private final int[] w;
		private final double tolerance;
		private final int minTolerance;
		/** [kind][bit]: -1 not read yet, else the bit read. */
		private final int[][] bits = new int[3][1024];

		Decoder(List<Object> items, int[] w, double tolerance, int minTolerance) {
			this.items = items;
			this.w = w;
			this.tolerance = tolerance;
			this.minTolerance = minTolerance;
			for (int[] b : bits) {
				java.util.Arrays.fill(b, -1);
			}
		}

		long value(int kind) {
			long v = 0;
			for (int b = 0; b < 64; b++) {
				v |= ((long) Math.max(bits[kind][b], 0)) << b;
			}
			return v;
		}

		/** Position after matching d at (i, r), packed as i << 32 | r; -1 when it does not match. */
		private long step(int d, int i, int r, boolean last) {
			if (i >= w.length || (d < 0 && i == 0 && r == w[0])) {
				// spaces before the wave's first mark and after its end cost nothing
				return d < 0 ? ((long) i << 32) | r : -1;
			}
			if ((i % 2 == 0) != (d > 0)) {
				return -1;
			}
			int a = Math.abs(d);
			if (last) {
				return r >= a / 2 ? ((long) (i + 1) << 32) : -1;
			}
			int tol = Math.max((int) (a * tolerance), minTolerance);
			if (Math.abs(r - a) <= tol) {
				return ((long) (i + 1) << 32) | (i + 1 < w.length ? w[i + 1] : 0);
			}
			if (r - a > tol) {
				// merged with the next duration of the same kind
				return ((long) i << 32) | (r - a);
			}
			return -1;
		}

		boolean go(int e, int i, int r) {
			if (e == items.size()) {
				return true;
			}
			Object item = items.get(e);
			if (item instanceof Integer) {
				long p = step((Integer) item, i, r, e == items.size() - 1);
				return p >= 0 && go(e + 1, (int) (p >> 32), (int) p);
			}
			Slot s = (Slot) item;
			int before = bits[s.kind][s.bit];
			for (int v = 0; v < 2; v++) {
				if (before >= 0 && before != v) {
					continue;
				}
				bits[s.kind][s.bit] = v;
				long p = ((long) i << 32) | r;
				for (int d : (v ^ (s.inverted ? 1 : 0)) == 1 ? one : zero) {
					p = step(d, (int) (p >> 32), (int) p, false);
					if (p < 0) {
						break;
					}
				}
				if (p >= 0 && go(e + 1, (int) (p >> 32), (int) p)) {
					return true;
				}
				bits[s.kind][s.bit] = before;
			}
			return false;
		}
	}
}
