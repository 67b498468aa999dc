package quararix.catalogtree;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's imported resource: an element written by an Exporter, whose tag name is
 * the resource type and whose attributes hold the rest.
 */
public class ImportResourceItem {

	private final Element element;

	public ImportResourceItem(Element element) {
		this.element = element;
	}

	private String attribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public Element getElement() {
		return element;
	}

	public String getType() {
		return element.getTagName();
	}

	public String getId() {
		return attribute("id");
	}

	public String getName() {
		return attribute("name");
	}

	public String getAlias() {
		return attribute("alias");
	}

	public String getCustomImage() {
		return attribute("customImage");
	}

	public String getPath() {
		return attribute("path");
	}

	public String getPath2() {
		return attribute("path2");
	}
}
