package quararix.freequery.expression;

import quararix.util.ValueType;

/**
 * Stand-in for the host's value of a multiple-choice parameter: the comma-separated values become
 * an SQL list such as 'a','b' or 1,2.
 */
public class MultiValue extends ParamValue {

	public MultiValue(String values, ValueType type) {
		super(toSql(values, type == ValueType.INTEGER || type == ValueType.DOUBLE));
	}

	private static String toSql(String values, boolean numbers) {
		StringBuilder sql = new StringBuilder();
		for (String value : values.split(",")) {
			if (sql.length() > 0) {
				sql.append(',');
			}
			value = value.trim();
			sql.append(numbers ? value : "'" + value.replace("'", "''") + "'");
		}
		return sql.toString();
	}
}
