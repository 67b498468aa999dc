package quararix.repository;

import quararix.util.DBType;

/**
 * Stand-in for the host's repository: the database that holds the host's and the modules' tables,
 * which is the embedded HSQLDB database.
 */
public class Repository {

	public DBType getDatabaseType() {
		return DBType.HSQL;
	}
}
