/*
 * Mutable holder that groups one exported page: its id, name and layout id, its items, dashlet
 * layouts and parameters, the count per row of the public parameter layout, and client ids split
 * by report kind. Every collection starts empty, so the add methods work without a setter being
 * called first.
 */
package quararix.decisionpanel.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.decisionpanel.portal.IUserDashletLayout;

/**
 * 组装Bo对象
 */
public class ExportPageBO {
	/**
	 * 页面id
	 */
	private String pageId;
	
	/**
	 * 页面名字
	 */
	private String pageName;
		
	/**
	 * 布局id
	 */
	private String layoutId;
	
	/**
	 * 页面对象
	 */
	private List<ExportBO> pageBoList = new ArrayList<ExportBO>();
	
	/**
	 * 组件布局
	 */
	private List<IUserDashletLayout> layoutList = new ArrayList<IUserDashletLayout>();
	
	/**
	 * 组件的参数
	 */
	private List<ParamBo> paramList = new ArrayList<ParamBo>();	
	
	/**
	 * 公共参数布局每行的参数个数
	 */
	private List<Integer> pubParamLayoutRowSizeList = new ArrayList<Integer>();
	
	/**
	 * 明细表的ClientId
	 */
	private List<String> simpleReportList = new ArrayList<String>();
	
	/**
	 * 自由报表的ClientId
	 */
	private List<String> freeReportList = new ArrayList<String>();	
	
	/**
	 * 指标报表的ClientId
	 */
	private List<String> metricReportList = new ArrayList<String>();		
	
	
	/**
	 * Olap报表的ClientId
	 */
	private List<String> olapReportList = new ArrayList<String>();	
	
	/**
	 * An extra string map that starts empty. Nothing in this class reads or writes its entries.
	 */
	private Map<String,String> simpleOtherInfo = new HashMap<String,String>();
	
	public Map<String, String> getSimpleOtherInfo() {
		return simpleOtherInfo;
	}

	public void setSimpleOtherInfo(Map<String, String> simpleOtherInfo) {
		this.simpleOtherInfo = simpleOtherInfo;
	}

	/**
	 * 添加页面对象
	 * @param pageBo
	 */
	public void addPageBoList(ExportBO pageBo){
		// Appends without any check for duplicates or null. Only the item, layout, parameter and
		// simple-report lists have add methods; the others are filled through their getters or
		// setters.
		pageBoList.add(pageBo);
	}
	
	/**
	 * 添加布局对象
	 * @param layoutInfo
	 */
	public void addLayoutList(IUserDashletLayout layoutInfo){
		layoutList.add(layoutInfo);
	}	
	
	
	/**
	 * 添加参数对象
	 * @param param
	 */
	public void addParamList(ParamBo param){
		paramList.add(param);
	}		
	
	/**
	 * 添加明细表的ClientId
	 * @param clientId
	 */
	public void addSimpleReportList(String clientId){
		simpleReportList.add(clientId);
	}	
	
	/**
	 * Returns the live list, not a copy, so callers' changes affect this holder.
	 */
	public List<ExportBO> getPageBoList() {
		return pageBoList;
	}

	/**
	 * Replaces the list reference. Passing null makes a later addPageBoList throw
	 * NullPointerException.
	 */
	public void setPageBoList(List<ExportBO> pageBoList) {
		this.pageBoList = pageBoList;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public List<IUserDashletLayout> getLayoutList() {
		return layoutList;
	}

	public void setLayoutList(List<IUserDashletLayout> layoutList) {
		this.layoutList = layoutList;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public List<ParamBo> getParamList() {
		return paramList;
	}

	public void setParamList(List<ParamBo> paramList) {
		this.paramList = paramList;
	}

	public List<String> getSimpleReportList() {
		return simpleReportList;
	}

	public void setSimpleReportList(List<String> simpleReportList) {
		this.simpleReportList = simpleReportList;
	}

	public List<String> getFreeReportList() {
		return freeReportList;
	}

	public void setFreeReportList(List<String> freeReportList) {
		this.freeReportList = freeReportList;
	}

	public List<String> getMetricReportList() {
		return metricReportList;
	}

	public void setMetricReportList(List<String> metricReportList) {
		this.metricReportList = metricReportList;
	}

	public List<String> getOlapReportList() {
		return olapReportList;
	}

	public void setOlapReportList(List<String> olapReportList) {
		this.olapReportList = olapReportList;
	}

	public List<Integer> getPubParamLayoutRowSizeList() {
		return pubParamLayoutRowSizeList;
	}

	public void setPubParamLayoutRowSizeList(
			List<Integer> pubParamLayoutRowSizeList) {
		this.pubParamLayoutRowSizeList = pubParamLayoutRowSizeList;
	}
	
	
}
