package quararix.catalogtree;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.decisionpanel.parameter.CatalogElement;
import quararix.usermanager.IUserManagerModule;

/**
 * Stand-in for the host's catalog export hook: it writes the resources of the types it accepts
 * as XML.
 */
public abstract class Exporter {

	protected IUserManagerModule userManagerModule;

	protected ICatalogTreeModule catalogTreeModule;

	public Exporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule) {
		this.userManagerModule = userManagerModule;
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ICatalogElement element);

	public abstract void export(ICatalogElement element, TransformerHandler handler) throws SAXException;

	/**
	 * The element's id, name, alias, desc and order among its siblings as attributes; an importer
	 * reads them back.
	 */
	protected AttributesImpl buildAttributes(ICatalogElement element) {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "id", element.getId());
		addAttribute(attrs, "name", element.getName());
		addAttribute(attrs, "alias", element.getAlias());
		addAttribute(attrs, "desc", ((CatalogElement) element).getDesc());
		addAttribute(attrs, "order", Integer.toString(((CatalogElement) element).getOrder()));
		return attrs;
	}

	private static void addAttribute(AttributesImpl attrs, String name, String value) {
		if (value != null) {
			attrs.addAttribute("", "", name, "CDATA", value);
		}
	}
}
