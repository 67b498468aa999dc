package quararix.freequery.client.simplereport;

/**
 * Stand-in for the host's public parameter of a page: a value that the page's reports share.
 */
public class PublicParameter {

	public String name;
	public String type;
	public String realValue;
	public String displayValue;
	public boolean hasValue;

	public PublicParameter(String name, String type, String realValue, String displayValue) {
		this.name = name;
		this.type = type;
		this.realValue = realValue;
		this.displayValue = displayValue;
		this.hasValue = realValue != null && realValue.length() > 0;
	}

	public PublicParameter setParamValue(String realValue, String displayValue) {
		this.realValue = realValue;
		this.displayValue = displayValue;
		this.hasValue = true;
		return this;
	}
}
