package quararix.freequery.querydata;

/**
 * Stand-in for the host's grid of a parameter's constant value list. The list's text format is
 * the free query engine's, so reading it is left to that engine.
 */
public class ConstParamValue extends GridData {

	public ConstParamValue(String constList) {
		throw new UnsupportedOperationException("ConstParamValue.ConstParamValue");
	}
}
