package quararix.freequery.querydata;

/**
 * Stand-in for the host's runner of SQL on a data source.
 */
public class SQLExecutor {

	public static GridData execute(String dataSourceId, String sql, int maxRows, boolean flag, boolean cacheable) {
		throw new UnsupportedOperationException("SQLExecutor.execute");
	}

	public static GridData executePrepareStatement(String dataSourceId, String sql, Object... args) {
		throw new UnsupportedOperationException("SQLExecutor.executePrepareStatement");
	}
}
