/*
 * Extends the dashlet contract with a portlet id, a dashlet name and a separate name.
 */
package quararix.decisionpanel.portal;

import quararix.framework.RemoteInterface;

@RemoteInterface
public interface INewDashlet extends IDashlet {

    String getPortletId();

    void setPortletId(String portletId);

    String getDashletName();

    void setDashletName(String dashletName);

    String getName();

    void setName(String name);
}
