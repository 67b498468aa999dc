package quararix.olap.meta;

import quararix.param.IParameter;

/**
 * Stand-in for the host OLAP engine's parameter of an open query, with its current value.
 */
public class OutputOlapParameter extends OlapParameter implements IParameter {

	private String currentValue;
	private String currentDisplayValue;

	public String getCurrentValue() {
		return currentValue;
	}

	public String getCurrentDisplayValue() {
		return currentDisplayValue;
	}

	@Override
	public String getValue() {
		return currentValue;
	}

	@Override
	public String getDisplayValue() {
		return currentDisplayValue;
	}

	@Override
	public void setValue(String value, String displayValue) {
		currentValue = value;
		currentDisplayValue = displayValue;
	}
}
