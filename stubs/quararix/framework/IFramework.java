package quararix.framework;

import javax.servlet.ServletContext;

/**
 * Stand-in for the host's framework: its configuration, its modules and the web application.
 */
public interface IFramework {

	FrameworkConfiguration getFrameworkConfiguraion();

	Object getModule(String name);

	ServletContext getServletContext();
}
