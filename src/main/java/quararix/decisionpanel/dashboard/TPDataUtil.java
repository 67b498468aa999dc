/*
 * Builds chart data for a dashboard by running its business-view query and converting the result.
 * getChartData takes a grid from getGridDataWithFuture. That method reuses a result queued under
 * the client id when one exists, and otherwise runs getGridData synchronously. getGridData
 * assembles a BusinessViewState through buildViewState and createReportField, notifies report
 * listeners before and after the query, reads the first page from the dashboard's store and passes
 * it through a lazily built filter chain shared by all calls. Results travel between these methods
 * as plain lists whose positions carry meaning, so the element order must match on both the
 * producing and the reading side.
 */
package quararix.decisionpanel.dashboard;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import quararix.chart.data.BaseChartData;
import quararix.chart.data.ChartCellData;
import quararix.chart.data.ChartDataField;
import quararix.chart.data.DataFormat;
import quararix.chart.define.ChartTypeEnum;
import quararix.config.ISystemConfig;
import quararix.config.SystemConfigService;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.extension.ISDKGridDataFilter;
import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.BusinessViewOutputFieldBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.freequery.report.BusinessViewState;
import quararix.freequery.report.IReportListener;
import quararix.freequery.report.OrderByList;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportFieldList;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.repository.Parameter;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.freequery.util.ChartDataUtil;
import quararix.freequery.util.SysParams;
import quararix.oltp.FreeQueryModule;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;

public class TPDataUtil {
	private static final Logger logger = Logger.getLogger(TPDataUtil.class);
	private static volatile List<ISDKGridDataFilter> gridDataFilterChain;

	/**
	 * Only the first element of the returned list, the grid, is used here; column metadata falls
	 * back to the dashboard's configured output fields when the grid carries no headers.
	 */
	public static BaseChartData getChartData(String clientId, DashboardBO simpleDashboardBO) {
		List gridList =getGridDataWithFuture(clientId, simpleDashboardBO);
		GridData gd = (GridData)gridList.get(0);
		
		List<ReportField> headers = gd.getHeaders();
		if (headers == null) {
			ReportFieldList outputFields = simpleDashboardBO.getOutputFields();
			headers = outputFields.toList();
		}
		List<ChartDataField> fields = new ArrayList<ChartDataField>();
		for (ReportField f : headers) {
			// The stored format string and data type are first resolved to a database format and
			// then mapped to a chart format; a blank alias falls back to the field name.
			DataFormat df = ChartDataUtil.toChartDataFormat(ChartDataUtil.getDataFormatFromDB(f.getDataFormat(), f.getDataType()), f.getDataType());
			ChartDataField cdf = new ChartDataField(df);
			cdf.setId(f.getId());
			cdf.setAlias(StringUtil.isNullOrEmpty(f.getAlias())? f.getName(): f.getAlias());
			fields.add(cdf);
		}
		BaseChartData bcd = new BaseChartData(fields);
		List<List<ChartCellData>> chartData = new ArrayList<List<ChartCellData>>();
		for (List<CellData> row : gd.getData()) {
			List<ChartCellData> crow = new ArrayList<ChartCellData>();
			for (CellData cell : row) {
				ChartCellData ccd = new ChartCellData();
				ccd.setDisplayValue(cell.getDisplayValue());

				Object cv = cell.getValue();
				// Cells flagged null get a null value whatever getValue returns, while the display
				// value is copied unchanged.
				ccd.setValue(cell.isNull() ? null : cv);
				crow.add(ccd);
			}
			chartData.add(crow);
		}
		bcd.setData(chartData);
		
		// Each dashboard parameter becomes one key/value pair in the chart data; a null parameter
		// value stays null.
		Map<String, ParamValue> map = simpleDashboardBO.getParamValues();
		List<BaseChartData.KeyValuePair> paramsData = new ArrayList<BaseChartData.KeyValuePair>();
		for (Map.Entry<String, ParamValue> entry : map.entrySet()) {
			Object rawValue = entry.getValue();
			String value = null;
			if (null != rawValue) {
				value = entry.getValue().toString();
				//去掉两端的引号
				if (null != value && value.startsWith("'")) {
					// Drops the first and last character, so 'abc' becomes abc.
					value = value.substring(1, value.length() - 1);
				}
			}
			paramsData.add(bcd.new KeyValuePair(entry.getKey(), value));
		}
		bcd.setParamsData(paramsData);
		return bcd;
	}
	/**
	 * A result queued under the key built from the client id is preferred; take blocks until a
	 * future is available and get blocks until it completes. Any failure is printed and control
	 * falls through to a fresh synchronous query, as it does when no queue exists.
	 */
	public static List  getGridDataWithFuture(String clientId, DashboardBO simpleDashboardBO) {
		BlockingQueue<Future> queue  = simpleDashboardBO.takeResult("GetTpDataXml/getGridData/" + clientId);
		if(queue!=null){
			try {
				return (List) queue.take().get();
			} catch (InterruptedException  e) {
				e.printStackTrace();
			}
			catch( ExecutionException e){
	            e.printStackTrace();
			}catch(Throwable t){
	            t.printStackTrace();
			}
			finally{
				Logger.getLogger(TPDataUtil.class).debug("[future]getGridData");
			}
		}
		return getGridData( simpleDashboardBO);
	}
	
	public static List getGridData(DashboardBO simpleDashboardBO) {
		BusinessViewBO businessView = simpleDashboardBO.getBusinessView();
		// Positions 0 to 2 hold the state, the report field list and the order-by list, in the
		// order buildViewState adds them.
		List viewParts = buildViewState(simpleDashboardBO, businessView);
		BusinessViewState state = (BusinessViewState)viewParts.get(0);
		ReportFieldList reportFields = (ReportFieldList)viewParts.get(1);
		OrderByList orderBys = (OrderByList)viewParts.get(2);
		//执行监听器
		for(IReportListener listener: FreeQueryModule.getInstance().getReportListeners()){
			try{listener.onBeforeExecute(FreeQueryModule.getInstance().getStateModule().getCurrentUser(),simpleDashboardBO.getId(), state);}
			catch (AbstractMethodError e){}
		}
		// A chart row limit other than -1 overrides the per-chart-type limit that buildViewState
		// set.
		int chartDataRows = simpleDashboardBO.getChartBO().getChartDataRows(false, true);
		if (-1 != chartDataRows) {
			state.setRowsPerPage(chartDataRows);
		}
		GridData data = null;
		// Store lookup and the first-page read are serialized per dashboard object, so concurrent
		// requests for the same dashboard do not use its store at the same time.
		synchronized(simpleDashboardBO){
			DBSQLResultStore store = simpleDashboardBO.getStore(businessView, state);
			data = store.getGridData(0);
		}
        
        // The filter chain is built on first use and then shared by all dashboards, once complete,
        // so a query on another thread never reads it half-built. A class that fails to load or
        // construct is logged and left out, and the rest still run.
        if (null == gridDataFilterChain) {
        	List<ISDKGridDataFilter> filterChain = new ArrayList<ISDKGridDataFilter>();
        	List<String> classNames = FreeQueryModule.getInstance().getConfiguration().getGridDataFilterChain();
        	if (classNames != null) {
        		Iterator<String> iter = classNames.iterator();
            	while (iter.hasNext()) {
            		try {
                    	Class cls = DecisionPanelModule.getInstance().getDaoModule().loadClass(iter.next());
						Constructor constructor = cls.getConstructor();
					    ISDKGridDataFilter filter = (ISDKGridDataFilter) constructor.newInstance();
					    filterChain.add(filter);
					} catch (Exception e) {
						logger.error(StringUtil.getLanguageValue("Errorcreatingreportdatafilter"), e);
					}
				}
        	}
        	gridDataFilterChain = filterChain;
        }
        // Filters run in configuration order, each only when its accept check passes for this data
        // source, view and dashboard, and each receives the same GridData object.
        Iterator<ISDKGridDataFilter> iter = gridDataFilterChain.iterator();
        while (iter.hasNext()) {
        	ISDKGridDataFilter filter = iter.next();
        	if (filter.accept(businessView.getDataSourceID(), businessView.getBusinessViewId(), simpleDashboardBO.getId(), simpleDashboardBO.getAlias())) {
        		filter.doFilter(data);
        	}
        }
		
        for(IReportListener listener: FreeQueryModule.getInstance().getReportListeners()){
			try{listener.onAfterExecute(FreeQueryModule.getInstance().getStateModule().getCurrentUser(),simpleDashboardBO.getId(), state);}
			catch (AbstractMethodError e){}
		}
		// Callers read index 0 as the grid; the fields and order-bys follow in the same order as
		// buildViewState returns them.
		List ret = new ArrayList();
		ret.add(data);
		ret.add(reportFields);
		ret.add(orderBys);
		return ret;
	}
	
	/**
	 * Fills a fresh state from the dashboard and its business view, and returns it together with
	 * the field and order-by lists it was built from.
	 */
	public static List buildViewState(DashboardBO simpleDashboardBO, BusinessViewBO businessView) {
		BusinessViewState state = new BusinessViewState();
		state.setExportType(simpleDashboardBO.getExportType());
		state.setRawSQL(businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW);

		List fieldParts = createReportField(simpleDashboardBO);
		ReportFieldList reportFields = (ReportFieldList)fieldParts.get(0);
		OrderByList orderBys = (OrderByList)fieldParts.get(1);
		state.setOrderBys(orderBys.toList());
		state.setOutputFields(reportFields.toList());
		
		String tChartType = simpleDashboardBO.getChartBO().getChartDefine().getChartType();
		// Sets the default row limit by chart type; getGridData may override it later.
		state.setRowsPerPage(getRowsPerPageBy(tChartType));

		state.setParamValues(simpleDashboardBO.getParamValues());
		List<OutputParameter> tempParam = new ArrayList<OutputParameter>();
		List<ReportParameterBO> parameterBO = simpleDashboardBO.getParams().toList();
		// The dashboard's own parameters are used only when every one references an
		// OutputParameter. The first one with no reference, or with another kind, switches to the
		// business view's full list. With no parameters the loop does nothing and an empty list is
		// set.
		boolean usingTempParam = true;
		Parameter p = null;
		for(ReportParameterBO temp: parameterBO){
			if (null == temp.getReferencedParameter()) {
				state.setOutputParameters(businessView.getOutputParameters());
				usingTempParam = false;
				break;
			}
			p = temp.getReferencedParameter(); 
			if(!((p) instanceof OutputParameter)){
				state.setOutputParameters(businessView.getOutputParameters());
				usingTempParam = false;
				break;
			}
			tempParam.add((OutputParameter)p);
		}
		if(usingTempParam == true){
			state.setOutputParameters(tempParam);
		}
		
		//驱动类型
		//这两个系统业务视图使用知识库的数据库类型
		if(businessView.getId().equals("I2c94902b163282dd0116328ec4d90037")||businessView.getId().equals("SYSTEM资源审核查询") ){
			state.setDbType(FreeQueryModule.getInstance().getDaoModule().
					getRepository().getDatabaseType());
		}
		else if(businessView.getDataSource() != null) {
			state.setDbType(businessView.getDataSource().getDriverType());
			state.setCharset(businessView.getDataSource().getDbCharset());
			state.setToCharset(businessView.getDataSource().getDbToCharset());
		}
		List ret = new ArrayList();
		ret.add(state);
		ret.add(reportFields);
		ret.add(orderBys);
		return ret;
	}
	private static List createReportField(DashboardBO simpleDashboardBO){
		// Both lists are backed by new elements of the dashboard's document and receive one entry
		// per business-view output field, in field order.
		Element outputFieldsElem = simpleDashboardBO.getDoc().createElement("report-fields");
		ReportFieldList reportFields = new ReportFieldList(outputFieldsElem);
		Element orderBysElem = simpleDashboardBO.getDoc().createElement("orderbys");
		OrderByList orderBys = new OrderByList(orderBysElem);
		
		List<BusinessViewOutputFieldBO> fields = simpleDashboardBO.getBusinessView().getOutputFieldList();
		for (BusinessViewOutputFieldBO outputField : fields) { //业务视图的输出字段
			createReportField(simpleDashboardBO,reportFields, orderBys, outputField.getId());
		}
		List ret = new ArrayList();
		ret.add(reportFields);
		ret.add(orderBys);
		return ret;
	}
	
	/**
	 * Field metadata comes from the runtime context by id, while aggregation and sort order come
	 * from the business view's own output field with that id.
	 */
	private static void createReportField(DashboardBO simpleDashboardBO,ReportFieldList reportFields, OrderByList orderBys, String fieldId){
		ReportField ret = reportFields.createReportField();
		AbstractFieldBO field = MetaDataRuntimeContext.getInstance().searchAbstractFieldBO(fieldId);
		ret.setId(fieldId);
		String tmpAlias = field.getAlias();
		// A null or whitespace-only alias falls back to the field name.
		if(tmpAlias == null || tmpAlias.trim().equals("")){
			tmpAlias = field.getName();
		}
		ret.setAlias(tmpAlias);
		ret.setFormat(field.getDataFormat());
		ret.setAggregateMethod(simpleDashboardBO.getBusinessView().getOutputFieldById(fieldId).getAggregateMethod());//报表中业务视图的聚合类型
		orderBys.setOrderBy(fieldId, simpleDashboardBO.getBusinessView().getOutputFieldById(fieldId).getOrderby());
		
	}

	/**
	 * 获取仪表盘客户端可支持的最大行数
	 * @param chartType
	 * @return
	 */
	private static int getRowsPerPageBy(String chartType){
		// Map charts always get 10000 rows. Other charts use the configured maximum, which
		// defaults to 100 when the setting is missing, empty or not an integer, so a value like
		// 12a keeps 100.
		if (ChartTypeEnum.MAP.toString().equals(chartType)) {
			return 10000;
		}
		int maxRows = 100;
		ISystemConfig config = SystemConfigService.getInstance().getSystemConfig(SysParams.FUSION_CHART_MAXROW.name());
		if (config != null) {
			if (!StringUtil.isNullOrEmpty(config.getValue())) {
				try {
					maxRows = Integer.parseInt(config.getValue());
				} catch (NumberFormatException e) {
					//ignore
				}
			}
		}
		return maxRows;
	}
}
