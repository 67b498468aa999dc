package quararix.framework;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Stand-in for the host's framework. Its start, which sets the web application and the modules,
 * comes with the program's start.
 */
public class Framework implements IFramework {

	private static final Framework instance = new Framework();

	private ServletContext servletContext;

	private final Map<String, Object> modules = new HashMap<String, Object>();

	protected Framework() {
	}

	public static Framework getInstance() {
		return instance;
	}

	public FrameworkConfiguration getFrameworkConfiguraion() {
		return FrameworkConfiguration.getInstance();
	}

	public Object getModule(String name) {
		return modules.get(name);
	}

	public ServletContext getServletContext() {
		return servletContext;
	}
}
