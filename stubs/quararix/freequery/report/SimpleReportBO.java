package quararix.freequery.report;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.param.IParameterPanel;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's simple report: the members that the module calls. Its parameters are its
 * business view's, and its data come from running the view's SQL on the embedded database.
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
	private List<ReportField> fields;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public BusinessViewBO getBusinessView() {
		return businessView;
	}

	/** The panel of the report's parameters, opened with their default values when first asked for. */
	public IParameterPanel getParameterPanel() {
		if (parameterPanel == null && fields != null) {
			parameterPanel = ClientReportService.getInstance().getParameterPanelService().openParameterPanel();
			for (ReportParameterBO param : getAllParams()) {
				parameterPanel.addParameter(param);
				parameterPanel.setParamCurrentValueFromDefaultValue(param);
			}
		}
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

	/** A page of the report's output fields: its business view's SQL run with the parameters' values. */
	public GridData getGridData(int page) {
		BusinessViewState state = new BusinessViewState();
		state.setOutputFields(fields);
		state.setOrderBys(new ArrayList<String[]>());
		state.setParamValues(getParameterPanel().getParamValues());
		state.setRowsPerPage(rowsPerPage);
		store = new DBSQLResultStore(businessView.getId(), state);
		return store.getGridData(page);
	}

	public JumpStore getColJumpStore() {
		throw new UnsupportedOperationException("SimpleReportBO.getColJumpStore");
	}

	/** A report here has no Excel template. */
	public InputStream getExcelTemplate() {
		return null;
	}

	/** Closes the report's result store and its parameter panel. */
	public void close() {
		if (store != null) {
			store.close();
			store = null;
		}
		if (parameterPanel != null) {
			parameterPanel.close();
			parameterPanel = null;
		}
	}

	/** The opened report of that id, which shows those output fields. */
	public void open(String id, List<ReportField> fields) {
		this.id = id;
		this.fields = fields;
	}
}
