package quararix.complexreport.report;

/**
 * Stand-in for the host free report engine's report cell. Its value is a DSColumn when the cell
 * shows a column of a data set.
 */
public class CellElement {

	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
