package quararix.freequery.report;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.param.IParameterPanel;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's simple report: the members that the module calls. Its fields, parameters
 * and data come from the free query engine.
 */
public class SimpleReportBO {

	private String id;
	private String alias;
	private BusinessViewBO businessView;
	private IParameterPanel parameterPanel;
	private DBSQLResultStore store;
	private String clientConfig;
	private int rowsPerPage;
	private boolean autoCloseAfterExported;
	private ReportParamList params;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public BusinessViewBO getBusinessView() {
		return businessView;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	public DBSQLResultStore getStore() {
		return store;
	}

	public String getClientConfig() {
		return clientConfig;
	}

	public void setClientConfig(String clientConfig) {
		this.clientConfig = clientConfig;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public boolean isAutoCloseAfterExported() {
		return autoCloseAfterExported;
	}

	/** Makes the view the report's, with a report parameter for each of its parameters. */
	public void initFromBusinessView(BusinessViewBO view) {
		businessView = view;
		params = new ReportParamList(XmlUtility.newDocument().createElement("params"), this);
		for (OutputParameter param : view.getOutputParameters()) {
			params.createReportParam().setId(param.getId());
		}
	}

	/** The report's parameters; a report without a business view has none. */
	public List<ReportParameterBO> getAllParams() {
		return params == null ? new ArrayList<ReportParameterBO>() : params.toList();
	}

	public ReportParameterBO getParamById(String paramId) {
		for (ReportParameterBO param : getAllParams()) {
			if (paramId.equals(param.getId())) {
				return param;
			}
		}
		return null;
	}

	public List<ReportField> getAllFields() {
		throw new UnsupportedOperationException("SimpleReportBO.getAllFields");
	}

	public GridData getGridData(int page) {
		throw new UnsupportedOperationException("SimpleReportBO.getGridData");
	}

	public JumpStore getColJumpStore() {
		throw new UnsupportedOperationException("SimpleReportBO.getColJumpStore");
	}

	public InputStream getExcelTemplate() {
		throw new UnsupportedOperationException("SimpleReportBO.getExcelTemplate");
	}

	/** Closes the report's result store. */
	public void close() {
		if (store != null) {
			store.close();
			store = null;
		}
	}
}
