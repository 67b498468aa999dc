package quararix.decisionpanel.operationlog;

import java.util.List;

import org.apache.log4j.Logger;

import quararix.repository.OperationLogDetail;

/**
 * The decision panel's operation log: each operation is written as one line to this class's
 * logger.
 */
public class OperationLog {
	private static final Logger logger = Logger.getLogger(OperationLog.class);

	/**
	 * Created when the class loads; all callers share this one instance.
	 */
	private static OperationLog instance = new OperationLog();

	public static OperationLog getInstance() {
		return instance;
	}

	public void addOperationLog(OperationType type, String resId, String resName, String resAlias) {
		// One space-separated line; null arguments appear as the text "null".
		logger.info(type + " " + resId + " " + resName + " " + resAlias);
	}

	public void addOperationLog(OperationType type, String description, List<OperationLogDetail> details) {
		logger.info(type + " " + description);
	}
}
