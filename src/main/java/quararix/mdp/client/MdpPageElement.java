/*
 * Extends a page's catalog element with the mobile portal's menu settings for that page: the style
 * of its children and two flags, open in a new window and show favorite. Both flags are false
 * until they are set.
 */
package quararix.mdp.client;

import quararix.decisionpanel.parameter.CatalogElement;

/**
 * A page of the mobile portal: its catalog element plus the page's menu settings.
 */
public class MdpPageElement extends CatalogElement {
	private String childStyle;
	private boolean openInNewWindows;
	private boolean showFavorite;

	public String getChildStyle() {
		return childStyle;
	}

	public void setChildStyle(String childStyle) {
		this.childStyle = childStyle;
	}

	public boolean isOpenInNewWindows() {
		return openInNewWindows;
	}

	public void setOpenInNewWindows(boolean openInNewWindows) {
		this.openInNewWindows = openInNewWindows;
	}

	public boolean isShowFavorite() {
		return showFavorite;
	}

	public void setShowFavorite(boolean showFavorite) {
		this.showFavorite = showFavorite;
	}
}
