package quararix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;

import quararix.framework.Framework;

/**
 * Stand-in for the host's web resource locator: it finds web resources on the class path, a
 * leading "/" left out, and then in the web application.
 */
public class WebResourceLocator {

	private static String toClassPathName(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}

	public InputStream getResourceAsStream(String name) {
		InputStream in = WebResourceLocator.class.getClassLoader().getResourceAsStream(toClassPathName(name));
		ServletContext web = Framework.getInstance().getServletContext();
		return in != null || web == null ? in : web.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}

	/** Every class path resource of that name, in class path order. */
	public List<InputStream> getAllResourceAsStream(String name) throws IOException {
		List<InputStream> streams = new ArrayList<InputStream>();
		Enumeration<URL> urls = WebResourceLocator.class.getClassLoader().getResources(toClassPathName(name));
		while (urls.hasMoreElements()) {
			streams.add(urls.nextElement().openStream());
		}
		return streams;
	}
}
