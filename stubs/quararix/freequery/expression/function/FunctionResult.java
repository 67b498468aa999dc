package quararix.freequery.expression.function;

/**
 * Stand-in for the host's result of a function: its value as SQL text.
 */
public class FunctionResult {

	private String sqlStr;

	public String getSqlStr() {
		return sqlStr;
	}
}
