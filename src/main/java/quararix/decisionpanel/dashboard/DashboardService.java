/*
 * Manages dashboards as DashboardBO objects held in the session under generated client ids.
 * initFromBizViewByType, getDashboard and openDashboard4Export build such an object, give it a
 * parameter panel from the injected parameterPanelService, and store it through the state module;
 * later calls find it with getDashBoardObject, which throws when the id is unknown. Parameter ids
 * starting with "APPARAM." are handed to a parameter proxy that is created by reflection on first
 * need and kept on the BO. The save paths turn the BO into XML in a Dashboard record through
 * DashboardDAO, save the chart BO, update the catalog tree and write an operation log. prepareData
 * queues default-value and grid-data jobs whose results are later taken or discarded by the same
 * string keys.
 */
package quararix.decisionpanel.dashboard;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import quararix.QuararixException;
import quararix.catalogtree.PurviewType;
import quararix.chart.IChartBO;
import quararix.chart.IChartService;
import quararix.chart.data.BaseChartData;
import quararix.chart.define.ChartDefine;
import quararix.chart.define.ChartField;
import quararix.decisionpanel.DecisionPanelErrorCode;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.decisionpanel.dashboard.repository.DashboardDAO;
import quararix.decisionpanel.export.ExportBO;
import quararix.decisionpanel.operationlog.OperationLog;
import quararix.decisionpanel.operationlog.OperationType;
import quararix.decisionpanel.portal.PortalModule;
import quararix.framework.IModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.IParameterProxy;
import quararix.freequery.client.simplereport.JobService;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.BusinessViewOutputFieldBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.report.ReportParamList;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.repository.IField;
import quararix.freequery.repository.Parameter;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.IParameterPanelService;
import quararix.util.CatalogElementType;
import quararix.util.MessageHelper;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

/**
 * Session-scoped dashboard operations reached through the single shared instance; the protected
 * constructor keeps other code from building more outside subclasses and this package.
 */
public class DashboardService implements IDashboardService, IModule {
	private static final Logger log = Logger.getLogger(DashboardService.class);

	protected DashboardService() {
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null;
	 * parameterPanelService is still unset until setParameterPanelService is called.
	 */
	private static DashboardService instance = new DashboardService();

	public static DashboardService getInstance() {
		return instance;
	}

	public void init() {
	}

	public void activate() {

	}

	/**
	 * Each call yields a new id; it becomes the session key for a DashboardBO and also feeds the
	 * ".APPARAM." substring arithmetic in getDashboard.
	 */
	public String generatClientId() {
		return UUIDGenerator.generate();
	}

	/**
	 * Builds a new unsaved dashboard over a business view and returns what the client needs to
	 * start editing it; chartType null or "map" gives no default chart define in the result.
	 */
	public Map<String, Object> initFromBizViewByType(String bizViewId,
			String chartType) {
		BusinessViewBO bizViewBO = MetaDataRuntimeContext.getInstance()
				.searchBusinessView(bizViewId);
		bizViewBO.assertAudit();
		List<BusinessViewOutputFieldBO> fields = bizViewBO.getOutputFieldList();

		// A raw SQL view whose only output field has an empty name has not had its fields detected
		// yet, so it is rejected before any session state is created.
		if (bizViewBO.isRawSqlView() && fields.size() == 1
				&& "".equals(fields.get(0).getName())) {

			throw new QuararixException(DecisionPanelErrorCode.RAWSQL_NOT_DETECT).setDetail(StringUtil.getLanguageValue("FirstintherawSQLinthedetectionofthefield"));
		}

		/********************************** 客户端编号生成 **********************************/
		String clientId = generatClientId();

		ClientDashboardView view = new ClientDashboardView();
		view.setClientId(clientId);

		/********************************** 构造仪表板 *************************************/
		DashboardBO dashboardBO = new DashboardBO();
		// The BO is stored before it is filled in; the session holds the same object reference, so
		// the setters below still reach the stored copy.
		setDashBoardObject(clientId, dashboardBO);
		dashboardBO.setBusinessViewId(bizViewId);
		dashboardBO.setDashboard(new Dashboard());
		dashboardBO.setAlias("");
		IParameterPanel parameterPanel = parameterPanelService
				.openParameterPanel();
		dashboardBO.setParameterPanel(parameterPanel);
		dashboardBO.createReportFieldByBizView();

		/********************************** 组装返回值并返回 ********************************/
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("clientId", clientId);
		result.put("clientDashboardView", view);
		// Runs after the panel is set on the BO, because an APPARAM parameter wires the new proxy
		// to dashboardBO.getParameterPanel().
		result.put("paramsList", this.getParameterListWithAP(dashboardBO,bizViewBO));
		result.put("paramLayout", bizViewBO.getParamLayout());
		result.put("paramPanelId", parameterPanel.getClientId());
		result.put("isEnabledCache", bizViewBO.isEnabledCache());
		// The empty branch means "map" and null leave the result without a "chartDefine" key;
		// every other type gets the chart service's default define.
		if (null == chartType || chartType.equals("map")) {

		} else {

			IChartService chartService = DecisionPanelModule.getInstance()
					.getChartService();
			ChartDefine chart = chartService.creatDefaultChartDefine(chartType);
			result.put("chartDefine", chart);
		}

		return result;
	}

	/**
	 * Stores the BO under clientId, replacing any earlier object with that key.
	 */
	private void setDashBoardObject(String clientId, DashboardBO dashboard) {
		DecisionPanelModule.getInstance().getStateModule()
				.setSessionAttribute(clientId, dashboard);
	}

	/**
	 * Throws REPORT_CLIENT_ERROR rather than returning null when nothing is stored under clientId,
	 * so callers can use the result directly.
	 */
	public DashboardBO getDashBoardObject(String clientId) {
		DashboardBO simpleDashboardBO = (DashboardBO) DecisionPanelModule
				.getInstance().getStateModule().getSessionAttribute(clientId);
		if (simpleDashboardBO == null) {
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
		}
		return simpleDashboardBO;
	}

	/**
	 * 转换格式
	 * 
	 * @param bizViewBO
	 * @return
	 */
	public ArrayList<Parameter> getParameterList(BusinessViewBO bizViewBO) {
		// Copies the view's output parameters into a new list, so changing the returned list
		// leaves the business view's own list untouched.
		List<OutputParameter> params = bizViewBO.getOutputParameters();
		ArrayList<Parameter> rtn = new ArrayList<Parameter>();
		rtn.addAll(params);
		return rtn;
	}

	
	/**
	 * Returns the view's parameters with APPARAM ones swapped for proxy-made parameters; each such
	 * one is inserted at index 0, so for [A(AP), B, C(AP)] the result is [C', A', B].
	 */
	public ArrayList<? extends IParameter> getParameterListWithAP(DashboardBO dashboardBO,BusinessViewBO bizViewBO) {
		List<OutputParameter> params = bizViewBO.getOutputParameters();
		ArrayList<IParameter> rtn = new ArrayList<IParameter>();
		for (OutputParameter p : params) {
			// Only the first child id is checked; a parameter whose first child starts with
			// "APPARAM." is treated wholly as a proxy parameter keyed by that id.
			if (p.getChildren().size() > 0
					&& p.getChildren().get(0).startsWith("APPARAM.")) {
				String id = p.getChildren().get(0);
				// The proxy is created once per BO and bound to its panel; later parameters,
				// addNewParam and getDashboard reuse it. Any reflective failure becomes
				// BUSINESSVIEW_CLIENT_ERROR.
				if(dashboardBO.getParamProxy()==null)
				{
					IParameterProxy pp;
					try {
						pp = (IParameterProxy) Class.forName(
										"quararix.olap.OlapParameterProxy")
										.newInstance();
					} catch (InstantiationException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					} catch (IllegalAccessException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					} catch (ClassNotFoundException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					}
					dashboardBO.setParamProxy(pp);
					pp.setPanel(dashboardBO.getParameterPanel());
				}
				rtn.add(0,dashboardBO.getParamProxy().createParameter(id));
			} else {
				rtn.add(p);
			}
		}
		return rtn;
	}

	/**
	 * Looks up the business view by id and checks it with assertAudit before reading its
	 * parameters.
	 */
	public ArrayList<Parameter> getParamList(String bizViewId) {
		BusinessViewBO bizViewBO = MetaDataRuntimeContext.getInstance()
				.searchBusinessView(bizViewId);
		bizViewBO.assertAudit();
		return getParameterList(bizViewBO);
	}

	/**
	 * Reads parameters from the business view of the session dashboard rather than from its
	 * parameter panel, so added or proxy parameters do not appear.
	 */
	public ArrayList<Parameter> getParamListByClientId(String clientId) {
		/******************************* 获得模板对象 ****************************************/
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);

		/******************************* 获得模板参数 ****************************************/
		BusinessViewBO bizViewBO = simpleDashboardBO.getBusinessView();
		return getParameterList(bizViewBO);
	}

	/**
	 * Returns false for an unknown parameter id; true once the value and display value are set on
	 * the BO.
	 */
	public boolean setParamValue(String clientId, String paramId,
			String paramValue, String paramDisplayValue) {
		/******************************* 获得仪表板对象 ****************************************/
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
		if (simpleDashboardBO == null) {
			throw new QuararixException(
					FreeQueryErrorCode.RESOURCES_NOT_EXIST);
		}

		/******************************* 获得指定参数 **********************************************/
		ReportParameterBO parameterBO = simpleDashboardBO.getParamById(paramId);
		// An unknown paramId is not an error; the caller gets false and the dashboard is left
		// unchanged.
		if (parameterBO == null) {
			return false;
		}

		/******************************* 设置指定参数值 *******************************************/
		simpleDashboardBO.setParamValue(parameterBO, paramValue,
				paramDisplayValue);

		/******************************* 取走后台预查询的数据 **********************************************/
        simpleDashboardBO.takeResult("GetTpDataXml/getGridData/"+clientId);

		/******************************* 返回 *****************************************************/
		return true;
	}

	/**
	 * Adds a parameter to the session dashboard's panel; APPARAM ids go through the parameter
	 * proxy, all others become a new ReportParameterBO.
	 */
	public boolean addNewParam(String clientId, String paramId,
			String paramAlias) {
		/******************************* 获得仪表板对象 ********************************************/
		DashboardBO dashboardBO = this.getDashBoardObject(clientId);

		/*********************************** 创建新参数 ******************************************/
		
		if (paramId.startsWith("APPARAM."))
		{
			// In this branch the panel receives the proxy-made parameter, while the
			// ReportParameterBO only records id and alias on the dashboard.
			try
			{
				String id = paramId;
				if(dashboardBO.getParamProxy()==null)
				{
					IParameterProxy pp = (IParameterProxy) Class.forName(
							"quararix.olap.OlapParameterProxy").newInstance();
					dashboardBO.setParamProxy(pp);
					pp.setPanel(dashboardBO.getParameterPanel());
				}
				IParameter p = dashboardBO.getParamProxy()
						.createParameter(id);
				// When the proxy returns null, control falls out of the try and the id is handled
				// like a plain parameter below.
				if (p != null) {
					dashboardBO.getParameterPanel()
							.addParameter(p);
					ReportParameterBO parameterBO = dashboardBO.createReportParam();
					parameterBO.setId(paramId);
					parameterBO.setAlias(paramAlias);
					if(parameterBO.getDataSource()!=null)
						parameterBO.getDataSource().getName();
					return true;
				}
			}
			catch (InstantiationException e)
			{
				throw new QuararixException(FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
			}
			catch (IllegalAccessException e)
			{
				throw new QuararixException(FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
			}
			catch (ClassNotFoundException e)
			{
				throw new QuararixException(FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
			}
		}
		// Plain path: the new ReportParameterBO carries the requested id and alias and is itself
		// added to the panel; the method always returns true here.
		ReportParameterBO parameterBO = dashboardBO.createReportParam();
		parameterBO.setId(paramId);
		parameterBO.setAlias(paramAlias);
		if (parameterBO.getDataSource() != null) {
			parameterBO.getDataSource().getName();
		}
		dashboardBO.getParameterPanel().addParameter(parameterBO);
		return true;
	}

	/**
	 * Returns the session dashboard's business view output fields as IField, empty when the view
	 * has none.
	 */
	public List<IField> getOutputFieldList(String clientId) {
		/******************************* 获得仪表板对象 ****************************************/
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);

		BusinessViewBO bo = simpleDashboardBO.getBusinessView();
		List<BusinessViewOutputFieldBO> bvOutputFieldList = bo
				.getOutputFieldList();
		List<IField> ret = new ArrayList<IField>();
		if (bvOutputFieldList != null) {
			for (BusinessViewOutputFieldBO outputField : bvOutputFieldList) {
				// 如果输出字段别名为空，直接使用字段名
				if (outputField.getAlias() == null
						|| outputField.getAlias().trim().equals("")) {
					// Fills in a blank alias with the field name on the view's own field object,
					// so the change stays visible to later readers of that view.
					outputField.setAlias(outputField.getName());
				}
				ret.add(outputField);
			}
		}
		return ret;
	}

	/**
	 * 根据ID获取报表字段列表
	 * 
	 * @param dashletId
	 * @return
	 */
	@Deprecated
	public List<IField> getOutputFieldListByDashletId(String dashletId) {
		// Loads the stored dashboard and parses its XML content to reach the business view; no
		// session state is read or changed.
		DashboardDAO pdao = DashboardDAO.getInstance();
		Dashboard obj = pdao.getById(dashletId);

		DashboardBO dashboard = null;
		try {
			dashboard = DashboardBO.getDashboardBOFromXML(obj.getContent());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		BusinessViewBO bo = dashboard.getBusinessView();
		List<BusinessViewOutputFieldBO> bvOutputFieldList = bo
				.getOutputFieldList();
		List<IField> ret = new ArrayList<IField>();
		if (bvOutputFieldList != null) {
			for (BusinessViewOutputFieldBO outputField : bvOutputFieldList) {
				ret.add(outputField);
			}
		}
		return ret;
	}

	/**
	 * Replaces the BO's config info with the given string; an unknown clientId throws from
	 * getDashBoardObject.
	 */
	public boolean setConfigCont(String clientid, String configCont)
			throws Exception {
		try {
			DashboardBO simpleDashboardBO = this
					.getDashBoardObject(clientid);
			simpleDashboardBO.setConfigInfo(configCont);
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Saves the session dashboard as a new record, attaches its chart define to the new id, puts a
	 * node under folderId in the catalog tree, logs the action, and returns the new id.
	 */
	public String createChartDefine(String clientid, String name, String alias,
			String desc, String folderId, String dashboardType) throws Exception {
		try {
			DashboardBO simpleDashboardBO = this
					.getDashBoardObject(clientid);
			// Parameter values are pushed into the BO before toXML so the saved content carries
			// them.
			simpleDashboardBO.changeParamValues();

			String tempid = this.generatClientId();
			String chartxml = simpleDashboardBO.toXML();

			DashboardDAO pdao = DashboardDAO.getInstance();
			Dashboard obj = new Dashboard();
			obj.setId(tempid);
			obj.setContent(chartxml);
			obj.setName(name);
			obj.setAlias(alias);
			obj.setDesc(desc);
			obj.setConfigCont(simpleDashboardBO.getConfigInfo());


			IChartBO chartBO = simpleDashboardBO.getChartBO();
			// Checked before pdao.save, so a dashboard without a chart define leaves no record
			// behind.
			if (chartBO.getChartDefine() == null) {
				throw new QuararixException(
						DecisionPanelErrorCode.CHART_NOT_DEFINE);
			}
			// The id comes from the DAO save, not from tempid; the chart BO is then saved against
			// that returned id and the session BO takes it on, so later updates target the new
			// record.
			String id = (String) pdao.save(obj);
			chartBO.saveAs(id);

			simpleDashboardBO.setId(id);
			simpleDashboardBO.setAlias(alias);

			// 目录树 创建对象节点
			DecisionPanelModule
					.getInstance()
					.getCatalogTreeModule()
					.createResourceNode(folderId, obj, dashboardType);

			// Only the exact type "DashboardMap" logs ADDMAP; any other value logs ADDDASHBOARD.
			OperationType logType = OperationType.ADDDASHBOARD;
			if(dashboardType.equals("DashboardMap"))
				logType = OperationType.ADDMAP;
			OperationLog.getInstance().addOperationLog(
					logType, obj.getId(), obj.getName(), obj.getAlias());

			return id;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * 更新模板
	 * 
	 * @param clientid
	 *            客户端ID
	 * @param dashboardId
	 *            模板ID
	 * @throws Exception
	 */
	public void updateDashboard(String clientid, String dashboardId)
			throws Exception {
		// Write permission on the target is checked before anything is read or changed.
		DecisionPanelModule.getInstance().getCatalogTreeModule()
				.assertAccessible(dashboardId, PurviewType.WRITE);

		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientid);
		simpleDashboardBO.changeParamValues();
		String chartxml = simpleDashboardBO.toXML();

		IChartBO chartBO = simpleDashboardBO.getChartBO();
		if (chartBO.getChartDefine() == null) {
			throw new QuararixException(
					DecisionPanelErrorCode.CHART_NOT_DEFINE);
		}
		// Order: write XML and config to the record, save the chart BO, refresh the catalog
		// element with the record's alias and description, then log by chart type.
		DashboardDAO pdao = DashboardDAO.getInstance();
		Dashboard obj = pdao.getById(dashboardId);
		obj.setContent(chartxml);
		obj.setConfigCont(simpleDashboardBO.getConfigInfo());
		pdao.update(obj);

		chartBO.save();

		DecisionPanelModule
				.getInstance()
				.getCatalogTreeModule()
				.updateCatalogElement(dashboardId, obj.getAlias(), obj.getDesc());

		// A chart type of "map" logs UPDATEMAP, any other type UPDATEDASHBOARD.
		String chartType = chartBO.getChartDefine().getChartType();
		addLog(chartType, obj);
	}

	/**
	 * 覆盖式保存模板
	 * 
	 * @param clientid
	 *            客户端ID
	 * @param replacedDashboardId
	 *            要被覆盖的模板ID
	 * @return
	 */
	public boolean overwriteChartDefine(String clientid,
			String replacedDashboardId, String desc) {
		// Saves the session dashboard over another stored dashboard; returns false when
		// serialising or the plain update fails, and throws CHART_NOT_DEFINE when no chart is
		// defined.
		DecisionPanelModule.getInstance().getCatalogTreeModule()
				.assertAccessible(replacedDashboardId, PurviewType.WRITE);
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientid);
		Dashboard oldDashboard = simpleDashboardBO.getDashboard();

		// Overwriting the dashboard this session was opened from is an ordinary update, with any
		// exception turned into false.
		if (oldDashboard != null && replacedDashboardId.equals(oldDashboard.getId())) {
			try {
				updateDashboard(clientid, replacedDashboardId);
				return true;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return false;
			}
		}

		DashboardDAO pdao = DashboardDAO.getInstance();

		// The target record's name and alias are kept; only content, config and description are
		// replaced.
		Dashboard obj = pdao.getById(replacedDashboardId);

		String chartxml = null;
		try {
			chartxml = simpleDashboardBO.toXML();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}

		ChartDefine cdf = simpleDashboardBO.getChartBO().getChartDefine();
		if (cdf == null) {
			throw new QuararixException(
					DecisionPanelErrorCode.CHART_NOT_DEFINE);
		}
		obj.setContent(chartxml);
		obj.setConfigCont(simpleDashboardBO.getConfigInfo());
		obj.setDesc(desc);
		pdao.update(obj);

		ChartDefine newCdf = null;

		DashboardBO newDashboardBO;
		try {
			// The saved XML is parsed back to get a separate BO tied to the target record, so the
			// session BO's own chart BO and ids are not reused.
			newDashboardBO = DashboardBO.getDashboardBOFromXML(chartxml);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			newDashboardBO = new DashboardBO();
			// Fallback when parsing fails: the business view id is taken from the first
			// <dataSource> element, e.g. "<dataSource> abc </dataSource>" gives "abc"; only word
			// characters match.
			Matcher mat = Pattern.compile(
					"<dataSource>\\s*(\\w+?)\\s*</dataSource>").matcher(chartxml);
			if (mat.find()) {
				String bizViewId = mat.group(1);
				newDashboardBO.setBusinessViewId(bizViewId);
			}
		}

		newDashboardBO.setId(replacedDashboardId);
		newDashboardBO.setDashboard(obj);

		// The rebuilt BO takes over the session's parameter panel, so values the user already
		// chose stay in place.
		newDashboardBO.setParameterPanel(simpleDashboardBO.getParameterPanel());

		IChartBO newChartBO = newDashboardBO.getChartBO();
		// The copied define points at the target dashboard through resId and reuses the id of the
		// define the rebuilt BO already holds, when there is one.
		if (cdf != null) {
			ChartDefine replacedCdf = newChartBO.getChartDefine();
			newCdf = new ChartDefine();
			cdf.copyTo(newCdf);
			newCdf.setResId(replacedDashboardId);
			if (replacedCdf != null) {
				newCdf.setId(replacedCdf.getId());
			}
		}
		newChartBO.setChartDefine(newCdf);
		newChartBO.save();
		// The chart BO is saved and dropped from the session before the new dashboard BO replaces
		// the old one under the same clientId.
		newDashboardBO.removeChartBOFromSession();

		this.setDashBoardObject(clientid, newDashboardBO);

		DecisionPanelModule
				.getInstance()
				.getCatalogTreeModule()
				.updateCatalogElement(replacedDashboardId, obj.getAlias(), desc);

		addLog(newChartBO.getChartDefine().getChartType(), obj);
		return true;
	}

	/**
	 * Picks UPDATEMAP when chartType is exactly "map", otherwise UPDATEDASHBOARD, and logs it with
	 * the record's id, name and alias.
	 */
	private void addLog(String chartType, Dashboard obj) {
		OperationType logType = OperationType.UPDATEDASHBOARD;
		if(chartType.equals("map"))
			logType = OperationType.UPDATEMAP;
		OperationLog.getInstance().addOperationLog(
				logType, obj.getId(), obj.getName(), obj.getAlias());
	}

	/**
	 * Changes only alias and description of the stored record, after a write permission check; the
	 * catalog tree is not touched here.
	 */
	public void updateAlias(String dashboardId, String alias,String desc)
			throws Exception {
		try {
			DecisionPanelModule.getInstance().getCatalogTreeModule()
					.assertAccessible(dashboardId, PurviewType.WRITE);
			DashboardDAO pdao = DashboardDAO.getInstance();
			Dashboard obj = pdao.getById(dashboardId);
			obj.setAlias(alias);
			obj.setDesc(desc);
			pdao.update(obj);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Deletes the record by id; neither a permission check nor a catalog-tree update is made here.
	 */
	public void deleteDashboard(String dashboardId) throws Exception {
		try {
			DashboardDAO pdao = DashboardDAO.getInstance();
			pdao.deleteById(dashboardId);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Opens a stored dashboard into a new session entry and returns the client's start-up data:
	 * ids, config, chart define, parameters with restored values, and cache flag.
	 */
	public Map<String, Object> getDashboard(String id) throws Exception {
		DecisionPanelModule.getInstance().getCatalogTreeModule()
				.assertAccessible(id, PurviewType.REF);
		DashboardDAO pdao = DashboardDAO.getInstance();
		Dashboard dashboardObj = pdao.getById(id);
		if (dashboardObj == null) {
			throw new QuararixException(
					FreeQueryErrorCode.RESOURCES_NOT_EXIST).setDetail(
							StringUtil.getLanguageValue("ResourceID") + ":" + id);
		}

		// A fresh client id per open, so the same dashboard can be open in several entries at
		// once.
		String clientId = generatClientId();

		String cont = dashboardObj.getContent();
		// A record without content yields null, after the id was generated but before anything was
		// stored.
		if (null == cont)
			return null;
		DashboardBO dashboard = DashboardBO.getDashboardBOFromXML(cont);
		dashboard.setId(id);

		IChartBO chartBO = dashboard.getChartBO();
		// ********************************** 初始化仪表板以及参数关系布局 ************************************************
		IParameterPanel parameterPanel = parameterPanelService
				.openParameterPanel();
		dashboard.setParameterPanel(parameterPanel);

		dashboard.setDashboard(dashboardObj);
		setDashBoardObject(clientId, dashboard);
		// ********************************** 初始化仪表板以及参数关系布局 ************************************************

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientId", clientId);
		map.put("businessViewId", dashboard.getBusinessViewId());
		map.put("configCont", dashboardObj.getConfigCont());
		map.put("dashboardObj", dashboardObj);
		map.put("paramLayout", dashboard.getBusinessView().getParamLayout());
		// ******************************************* 仪表板图形定义 *********************************************
		ChartDefine chartDefine = (ChartDefine) JSONObject.toBean(
				JSONObject.fromBean(chartBO.getChartDefine()),
				ChartDefine.class);
		// The JSON round trip gives a separate ChartDefine, so the language change below leaves
		// the chart BO's own define untouched.
		convertChartDefineByLanguage(chartDefine);
				
		map.put("chartDefine", chartDefine);
		List<ReportParameterBO> reportParams = dashboard.firstGetAllParams();

		// ***************************************** 所有复合参数 ***********************************************
		ArrayList<Parameter> allParams = new ArrayList<Parameter>();
		// Each saved parameter is added to the new panel; ".APPARAM." ids are rebuilt through the
		// proxy from their embedded APPARAM id.
		for (ReportParameterBO temp : reportParams) {
			if (temp.getId().contains(".APPARAM.")) {
				// Strips "OutputParameter." (16 chars), a client id and one dot; with a
				// 32-character client id, 49 chars go and "APPARAM.x" stays. The stored id segment
				// must be as long as a freshly generated id.
				String pid = temp.getId().substring("OutputParameter.".length()
						+ clientId.length() + 1);
				if (dashboard.getParamProxy() == null) {
					IParameterProxy pp;
					try {
						pp = (IParameterProxy) Class.forName(
										"quararix.olap.OlapParameterProxy")
								.newInstance();
					} catch (InstantiationException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					} catch (IllegalAccessException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					} catch (ClassNotFoundException e) {
						throw new QuararixException(
								FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR, e);
					}
					dashboard.setParamProxy(pp);
					pp.setPanel(dashboard.getParameterPanel());
				}
				IParameter p = dashboard.getParamProxy().createParameter(pid);
				parameterPanel.addParameter(p);
			} else {
				if (temp.getDataSource() != null) {
					temp.getDataSource().getName();
				}
				parameterPanel.addParameter(temp);
			}
			// *****************************把所有复合参数加入库中
			if (null != temp.getReferencedParameter()) {
				// Referenced parameters are collected into allParams, skipping one when an already
				// collected entry matches by alias.
				boolean hasParam = false;
				for (Parameter reportParam : allParams) {
					if (reportParam.getAlias() == temp.getAlias()) {
						hasParam = true;
						break;
					}
				}
				if (hasParam == false) {
					allParams.add(temp.getReferencedParameter());
				}
			}
		}
		map.put("allParams", allParams);

		// ******************************** 获取用户上次保存时所选的值 *************************************
		List pList = reportParams;
		// pList is the same list object as reportParams; APPARAM entries are replaced in place by
		// the panel's parameter after the saved value and display value are restored on it.
		for (int i = reportParams.size() - 1; i >= 0; i--) {
			ReportParameterBO p = reportParams.get(i);
			if (p.getId().contains(".APPARAM.")) {
				String pid = p.getId().substring("OutputParameter.".length()
						+ clientId.length() + 1);
				List<String> values = null;
				values = new ArrayList<String>();
				values.add(p.getValue());
				values.add(p.getDisplayValue());
				dashboard.getParameterPanel().setParameterValue(pid,
						values.get(0), values.get(1));
				pList.set(i, dashboard.getParameterPanel().getParams().get(pid));
			}
		}
		map.put("reportParams", pList);
		map.put("paramPanelId", parameterPanel.getClientId());
		map.put("isEnabledCache", dashboard.getBusinessView()
				.isEnabledCache());
		String chartClientId = chartBO.getClientId();
		map.put("chartClientId", chartClientId);

		OperationType logType = OperationType.BROWASHBOARD;
		if ("map".equals(chartBO.getChartDefine().getChartType()))
			logType = OperationType.BROWMAP;
		OperationLog.getInstance().addOperationLog(
				logType, dashboardObj.getId(), dashboardObj.getName(),
				dashboardObj.getAlias());
		// Listeners run after the open is logged and the session entry exists, each receiving the
		// stored dashboard id.
		if(dashboardListener.size()>0)
			for (IDashboardListener listener : dashboardListener) {
				listener.onDashboardOpen(id);
			}
		return map;
	}

	/**
	 * 为了导出而打开模板
	 * 
	 * @param id
	 * @return
	 * @throws Exception 
	 */
	public String openDashboard4Export(String id) throws Exception {
		// Returns null when no record exists; when the record has no content, a client id is still
		// returned but nothing is stored under it.
		DashboardDAO pdao = DashboardDAO.getInstance();

		Dashboard obj = pdao.getById(id);
		String clientId = null;
		if (null != obj) {
			clientId = generatClientId();
			String cont = obj.getContent();
			if (null != cont) {
				DashboardBO dashboard = DashboardBO
						.getDashboardBOFromXML(cont);
				dashboard.setId(id);
				// ********************************** 初始化仪表板以及参数关系布局 ************************************************
				IParameterPanel parameterPanel = parameterPanelService
						.openParameterPanel();
				dashboard.setParameterPanel(parameterPanel);
				// Unlike getDashboard, APPARAM parameters are not routed through a proxy; every
				// saved parameter is added to the panel as it is.
				dashboard.initParamLayout();
				List<ReportParameterBO> reportParams = dashboard
						.firstGetAllParams();
				for (ReportParameterBO temp : reportParams) {
					parameterPanel.addParameter(temp);
				}

				dashboard.setDashboard(obj);
				setDashBoardObject(clientId, dashboard);
				// ********************************** 初始化仪表板以及参数关系布局 ************************************************
			}
		}

		return clientId;
	}

	/**
	 * Sets the value on the dashboard BO and then on its parameter panel through the service,
	 * returning the service's result; setParamValue's false result is ignored.
	 */
	public boolean setParamValue4Export(String clientId, String paramId,
			String value, String displayValue) {
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
		if (simpleDashboardBO == null) {
			throw new QuararixException(
					FreeQueryErrorCode.REPORT_NOT_EXIST);
		}
		setParamValue(clientId, paramId, value, displayValue);
		return parameterPanelService.setParamValue(simpleDashboardBO
				.getParameterPanel().getClientId(), paramId, value,
				displayValue);
	}

	/**
	 * 从仪表板内容中读取业务主题ID
	 * 
	 * @param id
	 * @return
	 */
	public String getBusinessViewId(String id) {
		// Reads the business view id as the text of the first dataSource element in the stored
		// XML, or null when the record, its content or parsing is missing or fails.
		DashboardDAO pdao = DashboardDAO.getInstance();

		Dashboard obj = pdao.getById(id);
		if (null != obj) {
			String cont = obj.getContent();
			if (null != cont) {
				try {
					// External general and parameter entities are turned off and entity references
					// are not expanded, so parsing the stored content fetches no outside
					// resources.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setExpandEntityReferences(false);
					Document doc = factory
							.newDocumentBuilder()
							.parse(new InputSource(new StringReader(cont)));
					return XmlUtility
							.getTextContent(doc
									.getElementsByTagName("dataSource").item(0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Parameter value lookup errors are logged and give an empty list instead of propagating.
	 */
	public ArrayList<String> getParamValueFromDashboard(String clientid,
			String paramId) {
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientid);
		ArrayList<String> data = new ArrayList<String>();
		try {
			data = simpleDashboardBO.getParamValueFromDashboard(paramId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return data;
	}

	/**
	 * With a client id, the function is evaluated against that dashboard; without one,
	 * "currentreportname" (any case) throws REPORT_NOT_EXIST and other functions run with no
	 * current report.
	 */
	public String getFunctionValue(String clientId, String func) {
		TemplateFunction tf = new TemplateFunction();
		if(!StringUtil.isNullOrEmpty(clientId))
			tf.setCurrentReport(this.getDashBoardObject(clientId));
		else if(func.equalsIgnoreCase("currentreportname")){
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST);
		}

		return tf.execute(func);
	}

	/**
	 * Releases the BO's SQL results, panel, proxy and chart BO before removing the session entry;
	 * the entry is removed even when no BO is stored.
	 */
	public void removeFromSession(String clientId) {
		DashboardBO bo = (DashboardBO) DecisionPanelModule.getInstance()
				.getStateModule().getSessionAttribute(clientId);
		if (bo != null) {
			bo.clearSQLResultStore();
			if (bo.getParameterPanel() != null) {
				bo.getParameterPanel().close();
			}
			if (bo.getParamProxy() != null) {
				bo.getParamProxy().close();
			}
			bo.removeChartBOFromSession();
		}
		DecisionPanelModule.getInstance().getStateModule()
				.removeSessionAttribute(clientId);

	}

	/**
	 * @category 获取图形字段字段ID列表
	 * @param clientId
	 */
	@Deprecated
	public List<String> getChartFieldIdList(String clientId) {

		// Throws if the chart has no define, since getChartDefine() is used without a null check.
		ChartDefine chart  = this.getDashBoardObject(clientId).getChartBO().getChartDefine();
		List<ChartField> fields = chart.getChartFields();
		List<String> fieldIdList = new ArrayList<String>();
		for(ChartField fd : fields){
			fieldIdList.add(fd.getId());
		}
		return fieldIdList;
	}

	/**
	 * Thin DAO passthroughs: load by id, save as given.
	 */
	public Dashboard getDashboardObjectById(String id) {
		return DashboardDAO.getInstance().load(id);
	}

	public void saveDashboardObject(Dashboard co) {
		DashboardDAO.getInstance().save(co);
	}

	/**
	 * Copies name, alias, description, content and config onto the loaded record and updates it;
	 * other fields of the passed object are ignored.
	 */
	public void updateDashboardObj(Dashboard co) {
		Dashboard original = DashboardDAO.getInstance().load(
				co.getId());
		original.setName(co.getName());
		original.setAlias(co.getAlias());
		original.setDesc(co.getDesc());
		original.setContent(co.getContent());
		original.setConfigCont(co.getConfigCont());
		DashboardDAO.getInstance().update(original);
	}

	/**
	 * 设置clientId对应报表实例中的导出类型
	 */
	public void setExportType(String clientId, String exportType) {
		// Records the export type on the session dashboard for later export code to read.
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
		simpleDashboardBO.setExportType(exportType);
	}

	/**
	 * 设置图形导出带上的信息
	 */
	public void setExportInfo(String clientId,String exportInfo) {
		// Reads the export snapshot from JSON; width and height must be JSON integers because of
		// the Integer casts, and data and bgcolor are required strings.
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
		JSONObject jsonobj = JSONObject.fromString(exportInfo);
		int width = (Integer) jsonobj.get("width");
		int height = (Integer) jsonobj.get("height");
		String data = (String) jsonobj.get("data");
		String bgcolor =  (String) jsonobj.get("bgcolor");
		String headText = jsonobj.has("headText")?jsonobj.getString("headText"):null;
		String tailText = jsonobj.has("tailText")?jsonobj.getString("tailText"):null;
		// slideText given as the literal string "null" is treated like an absent key.
		String slideText = jsonobj.has("slideText")&&!"null".equals(jsonobj.getString("slideText"))?jsonobj.getString("slideText"):null;
		ExportBO exportBo = new ExportBO(width,height,data,bgcolor);
		exportBo.setHeadText(headText);
		exportBo.setTailText(tailText);
		exportBo.setSlideText(slideText);
		simpleDashboardBO.setExportBo(exportBo);
	}

	@Override
	public ArrayList<Parameter> getAllParamsById(String dashboardId) {
		// Returns null when the stored dashboard has no readable business view id; otherwise the
		// view's parameter list.
		String businessViewId = getBusinessViewId(dashboardId);
		if (null != businessViewId) {
			return getParamList(businessViewId);
		}
		return null;
	}

	/**
	 * The service must be injected before any method opens a parameter panel or uses the *WS
	 * helpers, since the field starts null.
	 */
	public IParameterPanelService getParameterPanelService() {
		return parameterPanelService;
	}

	public void setParameterPanelService(IParameterPanelService parameterPanelService) {
		this.parameterPanelService = parameterPanelService;
	}

	private IParameterPanelService parameterPanelService;


	@Override
	public void clearSQLResultStore(String clientId) {
		DashboardBO dashboardBO = getDashBoardObject(clientId);
		dashboardBO.clearSQLResultStore();
	}

	/**
	 * Uses the default values precomputed by prepareData when its job queue exists, blocking until
	 * the job finishes; on any failure or with no queue it computes them now without public
	 * parameters.
	 */
	public List<? extends IParameter> setAndGetDefaultParamValuesWithFuture(String clientId){
		DashboardBO bo = getDashBoardObject(clientId);
		
		// The key must match the id of the first job in prepareData; taking the queue removes it
		// from the BO.
		BlockingQueue<?> queue = bo.takeResult("DashboardService/setAndGetDefaultParamValues/"+clientId);
		if(queue!=null){
		    try {
				return  (List<? extends IParameter>) ((Future) queue.take()).get();
		    } catch (InterruptedException e) {
		      e.printStackTrace();
		    } catch (ExecutionException e) {
		      e.printStackTrace();
		    }catch (Throwable t){
				t.printStackTrace();
			}finally
		    {
		      log("[future]setAndGetDefaultParamValues");
		    }
		}
		// Also reached after a failed future, so a failure is only logged and the values are
		// recomputed with publicParam null.
		return setAndGetDefaultParamValues(clientId,null);
	}
	
	/**
	   * publicParam格式为
	 * [ {"name":"PublishDate",  //参数名 
	 * "value" : "2013-10"       //参数值
	 * "displayValue" : "2011-10"         //参数显示值
	 * "reportIds" : "1;2;"      //引用该公有参数的报表id
	 * "privateParamIds":",time,"    //引用该公有参数的私有参数，多个以逗号隔开
	 * }  
	 * {...},
	 * {...},
	 * ...]
	 * 
	 */
	public List<? extends IParameter> setAndGetDefaultParamValues(String clientId,List<JSONObject> publicParam) {
		// Applies public parameter values where they match, and default values to every other
		// parameter, then returns all panel parameters.
		DashboardBO bo = getDashBoardObject(clientId);
		
		
		// Builds the client config JSON from the defValueParam ids in the BO's extended config,
		// e.g. ids a and b give {"paramSetting":{"applyDefaultValueParams":["a","b"]}}, and none
		// give [].
		StringBuilder clientConfig = new StringBuilder();
		clientConfig.append("{\"paramSetting\":{\"applyDefaultValueParams\":");
		Element root;
		int len = 0;
		NodeList paramsList = null;
		// Only the first params element is read; with no extended config, or no params element,
		// the list stays [].
		if(null!=bo.getConfigInfoEx())
		{
			Document doc = XmlUtility.parse(bo.getConfigInfoEx());
			root = doc.getDocumentElement();
			paramsList = root.getElementsByTagName("params");
			len = paramsList.getLength();
		}
		if(len > 0)
		{
			Element params = (Element)paramsList.item(0);			
			NodeList paramList = params.getElementsByTagName("defValueParam");
			int paramCount = paramList.getLength();
			for(int i=0; i<paramCount; i++)
			{
				Element param = (Element)paramList.item(i);
				String id = param.getAttribute("id");
				if(0 == i)
				{
					clientConfig.append("[");					
				}
				else
				{
					clientConfig.append(",");
				}
				clientConfig.append("\""+id+"\"");
			}
			if(0 == paramCount)
				clientConfig.append("[]");
			else
				clientConfig.append("]");	
		}
		else
			clientConfig.append("[]");
		clientConfig.append("}}");
		
    
		IParameterPanel paramPanel = bo.getParameterPanel();
		List<ReportParameterBO> paramBOs = bo.getAllParams();
		
		for(ReportParameterBO paramBO:paramBOs)
		{
			String pid = paramBO.getId();
			String reportId = bo.getId();
			
			boolean hasSetValue=false;
			// A public parameter applies when its reportIds string contains this dashboard id and
			// either its name equals the parameter name or privateParamIds contains ",name,", e.g.
			// ",time," for "time".
			if(null != publicParam ){
				Iterator<JSONObject> it=publicParam.iterator();
				while(it.hasNext()){
					JSONObject pParam=it.next();
					String pName=pParam.getString("name");
					String value=pParam.getString("value");
					String displayValue=pParam.getString("displayValue");
					String reportIds=pParam.getString("reportIds");
					String privateParamIds=pParam.getString("privateParamIds");
					
					// indexOf is a substring test, so reportIds "12;" also contains id "1"; the
					// first matching public parameter wins.
					if(  reportIds.indexOf(reportId)!=-1 ){
						if(pName.equals(paramBO.getName()) || privateParamIds.indexOf(","+paramBO.getName()+",")!=-1){
							hasSetValue=true;
							paramPanel.setParameterValue(pid,value,displayValue);
							break;
						}
					}
				}
			}
			
			if(hasSetValue){
				continue;
	        }
			
			paramPanel.getParamValues();
			// The default value comes back as [value, displayValue]; it is set on the panel before
			// related parameters are filled in.
			List<String> values = ClientReportService.getInstance().getDefaultValue(paramPanel, clientConfig.toString(),pid);
			paramPanel.setParameterValue(pid, values.get(0), values.get(1));
			processRelatedParameter(paramPanel, clientConfig.toString(), pid);
		}
		// The result lists every panel parameter, not just those of this BO.
		return new ArrayList<IParameter>(paramPanel.getParams().values());
	}	
	
		// 判断参数是否在指定数组中
	private static boolean arrContains(JSONArray arr, String value) {
		// Exact string match against each entry; a null array gives false.
		boolean result = false;
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				if (arr.getString(i) != null && arr.getString(i).equals(value)) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Fills in defaults of parameters related to paramId, recursing on each one set; an empty
	 * config acts as "{}".
	 */
	public static void processRelatedParameter(IParameterPanel paramPanel, String clientConfig, String paramId) {
		if (StringUtil.isNullOrEmpty(clientConfig)) {
			clientConfig = "{}";
		}

		JSONObject json = new JSONObject(clientConfig);
		JSONArray array = null, noArray = null;
		if (json.has("paramSetting")) {
			JSONObject paramSetting = json.optJSONObject("paramSetting");
			if (paramSetting != null && paramSetting.has("applyDefaultValueParams"))
				array = paramSetting.optJSONArray("applyDefaultValueParams");
			if (paramSetting != null && paramSetting.has("noApplyDefaultValueParams"))
				noArray = paramSetting.optJSONArray("noApplyDefaultValueParams");
		}

		List<String> relatedparamIds = paramPanel.getRelatedOutputParameterIdList(paramId);
		for (String relatedparamId : relatedparamIds) {
			// The apply and no-apply tests and the has-value test look at paramId, not at the
			// related id.
			if (!arrContains(noArray, paramId) && arrContains(array, paramId) && !paramPanel.hasParameterValue(paramId)) {
				List<String> values = paramPanel.getParamDefaultValue(relatedparamId);
				// A default with fewer than two entries (value and display value) is skipped
				// without recursing.
				if (values.size() >= 2) {
					paramPanel.setParameterValue(relatedparamId, values.get(0), values.get(1));
					processRelatedParameter(paramPanel, clientConfig, relatedparamId);
				}
			}
		}
	}
	
	/**
	 * Listeners are kept for the lifetime of the shared instance and notified only from
	 * getDashboard.
	 */
	private List<IDashboardListener> dashboardListener = new ArrayList<IDashboardListener>();

	public void addDashboardListener(IDashboardListener listener) {
		dashboardListener.add(listener);

	}

	/**
	 * Prefetches default parameter values and then grid data in a chained job; the results are
	 * picked up later by the string keys the jobs return from getId.
	 */
	public void prepareData(final String clientId,final List<JSONObject> publicParam) {
		final JobService jobs = JobService.getInstance();
		// Read straight from the session; unlike getDashBoardObject, a missing entry is not
		// rejected here.
		final DashboardBO dashboardBO = ((DashboardBO) DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId));
		// Job id "DashboardService/setAndGetDefaultParamValues/"+clientId must match
		// setAndGetDefaultParamValuesWithFuture.
		JobService.Job job_setAndGetDefaultParamValues = jobs.new Job(dashboardBO) {
		  protected String getId() {
            return "DashboardService/setAndGetDefaultParamValues/" + clientId;
          }
		  protected Object callIntern() {
            DashboardService.this.log("[prepare]DashboardService/setAndGetDefaultParamValues");
			  return DashboardService.getInstance().setAndGetDefaultParamValues(clientId,publicParam);
		  }
		};
		// Job id "GetTpDataXml/getGridData/"+clientId must match setParamValue and
		// removeBlockingQueue, which take and discard it.
		JobService.Job job_getGridData = jobs.new Job(dashboardBO) {
		  protected String getId() {
            return "GetTpDataXml/getGridData/" + clientId;
          }
		  protected Object callIntern() {
            DashboardService.this.log("[prepare]GetTpDataXml/getGridData");
			  return TPDataUtil.getGridData(dashboardBO);
		  }
		};
		// Appending makes grid data follow the default-value job, so it is built after the
		// parameter values are set.
		job_setAndGetDefaultParamValues.append(job_getGridData);
		job_setAndGetDefaultParamValues.start(); 
	}
	  	
	/**
	 * Debug output goes to the logger of the runtime class, which may be a subclass.
	 */
	protected void log(String msg) {
	    Logger.getLogger(getClass()).debug(msg);
	}

	@Override
	public void removeBlockingQueue(String clientId) {
		// Discards prefetched grid data for this client by taking its queue from the BO.
		DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
    simpleDashboardBO.takeResult("GetTpDataXml/getGridData/"+clientId);
  }
	
	@Override
	public void addSvgs(String clientId, List<String> svgs,boolean remove) {
		DashboardBO bo = getDashBoardObject(clientId);
		if(bo==null)
			return;
		// With remove true, the stored SVG list is replaced by an empty one before svgs is added.
		if(remove)
			bo.setSvgs(new ArrayList<String>());
		bo.addSvgs(svgs);

	}
	@Override
	public String getChartClientId(String clientId) {
		/******************************* 获得仪表板对象 ****************************************/
			DashboardBO simpleDashboardBO = this.getDashBoardObject(clientId);
			return simpleDashboardBO.getChartBO().getClientId();
	}
	
	
	/**
	 * Merges a client-sent chart define into the session chart BO; returns false, changing
	 * nothing, when cd or its type or definition is empty.
	 */
	public boolean syncChartDefine(String clientId,ChartDefine cd){
		if(cd==null || StringUtil.isNullOrEmpty(cd.getChartType()) || StringUtil.isNullOrEmpty(cd.getChartDefine()))
			return false;
		
		DashboardBO dbo = getDashBoardObject(clientId);
		IChartBO chartBO = dbo.getChartBO();
		ChartDefine chartDefine = chartBO.getChartDefine();
		// With no define yet, cd itself is stored; otherwise type, definition and external define
		// are copied, and width and height only when greater than zero.
		if (chartDefine == null) {			
			chartBO.setChartDefine(cd);
		} else {
			chartDefine.setChartDefine(cd.getChartDefine());
			chartDefine.setChartType(cd.getChartType());
			chartDefine.setExternalDefine(cd.getExternalDefine());
			if(cd.getWidth() > 0)
			chartDefine.setWidth(cd.getWidth());
			if(cd.getHeight() > 0)
			chartDefine.setHeight(cd.getHeight());
		}
		return true;
	}
	
	public  String getChartOptions(String clientId)
	{
		return getChartOptionsInPage(clientId,null);
	}
	/**
	 * Builds chart options from the current chart define, optional page theme options and the
	 * dashboard's chart data; throws CHART_NOT_DEFINE when no chart is defined.
	 */
	public String getChartOptionsInPage(String clientId,String pageId) {
		DashboardBO dbo = getDashBoardObject(clientId);
		IChartBO chartBO = dbo.getChartBO();
		if(chartBO.getChartDefine() == null){
			throw new QuararixException(
					DecisionPanelErrorCode.CHART_NOT_DEFINE);
		}
		String chartType = chartBO.getChartDefine().getChartType();
		// 页面主题中的图形选项，地图取"map"节点，其他图形取"chart"节点
		JSONObject pageThemeChartOptions = new JSONObject();
		// With a pageId, it is put in request and session, and the theme is read from session key
		// "pageTheme_"+pageId or else from the portal module; without one, empty options are used.
		if(!StringUtil.isNullOrEmpty(pageId)){
			DecisionPanelModule.getInstance().getStateModule().setRequestAttribute("pageId", pageId);
			DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("pageId", pageId);
			JSONObject pageThemeObj = (JSONObject) DecisionPanelModule.getInstance().getStateModule().getSessionAttribute("pageTheme_" + pageId);
			if (pageThemeObj == null) {
			    pageThemeObj = PortalModule.getInstance().getPageThemeByPageId(pageId);
			}
			if(null != pageThemeObj) {
				// Maps read the theme's "map" node and other chart types its "chart" node.
				if ("map".equals(chartType)){
					pageThemeChartOptions = pageThemeObj.optJSONObject("map");
				}
				else{
					pageThemeChartOptions = pageThemeObj.optJSONObject("chart");
				}
			}
		}
		
		chartBO.setPageThemeChartOptions(pageThemeChartOptions);
		// Chart data is loaded before parentInfo is added, and the options are built from both.
		BaseChartData bcd = TPDataUtil.getChartData(clientId, dbo);
		AddReportInfo(dbo, chartBO);
		return chartBO.getChartOptionsFromView(bcd,0,0);
	}
	//在图形定义中加入bizViewId dataSourceId reportId 此dataSource有可能是物理源也有可能是业务主题
	private void AddReportInfo(DashboardBO dbo, IChartBO chartBO) {
		// Adds a parentInfo object to the chart define JSON, e.g.
		// {"reportId":..,"bizViewId":..,"dataSourceId":..,"reportType":"Dashboard"}, replacing any
		// earlier parentInfo.
		BusinessViewBO viewBo = dbo.getBusinessView();
		String bizViewId = viewBo.getId();
		String dataSourceId;
		String reportId;
		// Java business views have no data source id, so null is written; other views give theirs.
		if (viewBo.getQueryType() == CatalogElementType.JAVA_BUSINESS_VIEW) {
			dataSourceId = null;
		} else {
			dataSourceId = viewBo.getDataSourceID();
		}
		reportId = dbo.getId();
		JSONObject addObj = new JSONObject();
		addObj.put("reportId", reportId);
		addObj.put("bizViewId", bizViewId);
		addObj.put("dataSourceId", dataSourceId);
		addObj.put("reportType", "Dashboard");
		ChartDefine cd =  chartBO.getChartDefine();
		String oldChartDefine = cd.getChartDefine();
		// The chart define string must be valid JSON, or building the JSONObject throws.
		JSONObject oldJObj = new JSONObject(oldChartDefine);
		oldJObj.put("parentInfo", addObj);
		cd.setChartDefine(oldJObj.toString());
		chartBO.setChartDefine(cd);
	}

	/**
	 * Merges the define first, then builds options, so the options reflect the posted define when
	 * it was accepted.
	 */
	@Override
	public String syncAndGetOptions(String clientId,String pageId, ChartDefine cd) {
		syncChartDefine(clientId, cd);
		return getChartOptionsInPage(clientId,pageId);
	}
	
	/**
	 * Every parameter in the dashboard's list must be a Parameter, or the cast throws
	 * ClassCastException.
	 */
	public ArrayList<Parameter> getParameterListWS(String clientId) {
		DashboardBO dashboard = getDashBoardObject(clientId);		
		ArrayList<Parameter> resultList = new ArrayList<Parameter>();
		ReportParamList rawList = dashboard.getParams();
		for(IParameter temp : rawList.toList()){
			Parameter obj = (Parameter) temp;
			resultList.add(obj);
		}
		return resultList;
	}
	
	/**
	 * The *WS helpers forward to the parameter panel service using the panel client id of the
	 * session dashboard.
	 */
	public ArrayList<ArrayList<String>> getParamStandbyValueWS(String clientId,String paramId) {
		DashboardBO dashboard = this.getDashBoardObject(clientId);		
		return parameterPanelService.getParamStandbyValue(dashboard.getParameterPanel().getClientId(), paramId);
	}


	public ArrayList<String> getParamDefaultValueWS(String clientId,String paramId) {
		DashboardBO dashboard = this.getDashBoardObject(clientId);		
		return parameterPanelService.getParamDefaultValue(dashboard.getParameterPanel().getClientId(), paramId);
	}

	public ArrayList<ArrayList<String>> getParamRootValueWS(String clientId,String paramId) {
		DashboardBO dashboard = this.getDashBoardObject(clientId);		
		return parameterPanelService.getParamRootValue(dashboard.getParameterPanel().getClientId(), paramId);
	}
	
	public ArrayList<ArrayList<String>> getParamChildValueWS(String clientId,String paramId,String parentField,String parentId) {
		DashboardBO dashboard = this.getDashBoardObject(clientId);		
		return parameterPanelService.getParamChildValue(dashboard.getParameterPanel().getClientId(), paramId,parentField,parentId);
	}

	/**
	 * Parses the stored dashboard's XML into a BO only to return its business view.
	 */
	@Override
	public BusinessViewBO getBusinessViewByDashboardId(String dashboardId) {
		DashboardDAO dashboardDAO = DashboardDAO.getInstance();
		Dashboard dashboard = dashboardDAO.getById(dashboardId);
		 DashboardBO dashboardBO = null;
	        try
	        {
		        dashboardBO = DashboardBO.getDashboardBOFromXML(dashboard.getContent());
	        }
	        catch(Exception e)
	        {
	            log.error(e.getMessage(),e);
	        }
		return dashboardBO.getBusinessView();
	}

		/**
		 * 根据当前语言转换MapDisplayName
		 * @param chartDefine
		 */
		private void convertChartDefineByLanguage(ChartDefine chartDefine) {
			if (chartDefine == null)
				return;
			// Looks only at chartDatas.mapDisplayName; a null define, no chartDatas or an empty
			// name leaves the define untouched.
			JSONObject jsonChartDefine = JSONObject.fromString(chartDefine.getChartDefine());
			JSONObject chartDatas = jsonChartDefine.optJSONObject("chartDatas");
			if (chartDatas != null){
				String mapDisplayName = chartDatas.optString("mapDisplayName");
				if(!StringUtil.isNullOrEmpty(mapDisplayName)) {
					Locale locale =  MessageHelper.getCurrentLocale();
					// Traditional Chinese converts the name; English swaps it for mapId when it
					// contains a character in U+4E00 to U+9FA5 and mapId is not empty.
					if (Locale.TRADITIONAL_CHINESE.equals(locale)){
						mapDisplayName = StringUtil.toTraditionalChinese(mapDisplayName);
						}
					else if (Locale.ENGLISH.equals(locale) && mapDisplayName.matches(".*[\\u4e00-\\u9fa5].*"))
						{
						String mapId = chartDatas.optString("mapId");
						if (!StringUtil.isNullOrEmpty(mapId))
							mapDisplayName = mapId;
						}
					// The define string is rewritten even when the name did not change.
					chartDatas.put("mapDisplayName", mapDisplayName);
					chartDefine.setChartDefine(jsonChartDefine.toString());
				}
			}
			
}
}
