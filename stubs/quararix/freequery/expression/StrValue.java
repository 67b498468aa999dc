package quararix.freequery.expression;

/**
 * Stand-in for the host's string parameter value; the caller passes the SQL literal, quotes included.
 */
public class StrValue extends ParamValue {

	public StrValue(String sql) {
		super(sql);
	}
}
