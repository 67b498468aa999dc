package quararix.freequery.client.parameter;

/**
 * Stand-in for the host's bean of a parameter's component define, which JSONObject.toBean fills:
 * it has a setter for each key that the module's component defines hold.
 */
public class ParamComboBean {

	private String root_value;
	private String root_alias;
	private String standby_value;
	private String standby_alias;
	private String standby_parent;
	private String default_value;
	private String default_alias;

	public String getRoot_value() {
		return root_value;
	}

	public void setRoot_value(String root_value) {
		this.root_value = root_value;
	}

	public String getRoot_alias() {
		return root_alias;
	}

	public void setRoot_alias(String root_alias) {
		this.root_alias = root_alias;
	}

	public String getStandby_value() {
		return standby_value;
	}

	public void setStandby_value(String standby_value) {
		this.standby_value = standby_value;
	}

	public String getStandby_alias() {
		return standby_alias;
	}

	public void setStandby_alias(String standby_alias) {
		this.standby_alias = standby_alias;
	}

	public String getStandby_parent() {
		return standby_parent;
	}

	public void setStandby_parent(String standby_parent) {
		this.standby_parent = standby_parent;
	}

	public String getDefault_value() {
		return default_value;
	}

	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}

	public String getDefault_alias() {
		return default_alias;
	}

	public void setDefault_alias(String default_alias) {
		this.default_alias = default_alias;
	}

	// Keys that the module reads from the JSON itself; the bean only accepts them.

	public void setNoNull(String noNull) {
	}

	public void setCheckChild(String checkChild) {
	}

	public void setCustomPid(String customPid) {
	}

	public void setCustomPid_idName(String customPid_idName) {
	}
}
