package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import quararix.util.XmlUtility;

/**
 * Stand-in for the host's parameters of a report, kept as param children of its element.
 */
public class ReportParamList {

	private final Element elem;
	private final SimpleReportBO report;

	public ReportParamList(Element elem, SimpleReportBO report) {
		this.elem = elem;
		this.report = report;
	}

	public Element toElement() {
		return elem;
	}

	public List<ReportParameterBO> toList() {
		List<ReportParameterBO> ret = new ArrayList<ReportParameterBO>();
		for (Element param : ReportParameterBO.children(elem, "param")) {
			ret.add(new ReportParameterBO(param, report));
		}
		return ret;
	}

	public ReportParameterBO getReportParam(String id) {
		for (ReportParameterBO param : toList()) {
			if (id.equals(param.getId())) {
				return param;
			}
		}
		return null;
	}

	public ReportParameterBO createReportParam() {
		Element param = elem.getOwnerDocument().createElement("param");
		elem.appendChild(param);
		return new ReportParameterBO(param, report);
	}

	/** The element as XML text. */
	@Override
	public String toString() {
		return XmlUtility.save(elem);
	}
}
