package quararix.freequery.systemmanager;

import java.util.List;

import quararix.freequery.util.OperationType;
import quararix.repository.OperationLogDetail;

/**
 * Stand-in for the host's operation log of the free-query engine, which writes to the database.
 */
public class OperationLog {

	private static final OperationLog instance = new OperationLog();

	public static OperationLog getInstance() {
		return instance;
	}

	public void addOperationLog(OperationType type, String description, List<OperationLogDetail> details) {
		throw new UnsupportedOperationException("OperationLog.addOperationLog");
	}
}
