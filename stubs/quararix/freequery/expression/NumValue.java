package quararix.freequery.expression;

import java.math.BigDecimal;

import quararix.util.ValueType;

/**
 * Stand-in for the host's number parameter value.
 */
public class NumValue extends ParamValue {

	public NumValue(Double value, ValueType type) {
		super(type == ValueType.INTEGER ? Long.toString(value.longValue()) : BigDecimal.valueOf(value).toPlainString());
	}
}
