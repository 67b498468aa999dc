/*
 * Lists the decision-panel error codes; each constant's toString returns the localized message
 * that MessageHelper finds under the constant's name, not the name itself.
 */
package quararix.decisionpanel;

import quararix.util.MessageHelper;

public enum DecisionPanelErrorCode {
	NAME_NEED,
	PORTAL_DESKTOP_EXIST,
	PORTAL_DESKTOP_NOTEXIST,
	PORTAL_CATALOG_EXIST,
	PORTAL_PAGE_EXIST,
	RAWSQL_NOT_DETECT,
	EXPORT_PAGE_BO_NOT_FOUND,
	EXPORT_PAGE_LAYOUT_NOT_FOUND,
	EXPORT_PAGE_LAYOUT_TEMPLATE_NOT_FOUND,
	LOAD_PAGE_LAYOUT_TEMPLATE_ERROR,
	DASHBOARD_DYAMIC_FIELDID_NOT_FOUND,
	SCATTER_CATEGORIES_NOT_FLOT,
	CHART_NOT_DEFINE;
	private static final MessageHelper helper = MessageHelper.getInstance(DecisionPanelErrorCode.class);
	@Override
	public String toString(){
		return helper.getMessage(name());
	}
	
	
}
