package quararix.freequery.repository;

import quararix.util.DBType;

/**
 * Stand-in for the host's stored relational data source: the members that the module calls.
 */
public class DataSource {

	private String id;
	private String name;
	private String alias;
	private DBType driverType;
	private String dbCharset;
	private String dbToCharset;

	/** A data source is the embedded database here, under the given id. */
	public DataSource(String id) {
		this.id = id;
		this.name = id;
		this.alias = id;
		this.driverType = DBType.HSQL;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public DBType getDriverType() {
		return driverType;
	}

	public String getDbCharset() {
		return dbCharset;
	}

	public String getDbToCharset() {
		return dbToCharset;
	}
}
