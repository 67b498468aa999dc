/*
 * Models an editable dashboard: its parameters and output fields are list wrappers around DOM
 * elements, and most lookups resolve the business view each time from the stored business view id.
 * An instance is built either empty or from XML. The XML path reads the business view id, checks
 * audit, reorders the saved parameters and rebuilds the output fields from the business view.
 * Parameter values can be pulled in from the parameter panel and turned into typed query values.
 * The class also holds either a private SQL result store or one borrowed from a shared pool, plus
 * a chart BO and a map of result queues for background threads. businessViewId must resolve before
 * most methods run, and dashboard must be set before the config and alias methods.
 */
package quararix.decisionpanel.dashboard;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import quararix.QuararixException;
import quararix.chart.IChartBO;
import quararix.chart.IChartService;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.decisionpanel.export.ExportBO;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.simplereport.IFutureHolder;
import quararix.freequery.client.simplereport.IParameterProxy;
import quararix.freequery.expression.DateValue;
import quararix.freequery.expression.MultiValue;
import quararix.freequery.expression.NumValue;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.expression.StrValue;
import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.BusinessViewOutputFieldBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.freequery.report.BusinessViewState;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportFieldList;
import quararix.freequery.report.ReportParamList;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.Parameter;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.pool.DBSQLResultStoreKey;
import quararix.pool.DBSQLResultStorePool;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.ValueType;
import quararix.util.XmlUtility;

/**
 * Parameter lookups map "APPARAM." references by rewriting the third dot-separated segment of an
 * id; putResult and takeResult implement IFutureHolder.
 */
public class DashboardBO implements Serializable, IFutureHolder
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DashboardBO.class);

	/**
	 * Its XML element joins the chart element of doc only when toXML runs.
	 */
	private ReportParamList params;

	// 存放业务元id
	private String businessViewId;

	// 输出字段列表
	private ReportFieldList outputFields;

	// 投影结果对象ID
	private String id;

	// 存放xml内容
	private Document doc;

	// 存放配置xml
	private String configInfo;
	
	// 移动端界面配置
	private Dashboard dashboard;
	
	//输出类型
	private String exportType;
	
	//输出对象
	private ExportBO exportBo;
	
	private IParameterPanel parameterPanel;

	/**
	 * Starts empty and is filled from the business view by initParamLayout.
	 */
	private String paramLayout = "";

	//参数代理，用来实时获取参数
	private IParameterProxy paramProxy;
	/**
	 * 存储SQLResultStore
	 */
	private DBSQLResultStore store = null;

	/**
	 * Key of the store currently held; getStore compares the requested key with it to decide
	 * whether the private store can be reused.
	 */
	private DBSQLResultStoreKey runningKey = null;
	
	/**
	 * setSvgs replaces the list itself, so later addSvg calls write into the caller's list.
	 */
	private List<String> svgs = new ArrayList<String>();
	
	/**
	 * Chart service client id of this dashboard's chart BO; null means none has been created or it
	 * was removed.
	 */
	private String chartBOClientId = null;
	
	/**
	 * The params and output-fields elements are created by doc but not attached to it. A parse
	 * failure is only logged, which leaves doc, params and outputFields null.
	 */
	public DashboardBO()
	{
		try
		{
			String emptyShellXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<chart><dataSource></dataSource></chart>";
			doc = XmlUtility.parse(emptyShellXml);
			Element paramsElem = doc.createElement("params");
			// The parameter list receives this instance through a proxy.
			params = new ReportParamList(paramsElem, new SimpleReportBOProxy(this));
			Element outputFieldsElem = doc.createElement("output-fields");
			outputFields = new ReportFieldList(outputFieldsElem);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * setAlias, getAlias, getConfigInfoEx and the config branch of firstGetAllParams dereference
	 * dashboard directly, so it must be set before they run.
	 */
	public Dashboard getDashboard()
	{
		return this.dashboard;
	}
	public void setDashboard(Dashboard dashboard)
	{
		this.dashboard =dashboard;
	}
	/**
	 * 通过xml Document进行反序列化.
	 * 
	 * @param doc
	 */
	public DashboardBO(Document doc)
	{
		// The first dataSource element's text becomes the business view id, and assertAudit runs
		// before any parameter is read.
		this.doc = doc;

		String bizViewId = XmlUtility.getTextContent(doc.getElementsByTagName("dataSource").item(0));
		setBusinessViewId(bizViewId);
		getBusinessView().assertAudit();

		// The parameters are read from the first params element already in doc, and reordering
		// happens inside that element.
		Element paramsElem = (Element) doc.getElementsByTagName("params").item(0);
		ReportParamList params = new ReportParamList(paramsElem, new SimpleReportBOProxy(this));
		List<OutputParameter> bizViewParams = getBusinessView().getOutputParameters();
		List<ReportParameterBO> reportParams = params.toList();
		// For each business view parameter that has a report parameter, its element is moved
		// directly before the element of the next view parameter's report parameter. With view
		// order A,B and saved order B,A, step 0 gives A,B. Nothing moves when the next view
		// parameter has no report parameter. reportParams is a snapshot taken before the loop, so
		// only element positions change.
		for (int i = 0; i < bizViewParams.size(); i++)
		{
			OutputParameter outputParam = bizViewParams.get(i);
			String id = outputParam.getId();
			boolean ap = false;
			// 引用APPARAM参数时，参数id的第三段替换为引用的APPARAM参数id
			if(outputParam.getChildren().size() > 0 && outputParam.getChildren().get(0).startsWith("APPARAM."))
			{
				ap = true;
				int index = id.indexOf('.');
				index = id.indexOf('.', index + 1);
				id = id.substring(0, index) + "." + outputParam.getChildren().get(0);
			}
			ReportParameterBO tmpReportParam = getReportParamByReferencedParam(reportParams, outputParam);
			if (tmpReportParam != null)
			{
				try
				{
					if (i < bizViewParams.size() - 1)
					{
						OutputParameter nextParam = bizViewParams.get(i + 1);
						ReportParameterBO nextReportParam = getReportParamByReferencedParam(reportParams, nextParam);
						if (nextReportParam != null)
						{
							// insertBefore removes a node that is already in the tree before
							// inserting it. If the move fails, it is skipped and construction goes
							// on.
							params.toElement().insertBefore(tmpReportParam.toElement(), nextReportParam.toElement());
						}
					}
				}
				catch (Exception e)
				{

				}
			}
		}
		this.params = params;

		// Output fields are rebuilt from the business view rather than read from doc.
		Element outputFieldsElem = doc.createElement("output-fields");
		outputFields = new ReportFieldList(outputFieldsElem);

		createReportFieldByBizView();
	}

	/**
	 * 清空报表中的结果集.
	 */
	public void clearSQLResultStore()
	{
		// runningKey is kept, so the next getStore call with the same key creates a fresh store
		// through the "equal key, no store" branch.
		if (store != null)
		{
			store.close();
			store = null;
		}
	}

	/**
	 * 得到一个SQLResultStore.
	 * 
	 * @param businessView
	 *            businessView
	 * @param state
	 *            BusinessViewState
	 * @return DBSQLResultStore
	 */
	public DBSQLResultStore getStore(BusinessViewBO businessView, BusinessViewState state)
	{
		// When the view's cache is off, the instance holds one private store: it is reused for an
		// equal key, created when none exists, and the old one is closed and replaced when the key
		// differs. When the cache is on, the store is borrowed from the shared pool and store and
		// runningKey stay untouched.
		DBSQLResultStoreKey key = new DBSQLResultStoreKey(businessView.getId(), state);
		if (!businessView.isEnabledCache())
		{
			if (key.equals(runningKey) && store == null)
			{
				runningKey = key;
				store = new DBSQLResultStore(businessView.getId(), state);
			}
			else if (key.equals(runningKey) && store != null)
			{

			}
			else if (!key.equals(runningKey) && store == null)
			{
				runningKey = key;
				store = new DBSQLResultStore(businessView.getId(), state);
			}
			else if (!key.equals(runningKey) && store != null)
			{
				store.close();
				runningKey = key;
				store = new DBSQLResultStore(businessView.getId(), state);
			}
			return store;
		}
		return DBSQLResultStorePool.getInstance().borrowRequestObject(key);
	}

	/**
	 * 转换成投影结果对象编辑器格式的xml.
	 * 
	 * @return xml
	 */
	public String toXML() throws Exception
	{
		try
		{
			// The business view must resolve, since its id is written into dataSource. appendChild
			// moves params' element to the end of chart if it is already there, so repeated calls
			// keep a single copy.
			Element chart = (Element) doc.getElementsByTagName("chart").item(0);
			Element dataSource = (Element) doc.getElementsByTagName("dataSource").item(0);
			XmlUtility.setTextContent(dataSource, getBusinessView().getId());
			Element pe = params.toElement();
			chart.appendChild(pe);
			// 转换doc为xml字符串。

			StringWriter sw = new StringWriter();
			// The default transformer serializes the whole doc, including the XML declaration.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * xml反序列化.
	 * 
	 * @param xml
	 *            xml
	 * @return DashboardBO
	 */
	public static DashboardBO getDashboardBOFromXML(String xml) throws Exception
	{
		// The parser disables external general and parameter entities and does not expand entity
		// references. The parsed document then goes through the XML constructor.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		return new DashboardBO(doc);
	}

	/**
	 * Adds one output field per business view output field, in the view's order.
	 */
	public void createReportFieldByBizView()
	{
		List<BusinessViewOutputFieldBO> fields = getBusinessView().getOutputFieldList();

		for (BusinessViewOutputFieldBO fieldElem : fields)
		{
			createReportField(fieldElem.getId());
		}
	}

	/**
	 * 创建报表参数.
	 * 
	 * @return ReportParameterBO
	 */
	public ReportParameterBO createReportParam()
	{
		return params.createReportParam();
	}

	/**
	 * 依据参数ID返回报表参数.
	 * 
	 * @param paramId
	 *            String
	 * @return ReportParameterBO
	 */
	public ReportParameterBO getParamById(String paramId)
	{
		// Matches against business view parameter ids. An id containing ".APPARAM." is cut to
		// start at "APPARAM.", so "v.p.APPARAM.x" matches "APPARAM.x". Returns null when no view
		// parameter matches. A matching view parameter can still yield null when neither lookup
		// finds a report parameter.
		List<OutputParameter> bizViewParams = getBusinessView().getOutputParameters();
		for (OutputParameter outputParam : bizViewParams)
		{
			String outputParamId = outputParam.getId();
			if(outputParamId.contains(".APPARAM."))
			{
				outputParamId = outputParamId.substring(outputParamId.indexOf(".APPARAM.") + 1);
			}
			if (outputParamId.equals(paramId))
			{
				ReportParameterBO bo = params.getReportParam(outputParam.getId());
				if(bo == null) 
				{
					if(outputParam.getChildren().size() > 0 && outputParam.getChildren().get(0).startsWith("APPARAM."))
					{
						// The fallback id is built from the possibly shortened id. "v.p.q" with
						// first child "APPARAM.x" becomes "v.p.APPARAM.x".
						int index = outputParamId.indexOf('.');
						index = outputParamId.indexOf('.', index + 1);
						String id = outputParamId.substring(0, index) + "." + outputParam.getChildren().get(0);
						bo = params.getReportParam(id);
					}
				}
				return bo;	
			}
		}
		return null;
	}

	/**
	 * 依据参数ID返回一个投影结果对象中的参数.
	 * 
	 * @param paramId
	 *            String
	 * @return ReportParameterBO
	 */
	public ReportParameterBO getOutputParameter(String paramId)
	{
		// Looks up the id exactly as stored, with no APPARAM mapping.
		return params.getReportParam(paramId);
	}

	/**
	 * 设置投影结果对象参数的值.
	 * 
	 * @param p
	 *            ReportParameterBO
	 * @param value
	 *            String
	 * @param dispValue
	 *            String
	 */
	public void setParamValue(ReportParameterBO p, String value, String dispValue)
	{
		p.setValue(value);
		p.setDisplayValue(dispValue);
	}

	/**
	 * 获取参数列表
	 * @return
	 */
	public Map<String, ParamValue> getParamValues(){
		// parameterPanel must be set. The private overload below instead builds values from a
		// parameter list.
		return parameterPanel.getParamValues();
	}
	
	/**
	 * Keeps params in list order, drops those with no referenced parameter, and drops any whose
	 * computed id equals the stored id of one already kept. The duplicate check is a linear scan,
	 * so the cost is quadratic in the number of params.
	 */
	public List<ReportParameterBO> getAllParams()
	{
		List<ReportParameterBO> reportParams = new ArrayList<ReportParameterBO>();
		List<ReportParameterBO> tempParams = params.toList();
		for (ReportParameterBO temp : tempParams) 
		{
			Parameter p = temp.getReferencedParameter();
			String id = temp.getId();
			// 引用APPARAM参数时，参数id的第三段替换为引用的APPARAM参数id
			if(p instanceof OutputParameter)
			{
				OutputParameter outputParam = (OutputParameter) p;
				if(outputParam.getChildren().size() > 0 && outputParam.getChildren().get(0).startsWith("APPARAM."))
				{
					int index = id.indexOf('.');
					index = id.indexOf('.', index + 1);
					id = id.substring(0, index) + "." + outputParam.getChildren().get(0);
				}
			}
			boolean hasParam = false;
			if (null != p) 
			{
				for (ReportParameterBO reportParam : reportParams) 
				{
					if (reportParam.getId().equals(id)) 
					{
						hasParam = true;
						break;
					}
				}
				if (!hasParam) 
				{
					reportParams.add(temp);
				}
			}
		}

		return reportParams;
	}

	/**
	 * 获取采集过的参数
	 * 
	 * @return
	 */
	public List<ReportParameterBO> firstGetAllParams()
	{
		// Returns one report parameter per business view parameter, in the view's order, and
		// creates and registers any that are missing. Parameters that already exist are returned
		// as found.
		List<ReportParameterBO> rtn = new ArrayList<ReportParameterBO>();
		List<OutputParameter> bizViewParams = getBusinessView().getOutputParameters();
		List<ReportParameterBO> reportParams = this.params.toList();
		for (int i = 0; i < bizViewParams.size(); i++)
		{
			OutputParameter outputParam = bizViewParams.get(i);
			String id = outputParam.getId();
			boolean ap = false;
			if(outputParam.getChildren().size() > 0 && outputParam.getChildren().get(0).startsWith("APPARAM."))
			{
				ap = true;
				// Needs at least two dots in the id; otherwise index is -1 and substring throws.
				// For "v.p.q" with child "APPARAM.x", index lands on the second dot and id becomes
				// "v.p.APPARAM.x".
				int index = id.indexOf('.');
				index = id.indexOf('.', index + 1);
				id = id.substring(0, index) + "." + outputParam.getChildren().get(0);
			}
			ReportParameterBO tmpReportParam = getReportParamByReferencedParam(reportParams, outputParam);
			if (tmpReportParam == null)
			{
				tmpReportParam = createReportParam();
				tmpReportParam.setId(id);
				try
				{
					if (i < bizViewParams.size() - 1)
					{
						OutputParameter nextParam = bizViewParams.get(i + 1);
						// The next parameter is searched in the snapshot taken before the loop, so
						// parameters created earlier in this call are never treated as "next".
						ReportParameterBO nextReportParam = getReportParamByReferencedParam(reportParams, nextParam);
						if (nextReportParam != null)
						{
							this.params.toElement()
									.insertBefore(tmpReportParam.toElement(), nextReportParam.toElement());
						}
					}
				}
				catch (Exception e)
				{

				}
				
				if(!ap)
				{
					tmpReportParam.setAlias(outputParam.getAlias()); 
				}
				else
				{
					// The value source is the report parameter whose id is the APPARAM child id.
					// changeParamValues creates and fills those parameters.
					ReportParameterBO rbo = this.params.getReportParam(outputParam.getChildren().get(0));
					if(rbo != null)
					{
						tmpReportParam.setValue(rbo.getValue());
						tmpReportParam.setDisplayValue(rbo.getDisplayValue());
					}
				}
				
				if (null != getConfigInfoEx())
				{
					// The dashboard config is reparsed for each created parameter. A defValueParam
					// with the new id is appended to its first params element and saved back, so
					// the config must contain a params element.
					Document doc = XmlUtility.parse(getConfigInfoEx());
					Element root = doc.getDocumentElement();
					NodeList paramsList = root.getElementsByTagName("params");
					Element params = (Element) paramsList.item(0);
					Element defValueParam = doc.createElement("defValueParam");
					defValueParam.setAttribute("id", id);
					params.appendChild(defValueParam);
					dashboard.setConfigCont(XmlUtility.save(doc));
				}
			}
			rtn.add(tmpReportParam);
		}
		return rtn;
	}

	/**
	 * Linear search for the first report parameter whose referenced parameter equals the given
	 * view parameter; returns null when none matches.
	 */
	private ReportParameterBO getReportParamByReferencedParam(List<ReportParameterBO> reportParams,
			OutputParameter outputParam)
	{
		for (ReportParameterBO pBO : reportParams)
		{
			if (outputParam.equals(pBO.getReferencedParameter()))
			{
				return pBO;
			}
		}
		return null;
	}

	private Map<String, ParamValue> getParamValues(List<ReportParameterBO> tmpParams)
	{
		// LinkedHashMap keeps the input list's order in the result.
		Map<String, ParamValue> paramValues = new LinkedHashMap<String, ParamValue>();
		for (ReportParameterBO tmpParam : tmpParams)
		{
			ParamValue value = null;
			// An empty value maps to null. The exception is a string parameter of a procedure view
			// whose component definition has noNull set to "true" in any case; that one maps to
			// the SQL literal ''.
			if (StringUtil.isNullOrEmpty(tmpParam.getValue()))
			{
				if (getBusinessView().isProcedureView() && ValueType.STRING.equals(tmpParam.getType()))
				{
					JSONObject json = new JSONObject(tmpParam.getComponentDefine());
					if (json.has("noNull") && "true".equalsIgnoreCase(json.getString("noNull")))
						value = new StrValue("''");
				}
				paramValues.put(tmpParam.getId(), value);
				continue;
			}
			switch (tmpParam.getType())
			{
			// A value that is already one quoted literal after trimming is used as is; any other is
			// wrapped with its quotes doubled, so abc becomes 'abc' and it's becomes 'it''s'.
			case STRING:
				if (StringUtil.isNullOrEmpty(tmpParam.getValue()))
				{
					throw new QuararixException(FreeQueryErrorCode.REPORT_STRING_PARAM_NO_VALUE);
				}
				// 复选框支持
				if (tmpParam.isMultSelect())
					value = new MultiValue(tmpParam.getValue(), tmpParam.getType());
				else if (tmpParam.getValue().trim().matches("'([^']|'')*'"))
					value = new StrValue(tmpParam.getValue());
				else
					value = new StrValue("'" + tmpParam.getValue().replace("'", "''") + "'");
				break;
			case INTEGER:
			case DOUBLE:
				if (StringUtil.isNullOrEmpty(tmpParam.getValue()))
				{
					throw new QuararixException(FreeQueryErrorCode.REPORT_NUMBER_PARAM_NO_VALUE);
				}
				// 复选框支持
				if (tmpParam.isMultSelect())
					value = new MultiValue(tmpParam.getValue(), tmpParam.getType());
				else
				{
					try
					{
						// Whole numbers are also parsed as doubles, so "12" gives 12.0 tagged
						// INTEGER. "abc" raises PARAM_TYPE_ERROR with the detail "INTEGER:abc".
						value = new NumValue(Double.valueOf(tmpParam.getValue()), tmpParam.getType());
					}
					catch (NumberFormatException e)
					{
						throw new QuararixException(FreeQueryErrorCode.PARAM_TYPE_ERROR).setDetail(tmpParam.getType()
								.name()
								+ ":" + tmpParam.getValue());
					}
				}
				break;
			case DATE:
			case TIME:
			case DATETIME:
				// 系统参数日志开始结束时间使用知识库的数据库类型
				DataSource ds = getBusinessView().getDataSource();
				// HSQL is used when the view has no data source. The two SYSTEM operation-log time
				// parameters named below take the repository's database type instead.
				DBType dbType = ds == null ? DBType.HSQL : ds.getDriverType();
				if ((tmpParam.getName().equals("SYSTEM操作日志开始时间") || tmpParam.getName().equals("SYSTEM操作日志结束时间")))
				{
					dbType = FreeQueryModule.getInstance().getDaoModule().getRepository().getDatabaseType();
				}
				value = new DateValue(tmpParam.getValue(), tmpParam.getType(), dbType);
				break;
			default:
				// Any other type is passed through as a StrValue without quoting.
				value = new StrValue(tmpParam.getValue());
				break;
			}
			paramValues.put(tmpParam.getId(), value);
		}
		return paramValues;
	}

	/**
	 * 获取投影结果对象对应的业务元.
	 * 
	 * @return BusinessViewBO
	 */
	public BusinessViewBO getBusinessView()
	{
		// Resolves the view from the runtime context on every call, with no caching; an empty id
		// gives null.
		if (StringUtil.isNullOrEmpty(getBusinessViewId()))
			return null;
		return MetaDataRuntimeContext.getInstance().searchBusinessView(getBusinessViewId());
	}

	/**
	 * 从业务元中的输出字段创建投影结果对象的输出字段
	 * 
	 * @param fieldId
	 *            String
	 * @return ReportField
	 */
	public ReportField createReportField(String fieldId)
	{
		// fieldId must resolve to a field. The alias falls back to the field name when it is null
		// or blank.
		ReportField ret = outputFields.createReportField();
		AbstractFieldBO field = MetaDataRuntimeContext.getInstance().searchAbstractFieldBO(fieldId);
		ret.setId(fieldId);
		String tmpAlias = field.getAlias();
		if (tmpAlias == null || tmpAlias.trim().equals(""))
		{
			tmpAlias = field.getName();
		}
		ret.setAlias(tmpAlias);
		ret.setFormat(field.getDataFormat());
		return ret;
	}

	public ArrayList<String> getParamValueFromDashboard(String paramId) throws Exception{
		ArrayList<String> data = new ArrayList<String>();
		// Parses the text of params.toString() and takes the first param element whose id
		// attribute matches. The result always has two entries, value then display value; both are
		// "" when no element matches.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(params.toString())));

		String displayValue = "";
		String value = "";

		NodeList fds = doc.getElementsByTagName("param");
		for (int i = 0; i < fds.getLength(); i++)
		{
			Element temp = (Element) fds.item(i);
			String id = temp.getAttribute("id");
			if (id.equals(paramId))
			{
				displayValue = temp.getAttribute("display-value");
				value = temp.getAttribute("value");
				break;
			}
		}
		data.add(value);
		data.add(displayValue);
		return data;
	}
	
	/**
	 * 获取输出字段列表.
	 * 
	 * @return List
	 */
	public List<ReportField> getAllFields()
	{
		return outputFields.toList();
	}

	/**
	 * 设置业务元.
	 * 
	 * @param businessView
	 *            BusinessViewBO
	 */
	public void setBusinessView(BusinessViewBO businessView)
	{
		// Only the id is kept; the view is looked up again on each getBusinessView call.
		setBusinessViewId(businessView.getId());
	}

	/**
	 * 获取输出字段列表.
	 * 
	 * @return ReportFieldList
	 */
	public ReportFieldList getOutputFields()
	{
		return outputFields;
	}

	public void setParams(ReportParamList params)
	{
		this.params = params;
	}

	public ReportParamList getParams()
	{
		return params;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getBusinessViewId()
	{
		return businessViewId;
	}

	public void setBusinessViewId(String businessViewId)
	{
		this.businessViewId = businessViewId;
	}

	public Document getDoc()
	{
		return doc;
	}

	public void setDoc(Document doc)
	{
		this.doc = doc;
	}

	public String getConfigInfo()
	{
		// An explicitly set configInfo wins; otherwise the dashboard's config content is returned.
		return configInfo != null ? configInfo : getConfigInfoEx();
	}
	
	public String getConfigInfoEx()
	{
		return dashboard.getConfigCont();
	}

	public void setConfigInfo(String configInfo)
	{
		this.configInfo = configInfo;
	}

	public void setAlias(String alias)
	{
		dashboard.setAlias(alias);
	}
	
	public String getAlias()
	{
		return dashboard.getAlias();
	}
	
	public String getExportType()
	{
		return exportType;
	}
	
	public void setExportType(String exportType)
	{
		this.exportType=exportType;
	}
	
	public ExportBO getExportBo()
	{
		return exportBo;
	}
	
	public void setExportBo(ExportBO exportBo)
	{
		this.exportBo=exportBo;
	}
	
	public IParameterPanel getParameterPanel()
	{
		return parameterPanel;
	}

	public void setParameterPanel(IParameterPanel parameterPanel)
	{
		this.parameterPanel = parameterPanel;
	}

	public String getParamLayout()
	{
		return paramLayout;
	}

	public void setParamLayout(String paramLayout)
	{
		this.paramLayout = paramLayout;
	}

	public void initParamLayout()
	{
		// Requires a resolvable business view.
		this.paramLayout = getBusinessView().getParamLayout();
	}

	public IParameterProxy getParamProxy()
	{
		return paramProxy;
	}

	public void setParamProxy(
			IParameterProxy paramProxy) {
		this.paramProxy = paramProxy;
	}
	

	/**
	 * 从参数面板获取APPARAM参数，并将值赋到params中
	 */
	protected void changeParamValues()
	{
		// 参数代理不为空，则将参数面板的参数值更新到params中
		if (paramProxy != null)
		{
			// 通过参数面板获得参数
			Map<String, IParameter> map = getParameterPanel().getParams();
			// Runs only when paramProxy is set, but the values are read from the parameter panel,
			// which must also be set. Each panel parameter whose id starts with "APPARAM." is
			// copied into params, and a report parameter with that id is created first when none
			// exists.
			for (Map.Entry<String, IParameter> entry : map.entrySet())
			{
				String id = entry.getKey();
				//特殊处理， APPARAM开头的
				if(id.startsWith("APPARAM.")){
					IParameter p = entry.getValue();
					ReportParameterBO bo = params.getReportParam(id);
					if (bo == null)
					{
						bo = createReportParam();
						bo.setId(id);
					}
					String value = null;
					String displayValue = null;
					try{
						// The values are read reflectively, so the concrete class must expose
						// public no-arg getCurrentValue and getCurrentDisplayValue returning
						// String. Each reflective failure is rethrown as REPORT_PARAM_NOT_EXIST,
						// and an empty display value falls back to the value.
						value = (String) p.getClass().getMethod("getCurrentValue").invoke(p);
						displayValue = (String) p.getClass().getMethod("getCurrentDisplayValue").invoke(p);
						if(StringUtil.isNullOrEmpty(displayValue)){
							displayValue = value;
						}
					}catch(IllegalArgumentException e){
						throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST, e);
					}catch(SecurityException e){
						throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST, e);
					}catch(IllegalAccessException e){
						throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST, e);
					}catch(InvocationTargetException e){
						throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST, e);
					}catch(NoSuchMethodException e){
						throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST, e);
					}

					bo.setValue(value);
					bo.setDisplayValue(displayValue);
				}
			}
			
		}
	}
	//用于后台线程获取结果
	private final Map<String,BlockingQueue<Future>> map = new HashMap<String, BlockingQueue<Future>>();

	/**
	 * Access to map is synchronized on map itself. A second put under the same id replaces the
	 * earlier queue.
	 */
	public void putResult(String id, BlockingQueue queue) {
		synchronized (map) {
			map.put(id, queue);
		}
	}

	/**
	 * Removes the queue as it returns it, so each queue can be taken only once; a later call with
	 * the same id returns null.
	 */
	public BlockingQueue takeResult(String id) {
		synchronized (map) {
			if (map.keySet().contains(id)) {
				return map.remove(id);
			}
			return null;
		}
	}

	public List<String> getSvgs() {
		return svgs;
	}

	public void setSvgs(List<String> svgs) {
		this.svgs = svgs;
	}
	
	public void addSvg(String svg){
		svgs.add(svg);
	}
	
	public void addSvgs(List<String> svgs){
		this.svgs.addAll(svgs);
	}
	
	public IChartBO getChartBO()
	{
		// Reuses the chart BO of the cached client id. If none is found, it creates one from the
		// first chart id listed for this dashboard's id, or a blank one when there is none. A
		// chart with no definition then loads the first listed chart definition. The result may
		// still be null if the service returns none.
		IChartService chartService = DecisionPanelModule.getInstance().getChartService();
		
		IChartBO r = null;

		if(!StringUtil.isNullOrEmpty(chartBOClientId))
		{
			r = chartService.getChartBO(chartBOClientId);
			
		}
		
		if(r == null)
		{
			// The stale client id is cleared before a new one is chosen.
			chartBOClientId = null;
			//若chartBOClientId没有对应的ChartBO，则继续查找id对应的第一张图表
			if(!StringUtil.isNullOrEmpty(id))
			{
				List<String> ids = chartService.getChartIdList(id);
				if(ids != null && ids.size() > 0)
					chartBOClientId = chartService.createChartBO(ids.get(0));
			}
			
			if(StringUtil.isNullOrEmpty(chartBOClientId))
				chartBOClientId = chartService.createChartBO();
			
			r = chartService.getChartBO(chartBOClientId);
				
		}
		
		//若r定义为空，则重新加载r
		if(r != null && r.getChartDefine() == null && !StringUtil.isNullOrEmpty(id))
		{
			List<String> ids = chartService.getChartIdList(id);
			if(ids != null && ids.size() > 0)
				r.loadChartDefine(ids.get(0));
		}
		
		return r;
	}

	public void removeChartBOFromSession() {
		IChartService chartService = DecisionPanelModule.getInstance().getChartService();
		// Deletes the chart BO from the service and clears the id, so the next getChartBO creates
		// a new one.
		if(!StringUtil.isNullOrEmpty(chartBOClientId))
		{
			chartService.deleteChartBO(chartBOClientId);
			chartBOClientId = null;
		}		
	}
}
