package quararix.freequery.metadata;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's SQL text query of a business view: the members that the module calls. In
 * the text, ^P_id^ stands for the value of the stored parameter of that id.
 */
public class TextQuery {

	static final Pattern PARAM_MARK = Pattern.compile("\\^P_(.+?)\\^");

	private final BusinessViewBO businessView;
	private String expressionText;

	public TextQuery(BusinessViewBO businessView) {
		this.businessView = businessView;
	}

	public void setExpressionText(String expressionText) {
		this.expressionText = expressionText;
	}

	/** The ids of the parameters that the expression text refers to. */
	public Set<String> getParameterIDList() {
		return parameterIds(expressionText);
	}

	static Set<String> parameterIds(String text) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Matcher m = PARAM_MARK.matcher(text == null ? "" : text); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}
}
