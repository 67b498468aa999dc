package quararix.framework.rmi;

import java.io.PrintWriter;
import java.io.StringWriter;

import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's remote call servlet: the way it writes a failed call.
 */
public class RMIServlet {

	/** The failure as a JSON object: the call, the exception's class and message, and its trace. */
	public static String exceptionToString(String className, String methodName, Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		JSONObject json = new JSONObject();
		json.put("className", className);
		json.put("methodName", methodName);
		json.put("exception", e.getClass().getName());
		json.put("message", e.getMessage());
		json.put("stackTrace", trace.toString());
		return json.toString();
	}
}
