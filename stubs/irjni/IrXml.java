package irjni;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Part of the IR_JNI stand-in (see IrEngine): reading its plain XML files.
 */
final class IrXml {
	private IrXml() {
	}

	/** The root element of an XML document; its name must be the one given. */
	static Element root(byte[] data, String name) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// errors are thrown, not printed
		builder.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		Element root = builder.parse(new ByteArrayInputStream(data)).getDocumentElement();
		if (!root.getTagName().equals(name)) {
			throw new IllegalArgumentException("expected <" + name + "> but found <" + root.getTagName() + ">");
		}
		return root;
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** The element's direct children with that name, in document order. */
	static List<Element> children(Element e, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	static Element child(Element e, String name) {
		List<Element> found = children(e, name);
		return found.isEmpty() ? null : found.get(0);
	}

	static String childText(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent();
	}

	/** The attribute, or def when it is absent or empty. */
	static String attr(Element e, String name, String def) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? def : v;
	}

	static String required(Element e, String name) {
		String v = e.getAttribute(name);
		if (v.isEmpty()) {
			throw new IllegalArgumentException("<" + e.getTagName() + "> needs " + name);
		}
		return v;
	}

	static int integer(Element e, String name, int def) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? def : (int) number(v);
	}

	/** A decimal or "0x" hex number. */
	static long number(String text) {
		String t = text.trim().toLowerCase();
		return t.startsWith("0x") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t);
	}
}
