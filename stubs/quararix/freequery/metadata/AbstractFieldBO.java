package quararix.freequery.metadata;

/**
 * Stand-in for the host's metadata field: the members that the module calls.
 */
public class AbstractFieldBO {

	private String name;
	private String alias;
	private String dataFormat;

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDataFormat() {
		return dataFormat;
	}
}
