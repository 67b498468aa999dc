package quararix.freequery.report;

import org.w3c.dom.Element;

import quararix.util.ValueType;

/**
 * Stand-in for the host's output field of a report, kept as the attributes of its field element.
 */
public class ReportField {

	private final Element elem;

	ReportField(Element elem) {
		this.elem = elem;
	}

	public String getId() {
		return ReportParameterBO.attribute(elem, "id");
	}

	public void setId(String id) {
		ReportParameterBO.attribute(elem, "id", id);
	}

	public String getName() {
		return ReportParameterBO.attribute(elem, "name");
	}

	public String getAlias() {
		return ReportParameterBO.attribute(elem, "alias");
	}

	public void setAlias(String alias) {
		ReportParameterBO.attribute(elem, "alias", alias);
	}

	public String getDataFormat() {
		return ReportParameterBO.attribute(elem, "format");
	}

	public void setFormat(String format) {
		ReportParameterBO.attribute(elem, "format", format);
	}

	public ValueType getDataType() {
		String type = ReportParameterBO.attribute(elem, "data-type");
		return type == null ? null : ValueType.valueOf(type);
	}

	public void setAggregateMethod(String aggregateMethod) {
		ReportParameterBO.attribute(elem, "aggregate-method", aggregateMethod);
	}
}
