package quararix.decisionpanel.portal.portlet;

/**
 * Portlet配置信息,定义Portlet的一些参数。
 *
 */
public interface IPortletsDefiniens {
	
	/**
	 * Portlet definition. Names the viewer and editor scripts and the optional offline and
	 * parameter handler classes, the latter implementing IPortletParamsHandler.
	 */
	public String getDescription();

	public void setDescription(String description);

	public String getDisplayName();

	public void setDisplayName(String displayName);

	public String getEditorJs();

	public void setEditorJs(String editorJs);

	public String getIcon();

	public void setIcon(String icon);

	public String getName();

	public void setName(String name);

	public String getTitle();

	public void setTitle(String title);

	public String getViewerJs();

	public void setViewerJs(String viewerJs);

	public boolean isSystemPortlet();

	public void setSystemPortlet(boolean systemPortlet);

	public String getOfflineHandlerClass();

	public void setOfflineHandlerClass(String offlineHandlerClass);

	/**
	 * Class name of the handler that lists this portlet's parameters.
	 */
	public String getParamsHandlerClass();

	public void setParamsHandlerClass(String paramsHandlerClass);
	
}
