/*
 * Bean contract for one dashlet on a page: its id, owning page id, type name and XML content.
 */
package quararix.decisionpanel.portal;

import quararix.framework.RemoteInterface;

@RemoteInterface
public interface IDashlet {

	String getId();
	void setId(String id);
	/**
	 * XML whose portlet attributes DashletConfig reads and where DashletWriter finds the resource
	 * id for URL dashlets.
	 */
	String getContent();
	void setContent(String content);
	/**
	 * Matched against registered writers and portlet definition names.
	 */
	String getType();
	void setType(String type);
	String getPageId();
	void setPageId(String pageId);

}
