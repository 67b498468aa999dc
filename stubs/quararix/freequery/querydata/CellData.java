package quararix.freequery.querydata;

import java.util.Date;

import quararix.util.ValueType;

/**
 * Stand-in for the host's cell of a query result: the members that the module calls.
 */
public class CellData {

	private Object value;
	private String displayValue;
	private ValueType type;

	public CellData(Object value, String displayValue, ValueType type) {
		this.value = value;
		this.displayValue = displayValue;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public boolean isNull() {
		return value == null;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}

	public int getIntValue() {
		return ((Number) value).intValue();
	}

	public Date getDateValue() {
		return (Date) value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}
}
