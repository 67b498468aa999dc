package quararix.freequery.format.sql;

import org.hibernate.engine.jdbc.internal.BasicFormatterImpl;

/**
 * Stand-in for the host's SQL formatter, which lays out an SQL text for the operation log. It hands
 * on to Hibernate's formatter.
 */
public class SqlText {

	private final String sql;

	public SqlText(String sql) {
		this.sql = sql;
	}

	public String format() {
		return sql == null ? null : new BasicFormatterImpl().format(sql);
	}
}
