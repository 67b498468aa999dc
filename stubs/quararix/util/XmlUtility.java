package quararix.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Stand-in for the host's DOM helpers: the members that the module calls.
 */
public class XmlUtility {

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document newDocument() {
		return newBuilder().newDocument();
	}

	public static Document parse(String xml) {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
		}
	}

	/** The first child element with the given tag name, or null. */
	public static Element getChildElementByTagName(Element parent, String tagName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tagName.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The node's text, or null for no node. */
	public static String getTextContent(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static void setTextContent(Element element, String text) {
		element.setTextContent(text);
	}

	/** The node as XML text. */
	public static String save(Node node) {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a CDATA attribute for SAX output; a null value adds none. */
	public static void addAttribute(AttributesImpl attrs, String name, String value) {
		if (value != null) {
			attrs.addAttribute("", "", name, "CDATA", value);
		}
	}

	/**
	 * Sets the bean's properties from the element's child elements: a child <name>text</name> is
	 * passed to a public setName(String). Children with no such setter are left out.
	 */
	public static void loadObject(Element element, Object bean) {
		for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = n.getNodeName();
				try {
					Method setter = bean.getClass().getMethod(
							"set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class);
					setter.invoke(bean, n.getTextContent());
				} catch (NoSuchMethodException e) {
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot set " + name, e);
				}
			}
		}
	}
}
