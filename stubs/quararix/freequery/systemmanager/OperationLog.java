package quararix.freequery.systemmanager;

import java.util.List;

import org.apache.log4j.Logger;

import quararix.freequery.util.OperationType;
import quararix.repository.OperationLogDetail;

/**
 * Stand-in for the host's operation log of the free-query engine: it writes each entry to the
 * application log.
 */
public class OperationLog {

	private static final OperationLog instance = new OperationLog();
	private static final Logger log = Logger.getLogger(OperationLog.class);

	public static OperationLog getInstance() {
		return instance;
	}

	public void addOperationLog(OperationType type, String description, List<OperationLogDetail> details) {
		log.info(type + " " + description + " " + details);
	}
}
