package quararix.oltp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host free query module's configuration: the members that the module calls.
 */
public class FreeQueryConfiguration {

	private final List<String> gridDataFilterChain = new ArrayList<String>();

	/** The class names of the filters that every report's grid data passes through; none here. */
	public List<String> getGridDataFilterChain() {
		return gridDataFilterChain;
	}
}
