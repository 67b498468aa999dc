/*
 * Holds a page's client id, parameter panel id, parameter layout string and public parameter list,
 * each read and written through a plain getter and setter with no checks or copying.
 */
package quararix.decisionpanel.portal;

import java.util.List;

import quararix.decisionpanel.parameter.IOutputPageParameter;

public class PageBean {
	private String clientId;
	private String parameterPanelId;
	/**
	 * Unlike the other fields this one is package-private, so classes in the same package can read
	 * or replace the list without going through the setter.
	 */
	List<? extends IOutputPageParameter> publicParamList;
	private String paramLayout;
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getParameterPanelId() {
		return parameterPanelId;
	}
	public void setParameterPanelId(String parameterPanelId) {
		this.parameterPanelId = parameterPanelId;
	}
	public String getParamLayout() {
		return paramLayout;
	}
	public void setParamLayout(String paramLayout) {
		this.paramLayout = paramLayout;
	}
	public List<? extends IOutputPageParameter> getPublicParamList() {
		return publicParamList;
	}
	public void setPublicParamList(List<? extends IOutputPageParameter> publicParamList) {
		this.publicParamList = publicParamList;
	}
	

}
