/*
 * Holds everything loaded for one open page: the page record, dashlets, interactions, public and
 * private layouts and dashlet layouts, resources, the readable list, parameters and the parameter
 * panel. It is a mutable holder with paired getters and setters, and its fields are
 * package-private, so other classes in this package can also read and write them directly. The two
 * synchronized collections are created with the object and handed out live, while every other
 * object field starts null until set. The @JSONFields list names thirteen properties; isPublic,
 * portletMap, parameterPanel, pageTheme and the two synchronized collections are not among them.
 */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.parameter.IOutputPageParameter;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameterPanel;
import quararix.util.JSONFields;

/**
 * 页面类，存储页面配置信息
 */
@JSONFields(fields = {"clientId", "pageInfo", "dashletInfo", "interactList", "publicLayout", "privateLayout", "publicDashletLayout", "privateDashletLayout", "resList", "readable", "paramList", "publicParamList", "parameterPanelId"})
public class PageBO implements IPageBO {

	// Read by OfflineResources.addPage as the page's client id while offline recording is active.
	String clientId = null;

	/**
	 * 页面信息
	 */
	IPage pageInfo;

	/**
	 * 小窗列表
	 */
	List<? extends IDashlet> dashletInfo;

	/**
	 * 页面交互列表
	 */
	List<? extends IPageInteract> interactList;

	/**
	 * 公共布局
	 */
	ILayout publicLayout;

	/**
	 * 私有布局
	 */
	ILayout privateLayout;

	/**
	 * 是否公共，true为公共，false为私有
	 */
	boolean isPublic;

	/**
	 * 公共小窗布局
	 */
	List<? extends IUserDashletLayout> publicDashletLayout;

	/**
	 * 私有小窗布局
	 */
	List<? extends IUserDashletLayout> privateDashletLayout;

	/**
	 * 资源列表
	 */
	List<ICatalogElement> resList;

	/**
	 * 可读列表
	 */
	List<String> readable;
	
	/**
	 * 页面参数列表
	 */
	List<? extends IPageParam> paramList;
	
	/**
	 * 公共参数列表
	 */
	List<? extends IOutputPageParameter> publicParamList;
	
	/**
	 * 存储小窗与各小窗映射关联的类
	 */
	private Map<String, AbstractPortlet> portletMap;
	
	/**
	 * 页面相关的参数面板
	 */
	private IParameterPanel parameterPanel;
	private JSONObject pageTheme;
	// OfflineResources.addPage adds this value to its parameterClientIds, so if it is still null
	// at that point, null is what lands in the set.
	private String parameterPanelId;
	// The synchronized wrapper makes single put and get calls thread-safe, but iterating the
	// returned map needs a synchronized block on it; keys are parameter panel ids and values are
	// dashlet ids.
	private Map<String, String> parameterPanelIdToDeshlet = Collections.synchronizedMap(new HashMap<String, String>());//<parameterPanelId,dashletId>
	// There is no adder, so callers append client ids through the list returned by
	// getDashletClients; duplicates are kept.
	private List<String> dashletClients = Collections.synchronizedList(new ArrayList<String>());//<dashletClientId>

	@Override
	public String getParameterPanelId() {
			return parameterPanelId;
	}

	@Override
	public void setParameterPanelId(String parameterPanelId) {
			this.parameterPanelId = parameterPanelId;
	}



	@Override
	public List<ICatalogElement> getResList() {
		return resList;
	}
	
	public JSONObject getPageTheme() {
		return pageTheme;
	}

	public void setPageTheme(JSONObject pageTheme) {
		this.pageTheme = pageTheme;
	}

	@Override
	public void setResList(List<ICatalogElement> resList) {
		// Stores the caller's list reference itself, so later changes to that list are visible
		// here.
		this.resList = resList;
	}

	public IPage getPageInfo() {
		return pageInfo;
	}

	@Override
	public void setPageInfo(IPage pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<? extends IDashlet> getDashletInfo() {
		return dashletInfo;
	}

	@Override
	public void setDashletInfo(List<? extends IDashlet> dashletInfo) {
		this.dashletInfo = dashletInfo;
	}

	public List<? extends IPageInteract> getInteractList() {
		return interactList;
	}

	@Override
	public void setInteractList(List<? extends IPageInteract> interactList) {
		this.interactList = interactList;
	}

	public List<? extends IUserDashletLayout> getPublicDashletLayout() {
		return publicDashletLayout;
	}

	@Override
	public void setPublicDashletLayout(List<? extends IUserDashletLayout> publicDashletLayout) {
		this.publicDashletLayout = publicDashletLayout;
	}

	public List<? extends IUserDashletLayout> getPrivateDashletLayout() {
		return privateDashletLayout;
	}

	@Override
	public void setPrivateDashletLayout(List<? extends IUserDashletLayout> privateDashletLayout) {
		this.privateDashletLayout = privateDashletLayout;
	}

	public ILayout getPublicLayout() {
		return publicLayout;
	}

	@Override
	public void setPublicLayout(ILayout publicLayout) {
		this.publicLayout = publicLayout;
	}

	public ILayout getPrivateLayout() {
		return privateLayout;
	}

	@Override
	public void setPrivateLayout(ILayout privateLayout) {
		this.privateLayout = privateLayout;
	}

	/**
	 * @see quararix.decisionpanel.portal.IPageBO#getReadable()
	 */
	public List<String> getReadable() {
		return readable;
	}

	@Override
	public void setReadable(List<String> readable) {
		this.readable = readable;
	}

	@Override
	public List<? extends IPageParam> getParamList() {
		return paramList;
	}

	@Override
	public void setParamList(List<? extends IPageParam> paramList) {
		this.paramList = paramList;
	}

	@Override
	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	@Override
	public void setParameterPanel(IParameterPanel parameterPanel) {
		this.parameterPanel = parameterPanel;
	}

	@Override
	public List<? extends IOutputPageParameter> getPublicParamList() {
		return publicParamList;
	}

	@Override
	public void setPublicParamList(List<? extends IOutputPageParameter> publicParamList) {
		this.publicParamList = publicParamList;
	}

	/**
	 * @return the portletMap
	 */
	public Map<String, AbstractPortlet> getPortletMap() {
		return portletMap;
	}

	/**
	 * @param portletMap the portletMap to set
	 */
	public void setPortletMap(Map<String, AbstractPortlet> portletMap) {
		// The map is stored as given, without copying, and getPortletMap returns null until this
		// has been called.
		this.portletMap = portletMap;
	}

	/* (non-Javadoc)
	 * @see quararix.decisionpanel.portal.IPageBO#getClientId()
	 */
	public String getClientId() {
		return clientId;
	}

	/* (non-Javadoc)
	 * @see quararix.decisionpanel.portal.IPageBO#setClientId(java.lang.String)
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	// Defaults to false, so a PageBO counts as private until setPublic(true) is called.
	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void addDashletParameterPanels(String parameterPanelId, String dashletId) {
		// Registering a panel id again replaces its dashlet: (p1,d1) then (p1,d2) leaves p1 mapped
		// to d2, and the HashMap backing also accepts a null key.
		parameterPanelIdToDeshlet.put(parameterPanelId, dashletId);
	}

	public List<String> getDashletClients() {
		// Returns the live synchronized list, not a copy.
		return dashletClients;
	}

	public Map<String, String> getParameterPanelIdToDeshlet() {
		return parameterPanelIdToDeshlet;
	}
}
