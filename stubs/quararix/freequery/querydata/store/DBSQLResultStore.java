package quararix.freequery.querydata.store;

import quararix.freequery.querydata.GridData;
import quararix.freequery.report.BusinessViewState;

/**
 * Stand-in for the host's result store of a business view query, read page by page.
 */
public class DBSQLResultStore {

	private final String businessViewId;
	private final BusinessViewState state;

	public DBSQLResultStore(String businessViewId, BusinessViewState state) {
		this.businessViewId = businessViewId;
		this.state = state;
	}

	public GridData getGridData(int page) {
		throw new UnsupportedOperationException("DBSQLResultStore.getGridData");
	}

	public String getExecuteSql() {
		throw new UnsupportedOperationException("DBSQLResultStore.getExecuteSql");
	}

	/** Nothing is held open until a query runs. */
	public void close() {
	}
}
