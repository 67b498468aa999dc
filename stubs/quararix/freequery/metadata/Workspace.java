package quararix.freequery.metadata;

import java.util.HashMap;
import java.util.Map;

import quararix.freequery.repository.Parameter;

/**
 * Stand-in for the host's workspace of a business view, which holds the view's custom parameters by id.
 */
public class Workspace {

	private final Map<String, Parameter> customParams = new HashMap<String, Parameter>();

	public Parameter getCustomParam(String id) {
		return customParams.get(id);
	}
}
