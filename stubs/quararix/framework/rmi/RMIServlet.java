package quararix.framework.rmi;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's remote call servlet: POST className (a service name), methodName and
 * params (a JSON array); the answer is {"result": ...} or, for a failure, exceptionToString.
 */
public class RMIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(RMIServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		String className = request.getParameter("className");
		String methodName = request.getParameter("methodName");
		String params = request.getParameter("params");
		String answer;
		try {
			ClientService service = RMIModule.getInstance().getService(className);
			if (service == null) {
				throw new IllegalArgumentException("No service " + className);
			}
			Object result = service.execute(methodName, new JSONArray(params == null ? "[]" : params));
			JSONObject json = new JSONObject();
			json.put("result", ClientService.toJson(result));
			answer = json.toString();
		} catch (Exception e) {
			log.error(className + "." + methodName, e);
			answer = exceptionToString(className, methodName, e);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(answer);
	}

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
