/*
 * Keeps the data for a page-level export in the DecisionPanelModule session, one ExportPageBO per
 * pageId, while the front end reports charts, layout, parameters and tables in separate calls
 * before ExportPageToFile reads and removes it. Each setter first fetches the page's ExportPageBO,
 * creating and storing a new one when none exists, then parses its JSON input and adds the results
 * to it. A single shared instance is reached through getInstance.
 */
package quararix.decisionpanel.export;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.portal.IUserDashletLayout;
import quararix.decisionpanel.portal.repository.UserDashletLayout;
import quararix.framework.IModule;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/**
 * 页面级的导出，服务，export是同时导出多个组件里面的图表，所以需要进行一个临时存储
 * 
 */
public class ExportService implements IModule {
	private static final Logger log = Logger.getLogger(ExportService.class); // 获得日志管理器对象
	protected ExportService() {}

	/**
	 * Shared instance; all export state lives in the session, not in fields of this object.
	 */
	private static ExportService instance = new ExportService();

	public static ExportService getInstance() {
		return instance;
	}

	public void init() {

	}

	public void activate() {

	}

	/**
	 * 设置页面中一个组件图表的导出信息
	 * sessionKey<pageId> object<ExportPageBO>
	 * 
	 */
	public void setExportInfo(String pageId, String exportInfo) {

		// Every setter creates and stores the page object when missing, so the front end's calls
		// can arrive in any order.
		ExportPageBO exportPage = getExportPage(pageId);
		if (null == exportPage) {
			removeFromSession(pageId);
			exportPage = new ExportPageBO();
			exportPage.setPageId(pageId);
			setExportPage(pageId, exportPage);
		}

		/**
		 * { width: 440, height: 200, data: "", headText: "", tailText: "",
		 * chartId: "", chartSeq: "", bgcolor: "" }
		 * 
		 */

		JSONObject jsonobj = JSONObject.fromString(exportInfo);
		// width, height and chartSeq are cast to Integer, so they must arrive as whole JSON
		// numbers; a fractional or quoted value fails the cast.
		int width = (Integer) jsonobj.get("width");
		int height = (Integer) jsonobj.get("height");
		String data = (String) jsonobj.get("data");
		String bgcolor = (String) jsonobj.get("bgcolor");
		ExportBO exportBo = new ExportBO(width, height, data, bgcolor);
		// 设置导出数据的标题和副标题
		String headText = jsonobj.has("headText")?jsonobj.getString("headText"):null;
		String tailText = jsonobj.has("tailText")?jsonobj.getString("tailText"):null;
		exportBo.setHeadText(headText);
		exportBo.setTailText(tailText);

		// 设置导出数据的索引和唯一标识ID
		String chartId = (String) jsonobj.get("chartId");
		int sequence = (Integer) jsonobj.get("chartSeq");
		String dashletId = (String) jsonobj.get("dashletId");

		exportBo.setSequence(sequence);
		exportBo.setChartId(chartId);
		exportBo.setDashletId(dashletId);

		// Each call adds one component; its dashletId is what WriteImageToExcel matches against
		// the layout entries.
		exportPage.addPageBoList(exportBo);

	}

	/**
	 * 该方法是设置仪表板中的参数及组件在页面中的布局位置，设置到ExportPageBO对象的layoutList和paramList属性中去，
	 * 便于后面导出Excel表格时使用
	 * 
	 * @param pageId
	 * @param layoutId
	 * @param layoutInfo
	 * @param params
	 */
	public void setExportPageInfo(String pageId, String layoutId,
			String layoutInfo, String params) {

		ExportPageBO exportPage = getExportPage(pageId);
		if (null == exportPage) {
			removeFromSession(pageId);
			exportPage = new ExportPageBO();
			exportPage.setPageId(pageId);
			setExportPage(pageId, exportPage);
		}

		/**
		 * 
		 * 布局框架: [{"dashletId":"20","layoutPosition":1,"indexInLayout":0},
		 * {"dashletId":"21","layoutPosition":2,"indexInLayout":0}]
		 * 
		 * 布局框架为一个json数组，里面对应着组件Id，及其布局样式中的所在列位置（layoutPosition）和列的序列号（IndexInLayout）
		 */

		JSONArray jsonArray = JSONArray.fromString(layoutInfo);
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element becomes a UserDashletLayout whose values ExportPageToFile multiplies by
			// the largest component size to place pictures.
			JSONObject jsonobj = jsonArray.getJSONObject(i);
			IUserDashletLayout layout = new UserDashletLayout();
			String dashletId = (String) jsonobj.get("dashletId");
			int layoutPosition = (Integer) jsonobj.get("layoutPosition");
			int indexInLayout = (Integer) jsonobj.get("indexInLayout");

			layout.setDashletId(dashletId);
			layout.setLayoutPosition(layoutPosition);
			layout.setIndexInLayout(indexInLayout);
			exportPage.addLayoutList(layout);
		}

		/**
		 * 
		 * 参数信息：[{name:'',value:''}] json数组
		 * 
		 */

		JSONArray paramsArray = JSONArray.fromString(params);
		// Parameters are added in array order, which is the order WriteParamToExcel uses to fill
		// its rows.
		for (int i = 0; i < paramsArray.length(); i++) {
			JSONObject jsonobj = paramsArray.getJSONObject(i);
			ParamBo param = new ParamBo();
			String name = (String) jsonobj.get("name");
			String value = (String) jsonobj.get("value");
			param.setName(name);
			param.setValue(value);
			exportPage.addParamList(param);
		}
		exportPage.setLayoutId(layoutId);

	}

	/**
	 * 将simplereport（json数组字符串）中的clientId加入导出列表
	 * 
	 * @param pageId
	 * @param simpleReport
	 */
	public void setExportSimpleReportInfo(String pageId, String simpleReport) {

		ExportPageBO exportPage = getExportPage(pageId);
		if (null == exportPage) {
			removeFromSession(pageId);
			exportPage = new ExportPageBO();
			exportPage.setPageId(pageId);
			setExportPage(pageId, exportPage);
		}

		/*
		 * simpleReport格式：["9013C2D6F9064132BA5A1FC8436D394B"]
		 */

		JSONArray jsonArray = JSONArray.fromString(simpleReport);
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each client id is the session key of a SimpleReportBO that WriteTableToExcel looks
			// up later.
			String clientId = jsonArray.getString(i);
			exportPage.addSimpleReportList(clientId);
		}

	}

	/**
	 * 前台传进来的数据
	 * 
	 * @param pageId
	 * @param exportPageInfo
	 */
	public void beforExportPage(String pageId, ExportPageBO exportPageInfo) {
		ExportPageBO exportPage = getExportPage(pageId);
		if (null == exportPage) {
			removeFromSession(pageId);
			exportPage = new ExportPageBO();
			exportPage.setPageId(pageId);
			setExportPage(pageId, exportPage);
		}
		try {
			// BeanUtils.copyProperties copies readable properties of the supplied object onto the
			// stored one, replacing values set by earlier calls; reflection failures are only
			// printed.
			BeanUtils.copyProperties(exportPage, exportPageInfo);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void setExportPage(String pageId, ExportPageBO exportPage) {
		DecisionPanelModule.getInstance().getStateModule()
				.setSessionAttribute(pageId, exportPage);
	}

	public ExportPageBO getExportPage(String pageId) {
		return (ExportPageBO) DecisionPanelModule
				.getInstance().getStateModule().getSessionAttribute(pageId);
	}

	public void removeFromSession(String pageId) {
		ExportPageBO exportPage = getExportPage(pageId);
		// Only removes when an entry exists, so calling this for an unknown pageId does nothing.
		if (null != exportPage) {
			DecisionPanelModule.getInstance().getStateModule()
					.removeSessionAttribute(pageId);
		}
	}

}
