package irjni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Part of the IR_JNI stand-in (see IrEngine): an AC remote (<acremote>), its engine (the state its
 * keys change and the wave of that state) and a combine of several engines.
 */
final class IrAc {
	private IrAc() {
	}

	static final class Key {
		String id;
		int byteIndex;
		int bit;
		int bits;
		final List<String> options = new ArrayList<String>();
		final List<Integer> values = new ArrayList<Integer>();
		int defaultIndex;
		String stepKey;
		int stepBy;
		String activeKey;
		String activeOption;
	}

	static final class Timer {
		String id;
		int byteIndex;
		int step;
		int max;
	}

	/** An AC remote file. */
	static final class Spec {
		String id;
		String maker;
		int bytes;
		int display;
		boolean rtc;
		int timerMode;
		boolean countDown;
		boolean clock;
		IrFormatSpec format;
		final Map<String, Key> keys = new LinkedHashMap<String, Key>();
		final List<Timer> timers = new ArrayList<Timer>();
		int rtcByte = -1;
		int sumByte = -1;
		int sumFrom;
		int sumTo;

		Spec() {
		}

		Spec(Element e) {
			id = IrXml.required(e, "id");
			maker = IrXml.attr(e, "maker", "");
			bytes = IrXml.integer(e, "bytes", 0);
			display = IrXml.integer(e, "display", 0);
			rtc = IrXml.integer(e, "rtc", 0) == 1;
			timerMode = IrXml.integer(e, "timermode", 0);
			countDown = IrXml.integer(e, "countdown", 0) == 1;
			clock = IrXml.integer(e, "clock", 0) == 1;
			Element f = IrXml.child(e, "irformat");
			if (f == null) {
				throw new IllegalArgumentException("AC remote " + id + " has no <irformat>");
			}
			format = new IrFormatSpec(f);
			for (Element k : IrXml.children(e, "key")) {
				Key key = new Key();
				key.id = IrXml.required(k, "id");
				key.byteIndex = IrXml.integer(k, "byte", 0);
				key.bit = IrXml.integer(k, "bit", 0);
				key.bits = IrXml.integer(k, "bits", 0);
				for (Element o : IrXml.children(k, "option")) {
					key.options.add(IrXml.required(o, "id"));
					key.values.add((int) IrXml.number(IrXml.required(o, "value")));
				}
				if (!k.getAttribute("min").isEmpty()) {
					int min = IrXml.integer(k, "min", 0);
					for (int n = min; n <= IrXml.integer(k, "max", min); n++) {
						key.options.add(String.valueOf(n));
						key.values.add(n - min);
					}
				}
				key.defaultIndex = Math.max(0, key.options.indexOf(IrXml.attr(k, "default", "")));
				String step = IrXml.attr(k, "step", null);
				if (step != null) {
					String[] parts = step.split(":");
					key.stepKey = parts[0];
					key.stepBy = Integer.parseInt(parts[1].replace("+", ""));
				}
				String active = IrXml.attr(k, "active", null);
				if (active != null) {
					String[] parts = active.split("=");
					key.activeKey = parts[0];
					key.activeOption = parts[1];
				}
				keys.put(key.id, key);
			}
			for (Element t : IrXml.children(e, "timer")) {
				Timer timer = new Timer();
				timer.id = IrXml.required(t, "id");
				timer.byteIndex = IrXml.integer(t, "byte", 0);
				timer.step = Math.max(1, IrXml.integer(t, "step", 1));
				timer.max = IrXml.integer(t, "max", 1440);
				timers.add(timer);
			}
			Element r = IrXml.child(e, "rtc");
			if (r != null) {
				rtcByte = IrXml.integer(r, "byte", 0);
			}
			Element s = IrXml.child(e, "sum");
			if (s != null) {
				sumByte = IrXml.integer(s, "byte", 0);
				sumFrom = IrXml.integer(s, "from", 0);
				sumTo = IrXml.integer(s, "to", 0);
			}
		}
	}

	/** The engine of one AC remote: the current option of each option key, timers and clock. */
	static final class Engine {
		final Spec spec;
		final Map<String, Integer> current = new LinkedHashMap<String, Integer>();
		final Map<String, Integer> timerMinutes = new LinkedHashMap<String, Integer>();
		int rtcHour;
		int rtcMinute;

		Engine(Spec spec) {
			this.spec = spec;
			for (Key k : spec.keys.values()) {
				if (!k.options.isEmpty()) {
					current.put(k.id, k.defaultIndex);
				}
			}
		}

		String[] allKeys() {
			return spec.keys.keySet().toArray(new String[0]);
		}

		boolean isActive(String keyId) {
			Key k = spec.keys.get(keyId);
			if (k == null) {
				return false;
			}
			if (k.activeKey == null) {
				return true;
			}
			Key on = spec.keys.get(k.activeKey);
			Integer index = current.get(k.activeKey);
			return on != null && index != null && on.options.get(index).equals(k.activeOption);
		}

		String[] activeKeys() {
			List<String> result = new ArrayList<String>();
			for (String id : spec.keys.keySet()) {
				if (isActive(id)) {
					result.add(id);
				}
			}
			return result.toArray(new String[0]);
		}

		String[] options(String keyId) {
			Key k = spec.keys.get(keyId);
			return k == null ? new String[0] : k.options.toArray(new String[0]);
		}

		int currentOption(String keyId) {
			Integer index = current.get(keyId);
			return index == null ? -1 : index;
		}

		/** Applies a key; false (nothing changed) for an inactive or unknown key or option. */
		boolean keyHit(String keyId, String optionId) {
			if (!isActive(keyId)) {
				return false;
			}
			Key k = spec.keys.get(keyId);
			if (!k.options.isEmpty()) {
				int index;
				if (optionId != null) {
					index = k.options.indexOf(optionId);
					if (index < 0) {
						return false;
					}
				} else {
					index = (current.get(k.id) + 1) % k.options.size();
				}
				current.put(k.id, index);
			} else if (k.stepKey != null) {
				Key target = spec.keys.get(k.stepKey);
				if (target == null || target.options.isEmpty()) {
					return false;
				}
				int index = current.get(target.id) + k.stepBy;
				current.put(target.id, Math.max(0, Math.min(target.options.size() - 1, index)));
			}
			return true;
		}

		void setTimer(String suffix, int h, int m) {
			for (Timer t : spec.timers) {
				if (t.id.toUpperCase().endsWith(suffix)) {
					timerMinutes.put(t.id, Math.max(0, Math.min(h * 60 + m, t.max)));
				}
			}
		}

		String[] timers() {
			String[] ids = new String[spec.timers.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = spec.timers.get(i).id;
			}
			return ids;
		}

		/** The state bytes: each option key's value in its bits, the timers, the clock, the sum. */
		byte[] state() {
			byte[] state = new byte[spec.bytes];
			for (Key k : spec.keys.values()) {
				if (k.options.isEmpty() || k.byteIndex >= state.length) {
					continue;
				}
				int mask = ((1 << k.bits) - 1) << k.bit;
				int value = (k.values.get(current.get(k.id)) << k.bit) & mask;
				state[k.byteIndex] = (byte) ((state[k.byteIndex] & ~mask) | value);
			}
			for (Timer t : spec.timers) {
				Integer minutes = timerMinutes.get(t.id);
				if (t.byteIndex < state.length) {
					state[t.byteIndex] = (byte) (minutes == null ? 0 : minutes / t.step);
				}
			}
			if (spec.rtcByte >= 0 && spec.rtcByte + 1 < state.length) {
				state[spec.rtcByte] = (byte) rtcHour;
				state[spec.rtcByte + 1] = (byte) rtcMinute;
			}
			if (spec.sumByte >= 0 && spec.sumByte < state.length) {
				int sum = 0;
				for (int i = spec.sumFrom; i <= spec.sumTo && i < state.length; i++) {
					sum += state[i] & 0xFF;
				}
				state[spec.sumByte] = (byte) sum;
			}
			return state;
		}

		int[] wave() {
			return spec.format.wave(0, 0, 0, state());
		}

		/** One entry per option key: key id, current option id, its index. */
		List<String[]> storeData() {
			List<String[]> result = new ArrayList<String[]>();
			for (Map.Entry<String, Integer> e : current.entrySet()) {
				Key k = spec.keys.get(e.getKey());
				result.add(new String[] { k.id, k.options.get(e.getValue()), String.valueOf(e.getValue()) });
			}
			return result;
		}

		/** Sets each key to its option (by id, else by index); false, changing nothing, on a bad one. */
		boolean restore(List<String[]> items) {
			Map<String, Integer> next = new LinkedHashMap<String, Integer>(current);
			for (String[] item : items) {
				Key k = item[0] == null ? null : spec.keys.get(item[0]);
				if (k == null || k.options.isEmpty()) {
					return false;
				}
				int index = item[1] != null ? k.options.indexOf(item[1]) : Integer.parseInt(item[2]);
				if (index < 0 || index >= k.options.size()) {
					return false;
				}
				next.put(k.id, index);
			}
			current.putAll(next);
			return true;
		}
	}

	/** Several AC engines driven as one (ACCombine). */
	static final class Combine {
		final List<Engine> engines = new ArrayList<Engine>();

		String[] allKeys() {
			List<String> ids = new ArrayList<String>();
			for (Engine e : engines) {
				for (String k : e.spec.keys.keySet()) {
					if (!ids.contains(k)) {
						ids.add(k);
					}
				}
			}
			return ids.toArray(new String[0]);
		}

		Engine first(String keyId) {
			for (Engine e : engines) {
				if (e.spec.keys.containsKey(keyId)) {
					return e;
				}
			}
			return null;
		}

		void keyHit(String keyId, String optionId) {
			for (Engine e : engines) {
				e.keyHit(keyId, optionId);
			}
		}

		/** Each option key once, from the first engine that has it. */
		List<String[]> storeData() {
			List<String[]> result = new ArrayList<String[]>();
			List<String> seen = new ArrayList<String>();
			for (Engine e : engines) {
				for (String[] item : e.storeData()) {
					if (!seen.contains(item[0])) {
						seen.add(item[0]);
						result.add(item);
					}
				}
			}
			return result;
		}

		/** Gives each engine the items for its keys; false when an item fits none. */
		boolean restore(List<String[]> items) {
			for (String[] item : items) {
				if (first(item[0]) == null) {
					return false;
				}
			}
			boolean ok = true;
			for (Engine e : engines) {
				List<String[]> mine = new ArrayList<String[]>();
				for (String[] item : items) {
					if (e.spec.keys.containsKey(item[0])) {
						mine.add(item);
					}
				}
				ok &= e.restore(mine);
			}
			return ok;
		}
	}
}
