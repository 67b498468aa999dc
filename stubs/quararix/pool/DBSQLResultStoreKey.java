package quararix.pool;

import java.util.Objects;

import quararix.freequery.report.BusinessViewState;

/**
 * Stand-in for the host's key of a pooled query result: a business view and the state it runs
 * in. Two keys are equal when both parts are equal.
 */
public class DBSQLResultStoreKey {

	private final String businessViewId;
	private final BusinessViewState state;

	public DBSQLResultStoreKey(String businessViewId, BusinessViewState state) {
		this.businessViewId = businessViewId;
		this.state = state;
	}

	public String getBusinessViewId() {
		return businessViewId;
	}

	public BusinessViewState getState() {
		return state;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DBSQLResultStoreKey)) {
			return false;
		}
		DBSQLResultStoreKey other = (DBSQLResultStoreKey) o;
		return Objects.equals(businessViewId, other.businessViewId) && Objects.equals(state, other.state);
	}

	@Override
	public int hashCode() {
		return Objects.hash(businessViewId, state);
	}
}
