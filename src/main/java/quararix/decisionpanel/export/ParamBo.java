package quararix.decisionpanel.export;

/**
 * One page filter condition, name and value, written into a page's Excel export.
 */
public class ParamBo {
	/**
	 * Name and value are written as given; nothing here replaces null.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
