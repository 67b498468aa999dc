package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.Parameter;
import quararix.util.ValueType;

/**
 * Stand-in for the host's parameter of a report: its id, alias and values are the attributes of
 * its param element, and the rest comes from the business view parameter with the same id. The
 * other parameter properties are its own and stay empty.
 */
public class ReportParameterBO extends Parameter {

	private final Element elem;
	private final SimpleReportBO report;

	ReportParameterBO(Element elem, SimpleReportBO report) {
		this.elem = elem;
		this.report = report;
	}

	public Element toElement() {
		return elem;
	}

	public String getId() {
		return attribute(elem, "id");
	}

	public void setId(String id) {
		attribute(elem, "id", id);
	}

	public String getAlias() {
		return attribute(elem, "alias");
	}

	public void setAlias(String alias) {
		attribute(elem, "alias", alias);
	}

	public String getValue() {
		return attribute(elem, "value");
	}

	public void setValue(String value) {
		attribute(elem, "value", value);
	}

	public String getDisplayValue() {
		return attribute(elem, "display-value");
	}

	public void setDisplayValue(String displayValue) {
		attribute(elem, "display-value", displayValue);
	}

	public void setValue(String value, String displayValue) {
		setValue(value);
		setDisplayValue(displayValue);
	}

	/** The parameter of the report's business view with this id, or null. */
	public Parameter getReferencedParameter() {
		BusinessViewBO view = report.getBusinessView();
		String id = getId();
		if (view != null && id != null) {
			for (OutputParameter p : view.getOutputParameters()) {
				if (id.equals(p.getId())) {
					return p;
				}
			}
		}
		return null;
	}

	public String getName() {
		Parameter p = getReferencedParameter();
		return p == null ? null : p.getName();
	}

	public ValueType getType() {
		Parameter p = getReferencedParameter();
		return p == null ? null : p.getType();
	}

	public String getComponentDefine() {
		Parameter p = getReferencedParameter();
		return p == null ? null : p.getComponentDefine();
	}

	public DataSource getDataSource() {
		Parameter p = getReferencedParameter();
		return p == null ? null : p.getDataSource();
	}

	public boolean isMultSelect() {
		Parameter p = getReferencedParameter();
		return p != null && p.isMultSelect();
	}

	public boolean isDisplay() {
		Parameter p = getReferencedParameter();
		return p != null && p.isDisplay();
	}

	/** The attribute's value, or null where it is absent. */
	static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Sets the attribute, or removes it for null. */
	static void attribute(Element e, String name, String value) {
		if (value == null) {
			e.removeAttribute(name);
		} else {
			e.setAttribute(name, value);
		}
	}

	static List<Element> children(Element parent, String tagName) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tagName.equals(n.getNodeName())) {
				ret.add((Element) n);
			}
		}
		return ret;
	}
}
