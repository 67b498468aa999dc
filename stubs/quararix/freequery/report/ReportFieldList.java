package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's output fields of a report, kept as field children of its element.
 */
public class ReportFieldList {

	private final Element elem;

	public ReportFieldList(Element elem) {
		this.elem = elem;
	}

	public ReportField createReportField() {
		Element field = elem.getOwnerDocument().createElement("field");
		elem.appendChild(field);
		return new ReportField(field);
	}

	public List<ReportField> toList() {
		List<ReportField> ret = new ArrayList<ReportField>();
		for (Element field : ReportParameterBO.children(elem, "field")) {
			ret.add(new ReportField(field));
		}
		return ret;
	}
}
