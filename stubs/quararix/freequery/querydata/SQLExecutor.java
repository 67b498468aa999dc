package quararix.freequery.querydata;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import quararix.QuararixException;
import quararix.oltp.FreeQueryModule;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;
import quararix.util.ValueType;

/**
 * Stand-in for the host's runner of SQL on a data source. Every data source is the embedded
 * database here, so the data source id is not used; the rows come back as a grid.
 */
public class SQLExecutor {

	public static GridData execute(String dataSourceId, String sql, int maxRows, boolean flag, boolean cacheable) {
		return query(sql, maxRows);
	}

	public static GridData executePrepareStatement(String dataSourceId, String sql, Object... args) {
		return query(sql, 0, args);
	}

	/** The rows of the query, at most maxRows of them unless it is 0, with the column labels as headers. */
	private static GridData query(String sql, int maxRows, Object... args) {
		try (Connection conn = ((DAOModule) FreeQueryModule.getInstance().getDaoModule()).getConnection();
				PreparedStatement prep = conn.prepareStatement(sql)) {
			prep.setMaxRows(maxRows);
			for (int i = 0; args != null && i < args.length; i++) {
				prep.setObject(i + 1, args[i]);
			}
			GridData grid = new GridData();
			try (ResultSet rs = prep.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					grid.stringHeaders.add(meta.getColumnLabel(i));
				}
				while (rs.next()) {
					List<CellData> row = new ArrayList<CellData>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = rs.getObject(i);
						if (value instanceof Clob) {
							value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
						}
						row.add(new CellData(value, value == null ? null : value.toString(), valueType(meta.getColumnType(i))));
					}
					grid.data.add(row);
				}
			}
			return grid;
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e).setDetail(e.getMessage());
		}
	}

	private static ValueType valueType(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return ValueType.INTEGER;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return ValueType.DOUBLE;
		case Types.DATE:
			return ValueType.DATE;
		case Types.TIME:
			return ValueType.TIME;
		case Types.TIMESTAMP:
			return ValueType.DATETIME;
		default:
			return ValueType.STRING;
		}
	}
}
