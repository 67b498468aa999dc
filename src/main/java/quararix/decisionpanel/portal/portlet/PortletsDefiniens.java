/*
 * Holds one portlet type's definition as plain fields behind IPortletsDefiniens. The fields cover
 * display names and texts, the icon, the editor and viewer scripts, whether it is a system
 * portlet, and the class names of its offline and parameter handlers. Values are stored exactly as
 * set, with no checks. An entry that is never set stays null, and systemPortlet stays false.
 */
package quararix.decisionpanel.portal.portlet;

/**
 * A portlet type as read from systemPortlet.xml or an extension's portlet.xml.
 */
public class PortletsDefiniens implements IPortletsDefiniens {
	private String description;
	private String displayName;
	private String editorJs;
	private String icon;
	private String name;
	private String title;
	private String viewerJs;
	private boolean systemPortlet;
	/**
	 * Both handler fields are class names held as strings. Nothing here loads them or checks that
	 * they exist.
	 */
	private String offlineHandlerClass;
	private String paramsHandlerClass;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getEditorJs() {
		return editorJs;
	}

	@Override
	public void setEditorJs(String editorJs) {
		this.editorJs = editorJs;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getViewerJs() {
		return viewerJs;
	}

	@Override
	public void setViewerJs(String viewerJs) {
		this.viewerJs = viewerJs;
	}

	@Override
	public boolean isSystemPortlet() {
		return systemPortlet;
	}

	@Override
	public void setSystemPortlet(boolean systemPortlet) {
		this.systemPortlet = systemPortlet;
	}

	@Override
	public String getOfflineHandlerClass() {
		return offlineHandlerClass;
	}

	@Override
	public void setOfflineHandlerClass(String offlineHandlerClass) {
		this.offlineHandlerClass = offlineHandlerClass;
	}

	@Override
	public String getParamsHandlerClass() {
		return paramsHandlerClass;
	}

	@Override
	public void setParamsHandlerClass(String paramsHandlerClass) {
		this.paramsHandlerClass = paramsHandlerClass;
	}
}
