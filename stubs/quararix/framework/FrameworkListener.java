package quararix.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Stand-in for the host's start of the web application: it starts the framework.
 */
public class FrameworkListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		try {
			Framework.getInstance().start(event.getServletContext());
		} catch (Exception e) {
			throw new IllegalStateException("The framework did not start", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
