/*
 * Runs the application once per JVM for the tests and lets them drive it over HTTP. start builds
 * the Jetty context from web.xml, starts the framework on a changed copy of framework.xml, and
 * then logs in. post sends forms, and rmi wraps post for the remote-call servlet. All calls share
 * one static client, so they run in the session that start's login opened.
 */
package quararix;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.framework.Framework;
import quararix.framework.StateFilter;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.XmlUtility;

/**
 * The program as web.xml starts it (its filter, its servlets and the framework's start), on an
 * embedded Jetty on a free loopback port and an in-memory database, with a client that keeps its
 * session and has logged in.
 */
public class Program {

	/**
	 * Null until start has finished. It serves both as the started flag and as the prefix post
	 * puts before every path.
	 */
	private static String base;

	private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	private static String text(Element parent, String tag) {
		// Takes the first element with the tag anywhere below parent, trimmed. If there is none,
		// item(0) is null and this throws.
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	public static synchronized void start() throws Exception {
		if (base != null) {
			return;
		}
		Server server = new Server();
		// No port is set, so Jetty binds a free one at start. getLocalPort is therefore read only
		// after the server has started.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase("src/main/webapp");
		context.addFilter(StateFilter.class, "/vision/*", EnumSet.of(DispatcherType.REQUEST));
		Document web = XmlUtility.parse(Files.readString(Paths.get("src/main/webapp/WEB-INF/web.xml")));
		NodeList servlets = web.getElementsByTagName("servlet");
		NodeList mappings = web.getElementsByTagName("servlet-mapping");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element servlet = (Element) servlets.item(i);
			// Servlets and mappings are paired by position. web.xml must list exactly one
			// servlet-mapping per servlet, in the same order as the servlets.
			Element mapping = (Element) mappings.item(i);
			context.addServlet(text(servlet, "servlet-class"), text(mapping, "url-pattern"));
		}
		server.setHandler(context);
		server.start();
		Document config = XmlUtility.parse(Files.readString(Paths.get("src/main/webapp/WEB-INF/framework.xml")));
		// Only the parsed copy changes; the file on disk keeps its url. The tests use the
		// in-memory database named program.
		XmlUtility.getChildElementByTagName(config.getDocumentElement(), "database").setAttribute("url",
				"jdbc:hsqldb:mem:program");
		Framework.getInstance().start(context.getServletContext(), config);
		base = "http://127.0.0.1:" + connector.getLocalPort();
		// The login comes last because rmi needs base. Its session cookie then stays in the shared
		// client.
		rmi("UserManagerModule", "login", "admin");
	}

	/** POSTs form fields to a path of the program and returns the response. */
	public static HttpResponse<byte[]> post(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// fields alternate name and value, and only the values are URL-encoded. So ("a", "x y")
		// gives a=x+y, and an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
	}

	/** A remote call as the browser client makes it; the answer is {"result": ...} or the failure. */
	public static JSONObject rmi(String className, String methodName, Object... params) throws Exception {
		HttpResponse<byte[]> response = post("/vision/RMIServlet", "className", className, "methodName", methodName,
				"params", JSONArray.fromObject(params).toString());
		// The body is parsed as one JSON object whatever the status, so a response that is not
		// JSON throws here.
		return new JSONObject(new String(response.body(), StandardCharsets.UTF_8));
	}
}
