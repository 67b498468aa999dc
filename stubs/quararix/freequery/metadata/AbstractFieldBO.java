package quararix.freequery.metadata;

/**
 * Stand-in for the host's metadata field: the members that the module calls.
 */
public class AbstractFieldBO {

	private String name;
	private String alias;
	private String dataFormat;

	public AbstractFieldBO() {
	}

	protected AbstractFieldBO(String name, String alias, String dataFormat) {
		this.name = name;
		this.alias = alias;
		this.dataFormat = dataFormat;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDataFormat() {
		return dataFormat;
	}
}
