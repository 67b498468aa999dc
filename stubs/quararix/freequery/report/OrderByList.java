package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's sort order of a report, kept as orderby children of its element.
 */
public class OrderByList {

	private final Element elem;

	public OrderByList(Element elem) {
		this.elem = elem;
	}

	public void setOrderBy(String fieldId, String order) {
		Element orderBy = null;
		for (Element e : ReportParameterBO.children(elem, "orderby")) {
			if (fieldId.equals(e.getAttribute("field"))) {
				orderBy = e;
			}
		}
		if (orderBy == null) {
			orderBy = elem.getOwnerDocument().createElement("orderby");
			orderBy.setAttribute("field", fieldId);
			elem.appendChild(orderBy);
		}
		ReportParameterBO.attribute(orderBy, "order", order);
	}

	/** Each entry holds a field id and its order, which is null where the field gives none. */
	public List<String[]> toList() {
		List<String[]> ret = new ArrayList<String[]>();
		for (Element orderBy : ReportParameterBO.children(elem, "orderby")) {
			ret.add(new String[] { orderBy.getAttribute("field"), ReportParameterBO.attribute(orderBy, "order") });
		}
		return ret;
	}
}
