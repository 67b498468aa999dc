package quararix.freequery.expression;

import quararix.util.DBType;
import quararix.util.ValueType;

/**
 * Stand-in for the host's date and time parameter value: the text as an SQL string literal, for
 * every database type.
 */
public class DateValue extends ParamValue {

	public DateValue(String value, ValueType type, DBType dbType) {
		super("'" + value + "'");
	}
}
