package quararix.freequery.metadata;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.repository.Parameter;

/**
 * Stand-in for the host's parameter of a business view; its children are the ids of the parameters it refers to.
 */
public class OutputParameter extends Parameter {

	private final List<String> children = new ArrayList<String>();

	public List<String> getChildren() {
		return children;
	}
}
