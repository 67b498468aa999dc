/*
 * Holds mobile portal settings: a submenu-style flag parsed from text and the servlet context kept
 * as a plain Object.
 */
package quararix.mdp.client;

/**
 * 移动门户配置信息，包括Servlet上下文对象ServletContext
 * 
 */

public class MDPConfig {
	private boolean showSubMenuStyleOption;
	private Object servletContext;//移动门户Servlet上下文对象
	
	public boolean getShowSubMenuStyleOption() {
		return showSubMenuStyleOption;
	}

	public void setShowSubMenuStyleOption(String showSubMenuStyleOption) {
		// Only 'true' in any letter case gives true; null or other text gives false.
		this.showSubMenuStyleOption = "true".equalsIgnoreCase(showSubMenuStyleOption);
	}

	public Object getServletContext() {
		return servletContext;
	}

	public void setServletContext(Object servletContext) {
		this.servletContext = servletContext;
	}
}
