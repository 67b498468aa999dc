package quararix.repository;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.util.DBType;
import quararix.util.ValueType;

/**
 * Stand-in for the host's DDL helper. It writes the DDL of the embedded HSQLDB database.
 */
public class UpgradeHelper {

	private static String columnType(ValueType type) {
		switch (type) {
		case ASCII:
			return "CLOB";
		case INTEGER:
			return "INTEGER";
		case DATETIME:
			return "TIMESTAMP";
		default:
			return "VARCHAR(1000)";
		}
	}

	/** A create table statement; nullable[i] belongs to columns[i], and primaryKeys may be null. */
	public static String getCreateSQL(DBType type, String table, String[] columns, ValueType[] types,
			boolean[] nullable, String[] primaryKeys) {
		StringBuilder sql = new StringBuilder("create table ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i > 0 ? ", " : "").append(columns[i]).append(' ').append(columnType(types[i]));
			if (!nullable[i]) {
				sql.append(" not null");
			}
		}
		if (primaryKeys != null && primaryKeys.length > 0) {
			sql.append(", primary key (").append(String.join(", ", primaryKeys)).append(')');
		}
		return sql.append(')').toString();
	}

	public static String getAddColumnSQL(DBType type, String table, String column, ValueType valueType,
			boolean nullable) {
		return "alter table " + table + " add column " + column + " " + columnType(valueType)
				+ (nullable ? "" : " not null");
	}

	public static String getDropColumnSQL(DBType type, String table, String column) {
		return "alter table " + table + " drop column " + column;
	}

	/**
	 * What a database needs before a table's columns are altered, or "" when it needs nothing. The
	 * embedded database needs nothing.
	 */
	public static String getBeforeAddPrimaryKeySQL(DBType type, String[] primaryKeys, String table) {
		return "";
	}

	public static boolean isTableExists(Connection conn, String table) throws SQLException {
		DatabaseMetaData meta = conn.getMetaData();
		try (ResultSet rs = meta.getTables(null, null, table.toUpperCase(), new String[] { "TABLE" })) {
			return rs.next();
		}
	}

	public static boolean isFieldExists(Connection conn, String table, String field) throws SQLException {
		DatabaseMetaData meta = conn.getMetaData();
		try (ResultSet rs = meta.getColumns(null, null, table.toUpperCase(), field.toUpperCase())) {
			return rs.next();
		}
	}
}
