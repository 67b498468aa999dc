package quararix.freequery.expression;

/**
 * Stand-in for the host's value of a report parameter: toString gives the value as SQL text, as the
 * engine puts it into a business view's SQL.
 */
public abstract class ParamValue {

	private final String sql;

	protected ParamValue(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		return sql;
	}
}
