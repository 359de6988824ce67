package irjni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Part of the IR_JNI stand-in (see IrEngine): a TV-type remote (<remote>), its keys, a remote set
 * (<remotes>) and a remote joined with its formats (IRTVRemote).
 */
final class IrRemoteSpec {
	/** One key of a remote; index is the current one of its codes. */
	static final class Key {
		String id;
		String format;
		long custom;
		long[] codes;
		int index;

		long code() {
			return codes[index];
		}
	}

	String id;
	String maker;
	String[] models = new String[0];
	final Map<String, Key> keys = new LinkedHashMap<String, Key>();

	IrRemoteSpec() {
	}

	IrRemoteSpec(Element e) {
		id = IrXml.required(e, "id");
		maker = IrXml.attr(e, "maker", "");
		String models = IrXml.attr(e, "models", "");
		this.models = models.isEmpty() ? new String[0] : models.split("\\s*,\\s*");
		String format = IrXml.attr(e, "format", null);
		String custom = IrXml.attr(e, "custom", "0");
		for (Element k : IrXml.children(e, "key")) {
			Key key = new Key();
			key.id = IrXml.required(k, "id");
			key.format = IrXml.attr(k, "format", format);
			key.custom = IrXml.number(IrXml.attr(k, "custom", custom));
			String[] codes = IrXml.required(k, "code").split(",");
			key.codes = new long[codes.length];
			for (int i = 0; i < codes.length; i++) {
				key.codes[i] = IrXml.number(codes[i]);
			}
			if (key.format == null) {
				throw new IllegalArgumentException("key " + key.id + " of " + id + " has no format");
			}
			keys.put(key.id, key);
		}
	}

	/** The key with that id, ignoring case; null when there is none. */
	Key key(String keyId) {
		if (keyId == null) {
			return null;
		}
		Key key = keys.get(keyId);
		if (key == null) {
			for (Key k : keys.values()) {
				if (k.id.equalsIgnoreCase(keyId)) {
					return k;
				}
			}
		}
		return key;
	}

	List<String> formatIds() {
		List<String> ids = new ArrayList<String>();
		for (Key k : keys.values()) {
			if (!ids.contains(k.format)) {
				ids.add(k.format);
			}
		}
		return ids;
	}

	/** A remote set: a brand and its remotes (null before anything is loaded). */
	static final class Set {
		String brand;
		List<IrRemoteSpec> remotes;

		Set() {
		}

		Set(Element e) {
			remotes = new ArrayList<IrRemoteSpec>();
			for (Element r : IrXml.children(e, "remote")) {
				remotes.add(new IrRemoteSpec(r));
			}
			if (remotes.isEmpty()) {
				throw new IllegalArgumentException("no <remote> in <remotes>");
			}
			brand = IrXml.attr(e, "brand", remotes.get(0).maker);
		}

		List<String> keyIds() {
			List<String> ids = new ArrayList<String>();
			for (IrRemoteSpec r : remotes) {
				for (String k : r.keys.keySet()) {
					if (!ids.contains(k)) {
						ids.add(k);
					}
				}
			}
			return ids;
		}

		List<String> formatIds() {
			List<String> ids = new ArrayList<String>();
			for (IrRemoteSpec r : remotes) {
				for (String f : r.formatIds()) {
					if (!ids.contains(f)) {
						ids.add(f);
					}
				}
			}
			return ids;
		}
	}

	/** A remote with the formats it was given (IRTVRemote); only keys with a format count. */
	static final class Tv {
		IrRemoteSpec remote = new IrRemoteSpec();
		final Map<String, IrFormatSpec> formats = new LinkedHashMap<String, IrFormatSpec>();

		/** The key, if its format was given; else null. */
		Key key(String keyId) {
			Key key = remote.key(keyId);
			return key != null && formats.containsKey(key.format) ? key : null;
		}

		IrFormatSpec format(Key key) {
			return formats.get(key.format);
		}

		List<Key> keys() {
			List<Key> result = new ArrayList<Key>();
			for (Key k : remote.keys.values()) {
				if (formats.containsKey(k.format)) {
					result.add(k);
				}
			}
			return result;
		}
	}

	/** A key with its format (IRTVKey). */
	static final class KeyRef {
		final Key key;
		final IrFormatSpec format;

		KeyRef(Key key, IrFormatSpec format) {
			this.key = key;
			this.format = format;
		}
	}
}
