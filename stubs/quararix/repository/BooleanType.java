/*
 * Maps integer columns: nonzero reads true, NULL reads false; only Boolean.TRUE writes 1, all else
 * 0.
 */
package quararix.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Stand-in for the host's Hibernate type that maps a boolean property onto an integer column
 * holding 1 or 0.
 */
public class BooleanType extends StringClobType {

	public int[] sqlTypes() {
		return new int[] { Types.INTEGER };
	}

	public Class<?> returnedClass() {
		return Boolean.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws SQLException {
		int value = rs.getInt(names[0]);
		return rs.wasNull() ? Boolean.FALSE : value != 0;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws SQLException {
		st.setInt(index, Boolean.TRUE.equals(value) ? 1 : 0);
	}
}
