package quararix.freequery.managereport.metric;

/**
 * Stand-in for the host's parameter of a metric report.
 */
public class Param {

	private String id;
	private String alias;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}
}
