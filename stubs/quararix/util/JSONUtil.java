package quararix.util;

import java.util.Iterator;
import java.util.List;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's JSON helpers: the members that the module calls.
 */
public class JSONUtil {

	/** Removes the keys from the object and from every object nested in it. */
	public static void removeKey(JSONObject json, List<String> keys) {
		for (String key : keys) {
			json.remove(key);
		}
		for (Iterator<?> it = json.keys(); it.hasNext();) {
			removeNested(json.get((String) it.next()), keys);
		}
	}

	private static void removeNested(Object value, List<String> keys) {
		if (value instanceof JSONObject) {
			removeKey((JSONObject) value, keys);
		} else if (value instanceof JSONArray) {
			for (Iterator<?> it = ((JSONArray) value).iterator(); it.hasNext();) {
				removeNested(it.next(), keys);
			}
		}
	}
}
