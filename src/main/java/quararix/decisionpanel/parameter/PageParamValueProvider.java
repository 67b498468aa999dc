/*
 * Supplies the values behind page-level parameters of a decision panel: candidate lists, default
 * values, tree roots, tree children and keyword search hits. Each parameter's SQL, constant-list,
 * function or object expression becomes a GridData, and that grid becomes lists of strings whose
 * element order callers rely on. Most SQL lookups open a business view on the parameter's data
 * source, render the expression with the current values of the panel given to init, and run it
 * through SQLExecutor. They close the view again before returning. Parameters without a data
 * source, and the OLAP-specific calls, are handed to the OLAP module provider with the same panel.
 * Tree search walks parent links upward with one query per step and caches which ids reach a root.
 */
package quararix.decisionpanel.parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.moduleref.IDPModule;
import quararix.decisionpanel.moduleref.ModuleType;
import quararix.decisionpanel.portal.PortalModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.client.parameter.ParamComboBean;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.expression.function.GetSubDepartments;
import quararix.freequery.expression.function.ParamFunction;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.SQLQuery;
import quararix.freequery.metadata.TextQuery;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.ConstParamValue;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.util.ComponentType;
import quararix.freequery.util.ParamExprType;
import quararix.freequery.util.QueryRelationType;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParamValueProvider;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.state.IStateModule;
import quararix.util.CatalogElementType;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.ValueType;

/**
 * One instance serves the single panel passed to init, and its methods call each other: root
 * building calls child lookup, and tree search calls root building. All of them share that panel's
 * current values.
 */
public class PageParamValueProvider implements IParamValueProvider
{
    private static final Logger log = Logger.getLogger(PageParamValueProvider.class);

    /**
     * Set by init. Every SQL and FUNC path reads panel values or passes the panel on, so init must
     * run before any value method.
     */
    private IParameterPanel panel;

    @Override
    public void close()
    {

    }

    @Override
    public void init(IParameterPanel parameterPanel)
    {
        // A later init replaces the panel, and every following lookup renders against the new
        // panel's values.
        this.panel = parameterPanel;
    }

    /**
     * Runs SQL that is already rendered against the parameter's data source; null or empty SQL
     * gives null without a query. The cache flag follows the parameter's cacheable text when it
     * reads "true" or "false" in any case. Any other text, blank included, defers to the system
     * setting PARAM_AUTOCACHE, where only "false" turns caching off. Example: cacheable "" with
     * PARAM_AUTOCACHE "FALSE" runs uncached.
     */
    private GridData getSQLResult(OutputPageParameter paramBO, String sql)
    {
        if (StringUtil.isNullOrEmpty(sql))
            return null;

        boolean cacheable = true;
        if ("true".equalsIgnoreCase(paramBO.getCacheable()))
        {
            cacheable = true;
        }
        else if ("false".equalsIgnoreCase(paramBO.getCacheable()))
        {
            cacheable = false;
        }
        else
        {
            String value = FreeQueryModule.getInstance().getSystemConfigService().getValue("PARAM_AUTOCACHE");
            if ("false".equalsIgnoreCase(value))
                cacheable = false;
        }

        return SQLExecutor.execute(paramBO.getDataSource().getId(), sql, Integer.MAX_VALUE, true, cacheable);
    }

    @Override
    public ArrayList<ArrayList<String>> getParamRootValue(IParameter param)
    {
        OutputPageParameter paramBO = (OutputPageParameter)param;
        if (paramBO.getComponentType() != ComponentType.DROPDOWNTREE && paramBO.getComponentType() != ComponentType.TREEDIALOG)
        {
            throw new QuararixException(FreeQueryErrorCode.PARAM_TYPE_ERROR);
        }

        String dsId = paramBO.getDataSource().getId();

        // createBusinessView returns an array whose first element is the client id. That id is
        // used to look up the view and to close it once the rows are built.
        Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
        String bizViewClientId = (String) rtn[0];

        String charset = paramBO.getDataSource().getDbCharset();
        String toCharset = paramBO.getDataSource().getDbToCharset();

        GridData gridData = null;
        switch (paramBO.getRootType())
        {
            case SQL:
                BusinessViewBO businessViewBO = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
                try
                {
                    // The root expression is rendered with the panel's current values, so a root
                    // list that refers to another parameter follows that parameter's value.
                    String sql = businessViewBO.runRawSqlQueryInPage(panel.getParamValues(), paramBO.getRootValue());
                    // The rendered SQL is re-encoded for the database. When a target charset is
                    // configured it is converted from that charset to the database charset;
                    // otherwise it is converted only to the database charset.
                    if(!StringUtil.isNullOrEmpty(toCharset))
                        sql = StringUtil.changeCharsetFromTo(sql,toCharset,charset);
                    else
                        sql = StringUtil.changeCharsetTo(sql,charset);
                    gridData = getSQLResult(paramBO, sql);
                }
                catch (QuararixException ex)
                {
                    // 关联参数取不到值时会抛出EXPR_PARAME_NULL_VALUE异常，改为提示该参数也须设为公共参数
                    if (ex.getErrorCode().name().equals("EXPR_PARAME_NULL_VALUE"))
                    {
                        // The failing parameter id is cut from the first parenthesised part of the
                        // detail, and then only its last dot-separated segment is kept. Example:
                        // detail "x(a.b.region)" yields "region", which the rethrown error names
                        // as the parameter to make common.
                        String id = ex.getDetail().substring(ex.getDetail().indexOf("(") + 1, ex.getDetail().indexOf(")"));
                        id = id.substring(id.lastIndexOf(".") + 1);
                        throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(StringUtil.getLanguageValue("Interrelatedparameter") + "(" + id + ")" + StringUtil.getLanguageValue("Mustalsobesetasacommonparameter"));
                    }
                    else
                        throw ex;
                }
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getRootValue());
                break;
            case FUNC:
                try
                {
                    // The function name from the expression is appended to the fixed function
                    // package, and the class is loaded through the DAO module and created with its
                    // no-argument constructor. Any failure in loading, casting or getGridData is
                    // wrapped as PARAM_VALUE_ERROR.
                    ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                            .loadClass("quararix.freequery.expression.function." + paramBO.getRootValue())
                            .newInstance();
                    gridData = pf.getGridData(paramBO, panel);
                }
                catch (Exception e)
                {
                    throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                }
                break;
            default:
                return null;
        }

        // componentDefine and json parse the same definition text. standby_parent names the column
        // holding a node's parent id, and it is handed to every child lookup below.
        JSONObject componentDefine = JSONObject.fromString(paramBO.getComponentDefine());
        String parentField = componentDefine.getString("standby_parent");
        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        JSONObject json = new JSONObject(paramBO.getComponentDefine());
        ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

        List<String> tmpHeaders = gridData.getStringHeaders();
        int aliasIndex = -1;
        int valueIndex = -1;

        // Headers are matched ignoring case, and a later duplicate header overwrites an earlier
        // match.
        for (int i = 0; i < tmpHeaders.size(); i++)
        {
            String tmpHeader = tmpHeaders.get(i);
            if (tmpHeader != null)
            {
                if (tmpHeader.equalsIgnoreCase(paramCombo.getRoot_alias()))
                {
                    aliasIndex = i;
                }

                if (tmpHeader.equalsIgnoreCase(paramCombo.getRoot_value()))
                {
                    valueIndex = i;
                }
            }
        }

        // Fallbacks: a missing value column reuses the alias column, a missing alias column reuses
        // the value column, and when neither matches, columns 0 and 1 are used. Example: headers
        // [CODE, NAME] with root_alias "name" and an unmatched root_value give 1 for both indexes.
        if (valueIndex < 0)
            valueIndex = aliasIndex;
        if (aliasIndex < 0)
            aliasIndex = valueIndex;
        if (valueIndex < 0)
        {
            valueIndex = 0;
            aliasIndex = 1;
        }

        String checkChild = null;
        if (componentDefine.has("checkChild"))
        {
            checkChild = componentDefine.getString("checkChild");
        }

        // 给节点增加比较字段，当为自定义pid模式时会有值
        String customPid = null;
        boolean isCustomPid = false;

        int rows = gridData.getRowsCount();
        for (int i = 0; i < rows; i++)
        {
            ArrayList<String> c_data = new ArrayList<String>();

            String id = null;
            CellData idCell = gridData.get(i, valueIndex);
            // For INTEGER parameters, a numeric cell is printed from getIntValue, so the id text
            // has no decimal part even when the cell is DOUBLE. Other cells go through the report
            // service's string conversion.
            if (paramBO.getType()== ValueType.INTEGER
                    && (idCell.getType()==ValueType.INTEGER || idCell.getType()==ValueType.DOUBLE))
            {
                id = Integer.toString(idCell.getIntValue());
            }
            else
            {
                id = ClientReportService.getInstance().cellDataToString(idCell);
            }
            String childName = gridData.get(i, aliasIndex).getDisplayValue();

            boolean hasChild = true;
            // With checkChild "true", each row issues a child query. The nested call reads the
            // same flag, so it probes its own children in turn and descends the whole subtree
            // below the node. Without the flag, every node is reported as having children.
            if (checkChild != null && checkChild.equalsIgnoreCase("true"))
            {
                hasChild = getParamChildValue(paramBO, parentField, id).size() > 0;
            }

            c_data.add(id);
            c_data.add(childName);
            c_data.add(hasChild + "");

            // 获取比较字段
            if (json.has("customPid"))
            {
                customPid = json.getString("customPid");
            }
            if (customPid != null && customPid.equalsIgnoreCase("true"))
            {
                isCustomPid = true;
            }
            int customIndex = -1;
            if (isCustomPid)
            {
                // In custom pid mode, the column named by customPid_idName is found by an exact,
                // case-sensitive header match through List.indexOf. If it is not found, the fourth
                // element is an empty string.
                String pField = componentDefine.optString("customPid_idName");
                if (pField != null && pField != "")
                {
                    customIndex = tmpHeaders.indexOf(pField);
                }
            }

            if (customIndex != -1)
            {
                c_data.add(gridData.get(i, customIndex).getDisplayValue());
            }
            else
            {
                c_data.add("");
            }
            data.add(c_data);
        }

        // Releases the business view opened above once every row has been built.
        BusinessViewService.getInstance().closeBusinessView(bizViewClientId);

        return data;
    }

    @Override
    public ArrayList<ArrayList<String>> getParamChildValue(IParameter param, String parentField, String parentId)
    {
        OutputPageParameter paramBO = (OutputPageParameter)param;
        if (paramBO.getComponentType() != ComponentType.DROPDOWNTREE && paramBO.getComponentType() != ComponentType.TREEDIALOG)
        {
            throw new QuararixException(FreeQueryErrorCode.PARAM_TYPE_ERROR);
        }

        String dsId = paramBO.getDataSource().getId();

        Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
        String bizViewClientId = (String) rtn[0];

        GridData gridData = null;
        switch (paramBO.getStandByType())
        {
            case SQL:
                BusinessViewBO businessViewBO = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
                String sql = "";
                try
                {
                    // Unlike the root path, the standby SQL is rendered with runTextQueryInPage
                    // and is not re-encoded to the database charset.
                    sql = businessViewBO.runTextQueryInPage(panel.getParamValues(), paramBO.getStandByValue());
                }
                catch (QuararixException ex)
                {
                    // 关联参数取不到值时会抛出EXPR_PARAME_NULL_VALUE异常，改为提示该参数也须设为公共参数
                    if (ex.getErrorCode().name().equals("EXPR_PARAME_NULL_VALUE"))
                    {
                        String id = ex.getDetail().substring(ex.getDetail().indexOf("(") + 1, ex.getDetail().indexOf(")"));
                        id = id.substring(id.lastIndexOf(".") + 1);
                        throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(StringUtil.getLanguageValue("Interrelatedparameter") + "(" + id + ")" + StringUtil.getLanguageValue("Mustalsobesetasacommonparameter"));
                    }
                    else
                        throw ex;
                }

                JSONObject json = new JSONObject(paramBO.getComponentDefine());
                ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

                // For Informix, the parent filter is appended straight to the rendered query,
                // whose rows are written into the temporary table FQIfxTemp. A second statement
                // then selects the value and alias columns from that table.
                if (paramBO.getDataSource().getDriverType() == DBType.INFORMIX)
                {
                    // parentId is embedded as a literal with its single quotes doubled, so it's
                    // becomes 'it''s'. A null parentId is written as the keyword null.
                    String quotedParentId = parentId == null ? "null" : "'" + parentId.replace("'", "''") + "'";
                    String subSQL = " where " + parentField + "=" + quotedParentId +
                            " into temp FQIfxTemp;select " + paramCombo.getStandby_value() + "," + paramCombo.getStandby_alias() + " from FQIfxTemp";
                    gridData = getSQLResult(paramBO, sql + subSQL);
                }
                else
                {
                    // 获取自定义比较字段模式
                    String customPid = null;
                    boolean isCustomPid = false;
                    if (json.has("customPid"))
                    {
                        customPid = json.getString("customPid");
                    }
                    if (customPid != null && customPid.equalsIgnoreCase("true"))
                    {
                        isCustomPid = true;
                    }
                    if (!isCustomPid)
                    {
                        // Other databases wrap the query as derived table T and bind parentId to
                        // the ? placeholder through a prepared statement, so the id needs no
                        // quoting.
                        sql = "select " + paramCombo.getStandby_value() + "," + paramCombo.getStandby_alias() + " from (" + sql + ") T where " + parentField + "= ?";
                    }
                    else
                    {
                        // The custom pid mode keeps every column of the query, the custom id field among them
                        sql = "select * from (" + sql + ") T where " + parentField + "= ?";
                    }

                    // 没有设置自定义id字段时直接使用查询结果
                    if (StringUtil.isNullOrEmpty(json.optString("customPid_idName")))
                    {
                        gridData = getSQLResultPrepared(paramBO.getDataSource().getId(), sql, parentId);
                    }
                    else
                    {
                        // With a custom id column configured, the custom id, alias, value and
                        // parent columns must all be found in the result before rows are built in
                        // this branch.
                        gridData = getSQLResultPrepared(paramBO.getDataSource().getId(), sql, parentId);
                        List<String> tmpHeaders = gridData.getStringHeaders();
                        int idIndex = -1;
                        int pidIndex = -1;
                        int aliasIndex = -1;
                        int valueIndex = -1;
                        int headerLen = tmpHeaders.size();
                        for(int i=0;i<headerLen;i++)
                        {
                            String tmpHeader = tmpHeaders.get(i);
                            if(tmpHeader != null)
                            {
                                if(tmpHeader.equalsIgnoreCase(json.optString("customPid_idName")))
                                {
                                    idIndex = i;
                                }
                                if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                                {
                                    aliasIndex = i;
                                }
                                if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                                {
                                    valueIndex = i;
                                }

                                if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_parent()))
                                {
                                    pidIndex = i;
                                }
                            }
                        }

                        // 有字段找不到时使用查询结果走通用处理
                        if (idIndex == -1 || aliasIndex == -1 || valueIndex == -1 || pidIndex == -1)
                        {
                            // break leaves the switch with gridData already set, so the generic
                            // row builder after the switch handles the grid using columns 0 and 1.
                            break;
                        }

                        String checkChild = null;
                        JSONObject componentDefine = JSONObject.fromString(paramBO.getComponentDefine());
                        if (componentDefine.has("checkChild"))
                        {
                            checkChild = componentDefine.getString("checkChild");
                        }

                        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
                        int rows = gridData.getRowsCount();
                        for (int i = 0; i < rows; i++)
                        {
                            ArrayList<String> c_data = new ArrayList<String>();

                            // The child id here comes from the located value column through the
                            // report service's string conversion, without the INTEGER formatting
                            // used for root ids.
                            String childId = ClientReportService.getInstance().cellDataToString(gridData.get(i, valueIndex));

                            String childName = gridData.get(i, aliasIndex).getDisplayValue();

                            boolean hasChild = true;
                            if (checkChild != null && checkChild.equalsIgnoreCase("true"))
                            {
                                hasChild = getParamChildValue(paramBO, parentField, childId).size() > 0;
                            }

                            c_data.add(childId);
                            c_data.add(childName);
                            c_data.add("" + hasChild);

                            int customIndex = -1;
                            if (isCustomPid)
                            {
                                String pField = componentDefine.optString("customPid_idName");
                                if (pField != null && pField != "")
                                {
                                    customIndex = tmpHeaders.indexOf(pField);
                                }
                            }

                            if (customIndex != -1)
                            {
                                c_data.add(gridData.get(i, customIndex).getDisplayValue());
                            }
                            else
                            {
                                c_data.add("");
                            }
                            data.add(c_data);
                        }
                        // This branch returns early, so it closes the business view itself.
                        BusinessViewService.getInstance().closeBusinessView(bizViewClientId);
                        return data;
                    }
                }
                break;
            case CONSTLIST:
                return null;
            case FUNC:
                try
                {
                    ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                            .loadClass("quararix.freequery.expression.function." + paramBO.getStandByValue())
                            .newInstance();
                    // GetSubDepartments is given the parent id before getGridData so that it can
                    // list that parent's children. Every other function receives only the
                    // parameter and the panel.
                    if (pf instanceof GetSubDepartments)
                    {
                        ((GetSubDepartments) pf).setParentDepartmentId(parentId);
                        gridData = pf.getGridData(paramBO, panel);
                    }
                    else
                        gridData = pf.getGridData(paramBO, panel);
                }
                catch (Exception e)
                {
                    throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                }
                break;
            default:
                return null;
        }

        String checkChild = null;
        JSONObject componentDefine = JSONObject.fromString(paramBO.getComponentDefine());
        if (componentDefine.has("checkChild"))
        {
            checkChild = componentDefine.getString("checkChild");
        }

        // 给节点增加比较字段，当为自定义pid模式时会有值
        String customPid = null;
        boolean isCustomPid = false;

        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
        int rows = gridData.getRowsCount();
        for (int i = 0; i < rows; i++)
        {
            ArrayList<String> c_data = new ArrayList<String>();

            // The generic path takes the id from column 0 and the name from column 1. This matches
            // the select lists built above, which name the value first and the alias second.
            String childId = ClientReportService.getInstance().cellDataToString(gridData.get(i, 0));
            String childName = gridData.get(i, 1).getDisplayValue();

            boolean hasChild = true;
            if (checkChild != null && checkChild.equalsIgnoreCase("true"))
            {
                hasChild = getParamChildValue(paramBO, parentField, childId).size() > 0;
            }

            // 获取自定义字段的模式
            if (componentDefine.has("customPid"))
            {
                customPid = componentDefine.getString("customPid");
            }
            if (customPid != null && customPid.equalsIgnoreCase("true"))
            {
                isCustomPid = true;
            }
            int customIndex = -1;
            if (isCustomPid)
            {
                // In custom pid mode with exactly two columns, the display name is taken from
                // column 0, the same column as the id.
                if (gridData.getStringHeaders().size() == 2)
                {
                    childName = gridData.get(i, 0).getDisplayValue();
                }

                String pField = componentDefine.optString("customPid_idName");
                if (pField != null && pField != "")
                {
                    // The custom column is searched by exact case on the full header list. Under
                    // select * in custom mode it can be any column of the standby query.
                    customIndex = gridData.getStringHeaders().indexOf(pField);
                }

            }

            c_data.add(childId);
            c_data.add(childName);
            c_data.add("" + hasChild);

            if (customIndex != -1)
            {
                c_data.add(gridData.get(i, customIndex).getDisplayValue());
            }
            else
            {
                c_data.add("");
            }
            data.add(c_data);
        }

        BusinessViewService.getInstance().closeBusinessView(bizViewClientId);

        return data;
    }

    /**
     * 以预编译语句执行查询
     */
    private GridData getSQLResultPrepared(String dsId, String sql, Object... args)
    {
        if (StringUtil.isNullOrEmpty(sql))
            return null;
        return SQLExecutor.executePrepareStatement(dsId, sql, args);
    }

    @Override
    public ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param)
    {
        OutputPageParameter paramBO = (OutputPageParameter)param;
        if(paramBO==null)
            return null;

        if(paramBO.getDataSource()==null)
        {
            IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
            return module.getParamStandbyValue(paramBO,panel);
        }

        String dsId = paramBO.getDataSource().getId();

        Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
        String bizViewClientId = (String) rtn[0];

        GridData gridData = null;
        switch (paramBO.getStandByType()) {
            case SQL:
                BusinessViewBO businessViewBO = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
                Map<String,ParamValue> map = panel.getParamValues();
                try
                {
                    // The data source's catalog element is fetched so its type can decide whether
                    // the standby text is rendered with the panel values in map.
                    ICatalogElement ds = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(dsId);
                    String sql = paramBO.getStandByValue();
                    if(!CatalogElementType.SCRIPTDATASOURCE.name().equals(ds.getType()))
                    {
                        // 脚本数据源的sql直接运行，不经过业务视图
                        sql = businessViewBO.runTextQueryInPage(map, sql);
                    }
                    gridData = getSQLResult(paramBO, sql);
                }
                catch (QuararixException ex)
                {
                    // 关联参数取不到值时会抛出EXPR_PARAME_NULL_VALUE异常，改为提示该参数也须设为公共参数
                    if (ex.getErrorCode().name().equals("EXPR_PARAME_NULL_VALUE"))
                    {
                        String id = ex.getDetail().substring(ex.getDetail().indexOf("(") + 1, ex.getDetail().indexOf(")"));
                        id = id.substring(id.lastIndexOf(".") + 1);
                        throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(StringUtil.getLanguageValue("Interrelatedparameter") + "(" + id + ")" + StringUtil.getLanguageValue("Mustalsobesetasacommonparameter"));
                    }
                    else
                        throw ex;
                }
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getStandByValue());
                break;
            case FUNC:
                try
                {
                    ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                            .loadClass("quararix.freequery.expression.function." + paramBO.getStandByValue())
                            .newInstance();
                    gridData = pf.getGridData(paramBO, panel);
                }
                catch (Exception e)
                {
                    throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                }
                break;
            case OBJECT:
            {
                String v = paramBO.getStandByValue();
                // OBJECT expressions name the fields to select from the data source;
                // getDataFromObject describes the marker format they use.
                gridData = getDataFromObject(paramBO.getDataSource().getId(),v);
                break;
            }
            default:
                return null;
        }

        // A null grid, from empty SQL or a failed OBJECT query for example, gives null rather than
        // an empty list.
        if(gridData==null)
            return null;

        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        /*下拉框/下拉树/列表组件*/
        if (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                || paramBO.getComponentType().equals(ComponentType.LISTPANEL)
                || paramBO.getComponentType().equals(ComponentType.TREEDIALOG)
                || paramBO.getComponentType().equals(ComponentType.OTHER))
        {
            JSONObject json = new JSONObject(paramBO.getComponentDefine());
            ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

            List<String> tmpHeaders = gridData.getStringHeaders();
            int aliasIndex = -1;
            int valueIndex = -1;
            int headerLen = tmpHeaders.size();

            for (int i = 0; i < tmpHeaders.size(); i++)
            {
                String tmpHeader = tmpHeaders.get(i);
                if (tmpHeader != null)
                {
                    if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                    {
                        aliasIndex = i;
                    }
                    if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                    {
                        valueIndex = i;
                    }
                }
            }

            // Value falls back to the alias column and then to column 0. A missing alias becomes
            // column 1, or column 0 for a one-column grid. Example: headers [ID] with no matches
            // give value 0 and alias min(1, 0) = 0, so both elements come from ID.
            if (valueIndex < 0)
                valueIndex = aliasIndex;
            if (valueIndex < 0)
                valueIndex = 0;

            if (aliasIndex < 0)
                aliasIndex = Math.min(1, headerLen-1);

            int rows = gridData.getRowsCount();
            for (int i = 0; i < rows; i++)
            {
                ArrayList<String> c_data = new ArrayList<String>();

                CellData cd = gridData.get(i, valueIndex);
                DBType dbType = paramBO.getDataSource().getDriverType();
                // For an Oracle source, a DOUBLE cell of an INTEGER parameter is retyped inside
                // the grid itself, not only for this row's output.
                if ((dbType.equals(DBType.ORACLE) || dbType.equals(DBType.ORACLE_OCI)) && paramBO.getType().equals(ValueType.INTEGER) && cd.getType().equals(ValueType.DOUBLE))
                    cd.setType(paramBO.getType());

                CellData aliasCell = gridData.get(i, aliasIndex);

                String value = null;
                String displayValue = null;

                //数字类型
                if(paramBO.getType()== ValueType.INTEGER
                        && (cd.getType()==ValueType.INTEGER || cd.getType()==ValueType.DOUBLE))
                {
                    value = Integer.toString(cd.getIntValue());
                }
                else
                {
                    value = ClientReportService.getInstance().cellDataToString(cd);
                }

                // The display text follows the value rule: numeric cells of an INTEGER parameter
                // print as integers, and others use the cell's display value.
                if(paramBO.getType()== ValueType.INTEGER
                        && (aliasCell.getType()==ValueType.INTEGER || aliasCell.getType()==ValueType.DOUBLE))
                {
                    displayValue = Integer.toString(aliasCell.getIntValue());
                }
                else
                {
                    displayValue = aliasCell.getDisplayValue();
                }


                c_data.add(value);
                c_data.add(displayValue);
                data.add(c_data);
            }
        }
        // The business view is closed on the normal path for every standby type, including
        // CONSTLIST, FUNC and OBJECT, which never read it.
        BusinessViewService.getInstance().closeBusinessView(bizViewClientId);

        return data;
    }

    @Override
    public ArrayList<String> getParamDefaultValue(IParameter param)
    {
        OutputPageParameter paramBO = (OutputPageParameter)param;
        if(paramBO==null)
            return null;

        ArrayList<String> data = new ArrayList<String>();

        String value = null;
        String displayValue = null;

        if (!StringUtil.isNullOrEmpty(paramBO.getDefaultValue()))
        {
            // The data-source check sits inside the non-empty test, so a parameter without a data
            // source but with an empty default still gets ["", ""] here.
            if(paramBO.getDataSource()==null)
            {
                IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
                return module.getParamDefaultValue(paramBO,panel);
            }

            GridData gridData = null;
            switch (paramBO.getDefaultType())
            {
                case SQL:
                    String dsId = paramBO.getDataSource().getId();

                    // Only the SQL default opens a business view, and it closes that view right
                    // after rendering and running the query.
                    Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
                    String bizViewClientId = (String) rtn[0];

                    BusinessViewBO businessViewBO = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);

                    String sql = businessViewBO.runRawSqlQueryInPage(panel.getParamValues(),paramBO.getDefaultValue());
                    gridData = getSQLResult(paramBO, sql);

                    BusinessViewService.getInstance().closeBusinessView(bizViewClientId);
                    break;
                case CONSTLIST:
                    gridData = new ConstParamValue(paramBO.getDefaultValue());
                    break;
                case FUNC:
                    try
                    {
                        ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                                .loadClass("quararix.freequery.expression.function." + paramBO.getDefaultValue())
                                .newInstance();
                        gridData = pf.getGridData(paramBO, panel);
                    }
                    catch (Exception e)
                    {
                        throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                    }
                    break;
               case OBJECT:
                {
                    String v = paramBO.getDefaultValue();
                    gridData = getDataFromObject(paramBO.getDataSource().getId(),v);
                    break;
                }
                default:
                    return null;
            }
           

            if (gridData != null && gridData.getRowsCount() > 0
                    && (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                    || paramBO.getComponentType().equals(ComponentType.TEXTINPUT)
                    || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                    || paramBO.getComponentType().equals(ComponentType.DATETIMEPICK)
                    || paramBO.getComponentType().equals(ComponentType.REPORTDATEPICK)
                    || paramBO.getComponentType().equals(ComponentType.FREQDATEPICK)
                    || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                    || paramBO.getComponentType().equals(ComponentType.LISTPANEL)
                    || paramBO.getComponentType().equals(ComponentType.TREEDIALOG)
                    || paramBO.getComponentType().equals(ComponentType.MULTICALENDAR)
                    || paramBO.getComponentType().equals(ComponentType.OTHER)))
            {
                JSONObject json = new JSONObject(paramBO.getComponentDefine());
                ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);
                int aliasIndex = -1, valueIndex = -1;

                // With neither default column named, the first cell of the first row supplies both
                // the value and the display text.
                if(paramCombo.getDefault_alias().trim().equals("") && paramCombo.getDefault_value().trim().equals(""))
                {
                    value = gridData.get(0, 0).getStringValue();
                    displayValue = gridData.get(0, 0).getStringValue();
                }
                else
                {
                    List<String> headers = gridData.getStringHeaders();
                    // StringUtil.indexOf looks up the configured names among the headers, and each
                    // missing index borrows the other. When both are missing, the configured alias
                    // and value texts are returned as they stand.
                    aliasIndex = StringUtil.indexOf(headers, paramCombo.getDefault_alias());
                    valueIndex = StringUtil.indexOf(headers, paramCombo.getDefault_value());
                    if (valueIndex < 0)
                        valueIndex = aliasIndex;
                    if (aliasIndex < 0)
                        aliasIndex = valueIndex;

                    //结果中找不到对应列时直接使用设置的名称和值
                    if (valueIndex < 0)
                    {
                        displayValue = paramCombo.getDefault_alias();
                        value = paramCombo.getDefault_value();
                    }
                    //多选默认值取所有行
                    else if (paramBO.isMultSelect())
                    {
                        value = "";
                        displayValue = "";
                        for (int i = 0; i < gridData.getRowsCount(); i++)
                        {
                            value += ClientReportService.getInstance().cellDataToString(gridData.get(i, valueIndex));
                            displayValue += gridData.get(i, aliasIndex).getDisplayValue();

                            if (i != gridData.getRowsCount() - 1)
                            {
                                value += ",";
                                displayValue += ",";
                            }
                        }
                    }
                    //默认取第一行值
                    else
                    {
                        // Single-select reads row 0 only, and INTEGER parameters print numeric
                        // cells as integers.
                        CellData c = gridData.get(0, valueIndex);
                        CellData aliasCell = gridData.get(0, aliasIndex);

                        //数字类型
                        if (paramBO.getType() == ValueType.INTEGER
                                && (c.getType() == ValueType.INTEGER || c.getType() == ValueType.DOUBLE))
                        {
                            value = Integer.toString(c.getIntValue());
                        }
                        else
                        {
                            value = ClientReportService.getInstance().cellDataToString(c);
                        }

                        if (paramBO.getType() == ValueType.INTEGER
                                && (aliasCell.getType() == ValueType.INTEGER || aliasCell.getType() == ValueType.DOUBLE))
                        {
                            displayValue = Integer.toString(aliasCell.getIntValue());
                        }
                        else
                        {
                            displayValue = gridData.get(0, aliasIndex).getDisplayValue();
                        }
                    }

                }
            }
        }
        else
        {
            value = "";
            displayValue = "";
        }

        data.add(value);
        data.add(displayValue);
        return data;
    }

    /**
     * Builds a grid for an OBJECT expression. It creates a temporary business view on the data
     * source, adds one DISTINCT select field per marked name and runs the view as a simple report.
     * The view is placed in the session under its id before initFromBizViewInternal receives that
     * id. Errors are logged and give null, and the finally block closes the report and the view.
     */
    private GridData getDataFromObject(String dsId,String v)
    {
        ClientReportService reportService = ClientReportService.getInstance();
        IStateModule stateModule = FreeQueryModule.getInstance().getStateModule();
        BusinessViewBO view = new BusinessViewBO();
        String viewId = view.getBusinessViewId();
        String reportId = null;
        stateModule.setSessionAttribute(viewId, view);
        try {
            view.setDataSourceID(dsId);
            SQLQuery sqlQuery = view.createSQLQuery();
            sqlQuery.setQueryRelation(QueryRelationType.MAIN);
            sqlQuery.setDistinct(true);

            // 依次取出"^C_"与下一个'^'之间的字段名
            int index = v.indexOf("^C_");
            // Each field name runs from just after "^C_" to the next '^'. Example:
            // "^C_ID^^C_NAME^" yields ID, found from index 3 up to the '^' at 5, then NAME; after
            // that no marker remains and the loop ends.
            while (index >= 0) {
                index = index + "^C_".length();
                int endIndex = v.indexOf('^', index);
                String c = v.substring(index, endIndex);
                sqlQuery.createSelectField(c);
                index = v.indexOf("^C_", index);
            }

            ClientReportView clientReportView = reportService.createSimpleReport();
            reportId = clientReportView.getClientId();
            reportService.initFromBizViewInternal(reportId, viewId);
            SimpleReportBO tmpReport = (SimpleReportBO) stateModule.getSessionAttribute(reportId);
            // Only page 0 is read, with the page size set to 10001 rows.
            tmpReport.setRowsPerPage(10001);
            return tmpReport.getGridData(0);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }  finally {
            // reportId stays null when the report was never created, and then no query is closed.
            if (reportId != null)
                reportService.closeQuery(reportId);
            stateModule.removeSessionAttribute(reportId);
            BusinessViewService.getInstance().closeBusinessView(viewId);
        }
        return null;
    }
    @Override
    public List<String> getRelatedOutputParameterIdList(IParameter parameter)
    {
        OutputPageParameter parameterBO = (OutputPageParameter)parameter;
        if (parameterBO == null)
            throw new QuararixException(FreeQueryErrorCode.REPORT_PARAM_NOT_EXIST);

        List<String> ret = new ArrayList<String>();
        String pageId = parameterBO.getPageId();

        // The ArrayList copy lets this parameter be removed without changing the portal module's
        // list. The break right after remove stops the for-each before it advances over the
        // changed list.
        List<OutputPageParameter> tmpParams = new ArrayList<OutputPageParameter>(PortalModule.getInstance().getPublicParamInPage(pageId));
        for (OutputPageParameter param : tmpParams)
        {
            if (param.getId().equals(parameterBO.getId()))
            {
                tmpParams.remove(param);
                break;
            }
        }

        if (parameterBO.getDataSource() == null)
        {
            IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
            return module.getRelatedOutputParameterIdList(parameterBO,panel);
        }

        String dsId = parameterBO.getDataSource().getId();
        Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
        String bizViewClientId = (String) rtn[0];
        BusinessViewBO bbo = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
        // One TextQuery is reused: setExpressionText replaces its text before each scan for
        // parameter ids.
        TextQuery tmpTextQuery = new TextQuery(bbo);
        for (OutputPageParameter param : tmpParams)
        {
            // The texts scanned are the SQL standby, the SQL default and the SQL root, plus the
            // extension text of a FUNC standby. Empty texts are skipped, and the first match ends
            // the scan for that parameter.
            ArrayList<String> sqlList = new ArrayList<String>();
	    
            if (null != param.getStandByType()){
  	       if (param.getStandByType().equals(ParamExprType.SQL))
        	    sqlList.add(param.getStandByValue());
            }
            
            if (param.getDefaultType().equals(ParamExprType.SQL))
                sqlList.add(param.getDefaultValue());

            if (param.getRootType() != null)
            {
                if (param.getRootType().equals(ParamExprType.SQL))
                    sqlList.add(param.getRootValue());
            }
            
            if (param.getStandByType() != null && param.getStandByType().equals(ParamExprType.FUNC)){
                sqlList.add(param.getExtension());
            }

            for (String sqlText : sqlList)
            {
                if (StringUtil.isNullOrEmpty(sqlText))
                    continue;

                tmpTextQuery.setExpressionText(sqlText);
                Set<String> idList = tmpTextQuery.getParameterIDList();
                if (idList.contains(parameterBO.getId()))
                {
                    ret.add(param.getId());
                    break;
                }
            }
        }
        BusinessViewService.getInstance().closeBusinessView(bizViewClientId);
        return ret;
    }

    /**
     * 树形参数检索
     */
    public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField, String keyword)
    {
        OutputPageParameter paramBO = (OutputPageParameter)param;
        boolean isTreeParam = paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE) || paramBO.getComponentType().equals(ComponentType.TREEDIALOG);
        if (!isTreeParam)
        {
            throw new QuararixException(FreeQueryErrorCode.PARAM_TYPE_ERROR);
        }

        if(keyword != null)
        {
            keyword = keyword.replaceAll("%", "\\%");
        }

        GridData gridData = null;
        switch (paramBO.getStandByType())
        {
            case SQL:
                String standBy = paramBO.getStandByValue();
                // 将"{[ ... ]}"条件块替换为1=1
                int index = standBy.indexOf("{[");
                if (index >= 0)
                {
                    StringBuilder b = new StringBuilder();
                    int lastIndex = 0;
                    // Each block is cut from its "{[" through the next "]}". Example: "where
                    // {[a=1]} and b=2" becomes "where 1=1 and b=2".
                    while (index >= 0)
                    {
                        b.append(standBy, lastIndex, index).append("1=1");
                        lastIndex = standBy.indexOf("]}", index) + "]}".length();
                        index = standBy.indexOf("{[", lastIndex);
                    }
                    b.append(standBy, lastIndex, standBy.length());
                    standBy = b.toString();
                }

                String dsId = paramBO.getDataSource().getId();
                Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
                String bizViewClientId = (String) rtn[0];
                BusinessViewBO bbo = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
                // The search renders with runTextQuery, not the in-page variant used by the child
                // lookup.
                String sql = bbo.runTextQuery(panel.getParamValues(), standBy);

                JSONObject json = new JSONObject(paramBO.getComponentDefine());
                ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

                gridData = getSqlTreeParamGridData(paramBO, paramCombo, parentField, keyword, sql);

                BusinessViewService.getInstance().closeBusinessView(bizViewClientId);
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getStandByValue());
                // Constant lists and function results are filtered in memory by substring match on
                // columns 0 and 1.
                gridData = filterCellDataByKeyword(gridData, keyword);
                break;
            case FUNC:
                try
                {
                    ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                            .loadClass("quararix.freequery.expression.function." + paramBO.getStandByValue())
                            .newInstance();
                    gridData = pf.getGridData(paramBO, panel);
                    gridData = filterCellDataByKeyword(gridData, keyword);
                }
                catch (Exception e)
                {
                    throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                }
                break;
            default:
                return null;
        }

        if (gridData == null)
        {
            return null;
        }

        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        JSONObject json = new JSONObject(paramBO.getComponentDefine());
        ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

        List<String> tmpHeaders = gridData.getStringHeaders();
        int aliasIndex = -1;
        int valueIndex = -1;

        for (int i = 0; i < tmpHeaders.size(); i++)
        {
            String tmpHeader = tmpHeaders.get(i);
            if (tmpHeader != null)
            {
                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                {
                    aliasIndex = i;
                }

                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                {
                    valueIndex = i;
                }
            }
        }

        if (valueIndex < 0)
            valueIndex = aliasIndex;
        if (aliasIndex < 0)
            aliasIndex = valueIndex;
        if (valueIndex < 0)
        {
            valueIndex = 0;
            aliasIndex = 1;
        }

        int rows = gridData.getRowsCount();
        for (int i = 0; i < rows; i++)
        {
            ArrayList<String> c_data = new ArrayList<String>();

            CellData cd = gridData.get(i, valueIndex);
            // The Oracle retype matches the candidate list; the value is then written as text,
            // with no integer formatting in this method.
            DBType dbType = paramBO.getDataSource().getDriverType();
            if ((dbType.equals(DBType.ORACLE) || dbType.equals(DBType.ORACLE_OCI)) && paramBO.getType().equals(ValueType.INTEGER) && cd.getType().equals(ValueType.DOUBLE))
                cd.setType(paramBO.getType());

            c_data.add(ClientReportService.getInstance().cellDataToString(cd));
            c_data.add(gridData.get(i, aliasIndex).getDisplayValue());
            data.add(c_data);
        }
        return data;
    }

    /**
     * 获取树形参数检索Sql Grid
     */
    private GridData getSqlTreeParamGridData(OutputPageParameter paramBO, ParamComboBean paramCombo, String parentField, String keyword, String sql)
    {
        boolean isStr = paramBO.getType() == ValueType.STRING;
        DBType dbType = paramBO.getDataSource().getDriverType();
        StringBuilder sb = new StringBuilder();

        // 转义单引号，关键字拼入SQL时不会破坏语句
        String safeKeyword = keyword == null ? null : keyword.replace("'", "''");

        // getParamRootValue opens its own business view and runs the root expression, so every
        // search queries the roots again. The first element of each root row is its id, and with
        // no roots the method returns null before any search query.
        ArrayList<ArrayList<String>> rootValue = getParamRootValue(paramBO);

        Set<String> rootValues = new HashSet<>();

        if (rootValue != null)
        {
            for(ArrayList<String> values : rootValue)
            {
                rootValues.add(values.get(0));
            }
        }

        if (rootValues.size() == 0)
            return null;

        // Informix also selects the parent column as a third column, so filterCellDataByRootValue
        // can trace each hit back to a root.
        if (dbType.equals(DBType.INFORMIX))
        {
            sb.append(sql);
            sb.append(" where ");
            sb.append(paramCombo.getStandby_value());
            sb.append(" like '%").append(safeKeyword).append("%'");
            sb.append(" or ").append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(safeKeyword).append("%'");
            sb.append(" into temp FQIfxTemp;select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias()).append(",");
            sb.append(parentField);
            sb.append(" from FQIfxTemp");

            GridData gridData = getSQLResult(paramBO, sb.toString());
            return filterCellDataByRootValue(paramBO, paramCombo, parentField, sql, gridData, rootValues);
        }
        else if (dbType.equals(DBType.ORACLE) || dbType.equals(DBType.ORACLE_OCI))
        {
            // start with parent=root or value=root connect by prior value=parent
            sb.append("select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias());
            sb.append(" from (").append(sql).append(") T where ");
            sb.append(paramCombo.getStandby_value());
            sb.append(" like '%").append(safeKeyword).append("%'");
            sb.append(" or ").append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(safeKeyword).append("%'");
            // Each root adds "parent=root or value=root". c counts the terms, so only the first
            // term has no leading or. Example: numeric roots 10 and 20 give, in set order, start
            // with (PID=10 or ID=10 or PID=20 or ID=20) connect by prior ID=PID; STRING parameters
            // quote each root.
            sb.append(" start with (");
            int c = 0;
            for(String rtValue : rootValues)
            {
                if (c > 0)
                    sb.append(" or ");
                sb.append(parentField).append("=");
                if (isStr)
                    sb.append("'");
                sb.append(rtValue);
                if (isStr)
                    sb.append("'");
                c++;
                sb.append(" or ");
                sb.append(paramCombo.getStandby_value()).append("=");
                if (isStr)
                    sb.append("'");
                sb.append(rtValue);
                if (isStr)
                    sb.append("'");
                c++;
            }
            sb.append(") connect by prior ");
            sb.append(paramCombo.getStandby_value());
            sb.append("=");
            sb.append(parentField);
            // The Oracle result holds only the value and alias columns and skips the root filter,
            // since connect by builds the rows from the root trees.
            return getSQLResult(paramBO, sb.toString());
        }
        else
        {
            sb.append("select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias()).append(",");
            sb.append(parentField);
            sb.append(" from (").append(sql).append(") T where ");
            sb.append(paramCombo.getStandby_value());
            sb.append(" like '%").append(safeKeyword).append("%'");
            sb.append(" or ").append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(safeKeyword).append("%'");
            // Rows are ordered by the parent column, and the parent stays as the third column for
            // the root filter.
            sb.append(" order by ").append(parentField);

            if (dbType == DBType.ALIYUN_MAX_COMPUTE)
            {
                //MaxCompute在SQL末尾追加LIMIT子句
                sb.append(" limit ").append(Integer.MAX_VALUE);
            }

            GridData gridData = getSQLResult(paramBO, sb.toString());
            return filterCellDataByRootValue(paramBO, paramCombo, parentField, sql, gridData, rootValues);
        }
    }

    /**
     * GridData按照检索关键字过滤
     */
    private GridData filterCellDataByKeyword(GridData gridData, String keyword)
    {
        if(gridData==null || gridData.getData()==null)
            return gridData;

        List<List<CellData>> cellData = gridData.getData();
        int rows = cellData.size();
        for (int i = rows -1; i > -1; i--)
        {
            List<CellData> cells = cellData.get(i);
            String realValue = cells.get(0).getDisplayValue();
            String dispValue = cells.get(1).getDisplayValue();
            int c = 0;
            if (realValue != null && realValue.indexOf(keyword) > -1)
                c++;
            if (dispValue != null && dispValue.indexOf(keyword) > -1)
                c++;
            if(c == 0)
            {
                cellData.remove(i);
            }
        }
        gridData.setData(cellData);
        return gridData;
    }

    /**
     * GridData按照rootValue过滤
     */
    private GridData filterCellDataByRootValue(OutputPageParameter paramBO, ParamComboBean paramCombo, String parentField, String sql, GridData gridData, Set<String> rootValues)
    {
        if (gridData == null || gridData.getData() == null)
            return gridData;

        // 自定义比较字段模式不比较rootValue，节点也不做筛选
        JSONObject json = new JSONObject(paramBO.getComponentDefine());
        // 给节点增加比较字段，当为自定义pid模式时会有值
        String customPid = null;
        boolean isCustomPid = false;

        if (json.has("customPid"))
        {
            customPid = json.getString("customPid");
        }
        if (customPid != null && customPid.equalsIgnoreCase("true"))
        {
            isCustomPid = true;
        }
        // Custom pid mode returns the grid unchanged, with the parent column still included.
        if (isCustomPid)
        {
            return gridData;
        }

        List<List<CellData>> cellData = gridData.getData();
        int rows = cellData.size();
        Set<String> validValues = new HashSet<String>();
        Set<String> invalidValues = new HashSet<String>();
        for (int i = rows - 1; i > -1; i--)
        {
            if (rootValues.contains(cellData.get(i).get(0).getDisplayValue()))
            {
                continue;
            }

            String value = cellData.get(i).get(2).getDisplayValue();// parentField
            boolean valid = isValidValue(paramBO, paramCombo.getStandby_value(), parentField, sql, value, rootValues, validValues, invalidValues);
            if (!valid)
                cellData.remove(i);
        }
        gridData.setData(cellData);
        rows = gridData.getRowsCount();
        // getSubGridData is asked for all rows and for the column count minus one; with the three
        // selected columns that bound is 2, which leaves the value and alias columns.
        int cols = gridData.getColumnsCount() - 1;//去掉最后一列
        return gridData.getSubGridData(0, rows, 0, cols);
    }

    /**
     * 自下而上判断值是否属于根节点
     */
    private boolean isValidValue(OutputPageParameter paramBO, String valueField,  String parentField, String sql, String value, Set<String> rootValues, Set<String> validValues, Set<String> invalidValues)
    {
        if (value == null)
            return false;

        if (validValues.contains(value))
            return true;

        if (invalidValues.contains(value))
            return false;

        boolean result = false;

        boolean isStr = paramBO.getType() == ValueType.STRING;
        ArrayList<String> valueList = new ArrayList<>();
        // valueList ends the walk on a cycle: an id seen before stops the loop with result still
        // false.
        while (value != null && !result && !valueList.contains(value))
        {
            valueList.add(value);
            if (rootValues.contains(value) || validValues.contains(value))
            {
                result = true;
                break;
            }
            else if (invalidValues.contains(value))
            {
                break;
            }
            // sb quotes the value only for STRING parameters. strValueBuff always quotes it and
            // runs only when the first statement throws.
            StringBuilder sb = new StringBuilder();
            StringBuilder strValueBuff = new StringBuilder();
            // strValueBuff为备用语句：值统一加引号按字符类型查询

            if (paramBO.getDataSource().getDriverType().equals(DBType.INFORMIX))
            {
                sb.append(sql);
                sb.append(" where ");
                sb.append(valueField);
                sb.append("=");
                if (isStr)
                    sb.append("'");
                sb.append(value);
                if (isStr)
                    sb.append("'");
                sb.append(" into temp FQIfxTemp;select ");
                sb.append(valueField).append(",");
                sb.append(parentField);
                sb.append(" from FQIfxTemp");
                strValueBuff.append(sql);
                strValueBuff.append(" where ");
                strValueBuff.append(valueField);
                strValueBuff.append("=");
                strValueBuff.append("'");
                strValueBuff.append(value);
                strValueBuff.append("'");
                strValueBuff.append(" into temp FQIfxTemp;select ");
                strValueBuff.append(valueField).append(",");
                strValueBuff.append(parentField);
                strValueBuff.append(" from FQIfxTemp");
            }
            else
            {
                sb.append("select ");
                sb.append(valueField).append(",");
                sb.append(parentField);
                sb.append(" from (").append(sql).append(") T where ");
                sb.append(valueField);
                sb.append("=");
                if (isStr)
                    sb.append("'");
                sb.append(value);
                if (isStr)
                    sb.append("'");
                strValueBuff.append("select ");
                strValueBuff.append(valueField).append(",");
                strValueBuff.append(parentField);
                strValueBuff.append(" from (").append(sql).append(") T where ");
                strValueBuff.append(valueField);
                strValueBuff.append("=");
                strValueBuff.append("'");
                strValueBuff.append(value);
                strValueBuff.append("'");

            }
            GridData gridData = null;
            try {
                gridData = getSQLResult(paramBO, sb.toString());
            }catch (Exception e){
                //第一个sql未执行成功时 尝试加引号执行
                gridData = getSQLResult(paramBO, strValueBuff.toString());
            }
            // No row for the current id breaks the chain, so the whole visited path is cached as
            // invalid.
            if (gridData == null || gridData.getRowsCount() == 0)
                break;

            // When several rows share the value, only the first row's parent is followed.
            value = ClientReportService.getInstance().cellDataToString(gridData.get(0, 1));
        }

        if (result)
        {
            validValues.addAll(valueList);
        }
        else
        {
            invalidValues.addAll(valueList);
        }
        return result;
    }

    @Override
    public ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param)
    {
        // OLAP default values come entirely from the OLAP module, which is given the panel.
        OutputPageParameter parameterBO = (OutputPageParameter)param;
        IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
        return module.getOlapParamDefaultValue(parameterBO,panel);
    }

    @Override
    public void setParamCurrentValueFromDefaultValue(IParameter param)
    {

    }

    @Override
    public ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param, Object filter, int from, int size)
    {
        return null;
    }

    @Override
    public ArrayList<ArrayList<String>> getParamTreeStandByValue(IParameter param)
    {
    	OutputPageParameter paramBO = (OutputPageParameter)param;
    	
   	 GridData gridData = null;
        switch (paramBO.getStandByType()) {
            case SQL:
                String dsId = paramBO.getDataSource().getId();

                Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId, true);
                String bizViewClientId = (String) rtn[0];

                BusinessViewBO bo = BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewClientId);
                try {
                    // This lookup renders with runRawSqlQuery rather than an in-page variant.
                    String sql = bo.runRawSqlQuery(panel.getParamValues(), paramBO.getStandByValue());
                    gridData = getSQLResult(paramBO, sql);
                }catch (Exception e){
                    log.error(e.getMessage(),e);
                    return null;
                } finally {
                    BusinessViewService.getInstance().closeBusinessView(bizViewClientId);
                }
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getStandByValue());
                break;
            case FUNC:
                try {
                    ParamFunction pf = (ParamFunction) FreeQueryModule.getInstance().getDaoModule()
                            .loadClass("quararix.freequery.expression.function." + paramBO.getStandByValue())
                            .newInstance();
                	
                    gridData = pf.getGridData(paramBO, panel);
                }
                catch (Exception e)
                {
                    throw new QuararixException(FreeQueryErrorCode.PARAM_VALUE_ERROR, e);
                }
                break;
            default:
                return null;
        }

        if(gridData==null)
            return null;

        ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

               /*下拉框/下拉树/列表组件*/
        if (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                || paramBO.getComponentType().equals(ComponentType.LISTPANEL)
                || paramBO.getComponentType().equals(ComponentType.TREEDIALOG))
        {
         
        	JSONObject json = new JSONObject(paramBO.getComponentDefine());
            ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);
          
            List<String> tmpHeaders = gridData.getStringHeaders();
            int idIndex = -1;
            int pidIndex = -1;
            int aliasIndex = -1;
            int valueIndex = -1;
            int headerLen = tmpHeaders.size();

            for(int i=0;i<headerLen;i++)
            {
                String tmpHeader = tmpHeaders.get(i);
                if(tmpHeader != null)
                {
                    if(tmpHeader.equalsIgnoreCase(json.optString("customPid_idName")))
                    {
                        idIndex = i;
                    }
                    if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                    {
                        aliasIndex = i;
                    }
                    if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                    {
                        valueIndex = i;
                    }

                    if(tmpHeader.equalsIgnoreCase(paramCombo.getStandby_parent()))
                    {
                        pidIndex = i;
                    }
                }
            }
         
            // With no value column match, value falls back to the alias column and then to column
            // 0, and alias is set to column 1, or 0 for a one-column grid. idIndex later falls
            // back to the value column, so without customPid_idName the id equals the value.
            if (valueIndex < 0)
                valueIndex = aliasIndex;
            if (valueIndex < 0)
            {
                valueIndex = 0;
                aliasIndex = Math.min(1, headerLen-1);
            }

            // 如果该值未填写，则给个默认值

            if (idIndex < 0) {
                idIndex = valueIndex;
            }

            int rows = gridData.getRowsCount();
            for (int i = 0; i < rows; i++)
            {
                ArrayList<String> c_data = new ArrayList<String>();

                CellData cd = gridData.get(i, valueIndex);
                DBType dbType = paramBO.getDataSource().getDriverType();
                if ((dbType.equals(DBType.ORACLE) || dbType.equals(DBType.ORACLE_OCI)) && paramBO.getType().equals(ValueType.INTEGER) && cd.getType().equals(ValueType.DOUBLE))
                    cd.setType(paramBO.getType());

                CellData aliasCell = gridData.get(i, aliasIndex);

                String id = null;
                String value = null;
                String displayValue = null;
                String pid = null;

                //数字类型
                if(paramBO.getType()== ValueType.INTEGER
                        && (cd.getType()==ValueType.INTEGER || cd.getType()==ValueType.DOUBLE))
                {
                    value = Integer.toString(cd.getIntValue());
                }
                else
                {
                    value = ClientReportService.getInstance().cellDataToString(cd);
                }

                CellData idCell = gridData.get(i, idIndex);
                if (paramBO.getType()== ValueType.INTEGER
                        && (idCell.getType()==ValueType.INTEGER || idCell.getType()==ValueType.DOUBLE))
                {
                    id = Integer.toString(idCell.getIntValue());
                }
                else
                {
                    id = ClientReportService.getInstance().cellDataToString(idCell);
                }

                // With no parent column in the result, such as a constant list's, a node has no parent
                CellData pidCell = pidIndex < 0 ? null : gridData.get(i, pidIndex);
                // When a parent column exists, the pid is formatted like the id: integer text for
                // numeric cells of INTEGER parameters, otherwise the report service's string.
                if(pidCell != null && paramBO.getType()== ValueType.INTEGER
                        && (pidCell.getType()==ValueType.INTEGER || pidCell.getType()==ValueType.DOUBLE))
                {
                    pid = Integer.toString(pidCell.getIntValue());
                }
                else if (pidCell != null)
                {
                    pid = ClientReportService.getInstance().cellDataToString(pidCell);
                }

                if(paramBO.getType()== ValueType.INTEGER
                        && (aliasCell.getType()==ValueType.INTEGER || aliasCell.getType()==ValueType.DOUBLE))
                {
                    displayValue = Integer.toString(aliasCell.getIntValue());
                }
                else
                {
                    displayValue = aliasCell.getDisplayValue();
                }

                // Element order is id, value, display, pid.
                c_data.add(id);
                c_data.add(value);
                c_data.add(displayValue);
                c_data.add(pid);

                data.add(c_data);
            }
        }

        return data;
        
    }

    @Override
    public List<List<String>> getOlapParamMemberChildren(IParameter param, String hierarchyId, String memberName, int from, int count)
    {
        // Children of an OLAP member come from the OLAP module, with from and count passed through
        // unchanged as the paging range.
        OutputPageParameter parameterBO =  (OutputPageParameter)param;
        IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
        return module.getOlapParamMemberChildren(parameterBO, panel, hierarchyId, memberName, from, count);
    }

    @Override
    public List<List<String>> getOlapParamHierarchyRootMembers(IParameter param, String hierarchyId, String levelName, int from, int count)
    {
        // Root members of the hierarchy are read by the OLAP module using the same panel and
        // paging range.
        OutputPageParameter parameterBO =  (OutputPageParameter)param;
        IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
        return module.getOlapParamHierarchyRootMembers(parameterBO, panel, hierarchyId, levelName, from, count);
    }

    @Override
    public List<List<String>> getOlapParamLevelMembers(IParameter param, String hierarchyId, String levelName, int from, int count)
    {
        // Members of one level are read by the OLAP module with the given level name and paging
        // range.
        OutputPageParameter parameterBO =  (OutputPageParameter)param;
        IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
        return module.getOlapParamLevelMembers(parameterBO, panel, hierarchyId, levelName, from, count);
    }
}
