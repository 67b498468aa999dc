package quararix.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quararix.freequery.querydata.store.DBSQLResultStore;

/**
 * Stand-in for the host's pool of cached query results: it keeps one store per key, made on the
 * first request for that key.
 */
public class DBSQLResultStorePool {

	private static final DBSQLResultStorePool instance = new DBSQLResultStorePool();

	private final Map<DBSQLResultStoreKey, DBSQLResultStore> stores = new ConcurrentHashMap<DBSQLResultStoreKey, DBSQLResultStore>();

	public static DBSQLResultStorePool getInstance() {
		return instance;
	}

	public DBSQLResultStore borrowRequestObject(DBSQLResultStoreKey key) {
		return stores.computeIfAbsent(key, k -> new DBSQLResultStore(k.getBusinessViewId(), k.getState()));
	}
}
