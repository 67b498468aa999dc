/*
 * Aggregates what a page needs: its page info, dashlets, interactions, parameters and parameter
 * panel, the catalog resources it uses, and a map of portlets keyed by string. Layouts and dashlet
 * layouts are each held in a public and a private variant. It also carries a parameter panel id, a
 * readable list and a client id.
 */
package quararix.decisionpanel.portal;

import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.parameter.IOutputPageParameter;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.param.IParameterPanel;

public interface IPageBO {

    String getParameterPanelId();

    void setParameterPanelId(String parameterPanelId);

    List<ICatalogElement> getResList();

    void setResList(List<ICatalogElement> resList);

    IPage getPageInfo();

    void setPageInfo(IPage pageInfo);

    /**
     * Wildcard list types let implementations store lists of their own dashlet, interaction,
     * layout and parameter classes.
     */
    List<? extends IDashlet> getDashletInfo();

    void setDashletInfo(List<? extends IDashlet> dashletInfo);

    List<? extends IPageInteract> getInteractList();

    void setInteractList(List<? extends IPageInteract> interactList);

    List<? extends IUserDashletLayout> getPublicDashletLayout();

    void setPublicDashletLayout(List<? extends IUserDashletLayout> publicDashletLayout);

    List<? extends IUserDashletLayout> getPrivateDashletLayout();

    void setPrivateDashletLayout(List<? extends IUserDashletLayout> privateDashletLayout);

    ILayout getPublicLayout();

    void setPublicLayout(ILayout publicLayout);

    ILayout getPrivateLayout();

    void setPrivateLayout(ILayout privateLayout);

    List<String> getReadable();

    void setReadable(List<String> readable);

    List<? extends IPageParam> getParamList();

    void setParamList(List<? extends IPageParam> paramList);

    IParameterPanel getParameterPanel();

    void setParameterPanel(IParameterPanel parameterPanel);

    List<? extends IOutputPageParameter> getPublicParamList();

    void setPublicParamList(List<? extends IOutputPageParameter> publicParamList);

    Map<String, AbstractPortlet> getPortletMap();

    void setPortletMap(Map<String, AbstractPortlet> portletMap);

    String getClientId();

    void setClientId(String clientId);

}
