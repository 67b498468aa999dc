package quararix.freequery.repository;

/**
 * Stand-in for the host's stored business view: the members that the module calls.
 */
public class BusinessView {

	private String defineXml;

	public String getDefineXml() {
		return defineXml;
	}
}
