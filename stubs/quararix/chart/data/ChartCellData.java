package quararix.chart.data;

/**
 * Stand-in for the host chart engine's data cell: a value and its display text.
 */
public class ChartCellData {

	private Object value;
	private String displayValue;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
