package quararix.freequery.config;

/**
 * Stand-in for the host's resource audit, which records imported resources that wait for an
 * audit in the database.
 */
public class ResAuditBO {

	private static final ResAuditBO instance = new ResAuditBO();

	public static ResAuditBO getInstance() {
		return instance;
	}

	public void insertAudit(String resourceId) {
		throw new UnsupportedOperationException("ResAuditBO.insertAudit");
	}
}
