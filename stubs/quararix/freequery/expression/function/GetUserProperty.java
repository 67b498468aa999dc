package quararix.freequery.expression.function;

/**
 * Stand-in for the host's function that reads a property of the current user from the host's user
 * manager.
 */
public class GetUserProperty {

	private String propName;
	private FunctionResult result;

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public void execute() {
		throw new UnsupportedOperationException("GetUserProperty.execute");
	}

	public FunctionResult getResult() {
		return result;
	}
}
