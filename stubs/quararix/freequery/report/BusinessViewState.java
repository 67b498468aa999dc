package quararix.freequery.report;

import java.util.List;
import java.util.Map;

import quararix.freequery.expression.ParamValue;
import quararix.freequery.metadata.OutputParameter;
import quararix.util.DBType;

/**
 * Stand-in for the host's settings of one business view query: the members that the module calls.
 */
public class BusinessViewState {

	private String exportType;
	private boolean rawSQL;
	private List<String[]> orderBys;
	private List<ReportField> outputFields;
	private List<OutputParameter> outputParameters;
	private Map<String, ParamValue> paramValues;
	private int rowsPerPage;
	private DBType dbType;
	private String charset;
	private String toCharset;

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public void setRawSQL(boolean rawSQL) {
		this.rawSQL = rawSQL;
	}

	public List<String[]> getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(List<String[]> orderBys) {
		this.orderBys = orderBys;
	}

	public List<ReportField> getOutputFields() {
		return outputFields;
	}

	public void setOutputFields(List<ReportField> outputFields) {
		this.outputFields = outputFields;
	}

	public void setOutputParameters(List<OutputParameter> outputParameters) {
		this.outputParameters = outputParameters;
	}

	public Map<String, ParamValue> getParamValues() {
		return paramValues;
	}

	public void setParamValues(Map<String, ParamValue> paramValues) {
		this.paramValues = paramValues;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setToCharset(String toCharset) {
		this.toCharset = toCharset;
	}
}
