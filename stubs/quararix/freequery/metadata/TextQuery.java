package quararix.freequery.metadata;

import java.util.Set;

/**
 * Stand-in for the host's SQL text query of a business view: the members that the module calls.
 */
public class TextQuery {

	private final BusinessViewBO businessView;
	private String expressionText;

	public TextQuery(BusinessViewBO businessView) {
		this.businessView = businessView;
	}

	public void setExpressionText(String expressionText) {
		this.expressionText = expressionText;
	}

	/** The ids of the parameters that the expression text refers to; the query language is the engine's. */
	public Set<String> getParameterIDList() {
		throw new UnsupportedOperationException("TextQuery.getParameterIDList");
	}
}
