package quararix.framework;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import quararix.state.StateModule;

/**
 * Stand-in for the host's request binding: the state module serves the request and session of the
 * HTTP call that the current thread handles.
 */
public class StateFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		StateModule.setRequest((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		} finally {
			StateModule.setRequest(null);
		}
	}

	public void destroy() {
	}
}
