package quararix.freequery.client.simplereport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the host's helpers of the page writers: they load the web application's views and
 * edit the attributes and styles of an HTML tag.
 */
public class WriterUtils {

	public static String loadFile(HttpServletRequest req, String path) throws IOException {
		try (InputStream in = req.getServletContext().getResourceAsStream(path)) {
			if (in == null) {
				throw new FileNotFoundException(path);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The value of the tag's attribute, or null if the tag has none. */
	public static String getAttributeValue(String tag, String name) {
		Matcher m = attribute(name).matcher(tag);
		if (!m.find()) {
			return null;
		}
		String quoted = m.group(1);
		return quoted.substring(1, quoted.length() - 1);
	}

	public static String setAttributeValue(String tag, String name, String value) {
		String attr = " " + name + "=\"" + value + "\"";
		Matcher m = attribute(name).matcher(tag);
		if (m.find()) {
			return tag.substring(0, m.start()) + attr + tag.substring(m.end());
		}
		int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
		return tag.substring(0, end) + attr + tag.substring(end);
	}

	/** The value of a declaration in a style text such as "width:10px;display:none", or null. */
	public static String getStyleValue(String style, String name) {
		for (String item : style.split(";")) {
			int colon = item.indexOf(':');
			if (colon > 0 && item.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return item.substring(colon + 1).trim();
			}
		}
		return null;
	}

	public static String setStyleValue(String style, String name, String value) {
		StringBuilder result = new StringBuilder();
		boolean found = false;
		for (String item : style.split(";")) {
			int colon = item.indexOf(':');
			if (colon > 0 && item.substring(0, colon).trim().equalsIgnoreCase(name)) {
				item = name + ":" + value;
				found = true;
			}
			if (item.trim().length() > 0) {
				result.append(item.trim()).append(';');
			}
		}
		if (!found) {
			result.append(name).append(':').append(value).append(';');
		}
		return result.toString();
	}

	private static Pattern attribute(String name) {
		return Pattern.compile("\\s" + Pattern.quote(name) + "\\s*=\\s*(\"[^\"]*\"|'[^']*')", Pattern.CASE_INSENSITIVE);
	}
}
