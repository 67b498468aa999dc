package quararix.param;

/**
 * Stand-in for the host's report parameter: the members that the module calls.
 */
public interface IParameter {

	String getId();

	String getName();

	String getAlias();

	String getValue();

	String getDisplayValue();

	void setValue(String value, String displayValue);

	/** The kind of parameter, whose registered provider serves its values. */
	default ParamType getParamType() {
		return ParamType.DP;
	}
}
