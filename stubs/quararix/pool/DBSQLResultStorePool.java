package quararix.pool;

import quararix.freequery.querydata.store.DBSQLResultStore;

/**
 * Stand-in for the host's pool of cached query results. Running queries comes with the report
 * engines.
 */
public class DBSQLResultStorePool {

	private static final DBSQLResultStorePool instance = new DBSQLResultStorePool();

	public static DBSQLResultStorePool getInstance() {
		return instance;
	}

	public DBSQLResultStore borrowRequestObject(DBSQLResultStoreKey key) {
		throw new UnsupportedOperationException("DBSQLResultStorePool.borrowRequestObject");
	}
}
