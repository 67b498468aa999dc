package quararix.freequery.querydata.store;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.expression.ParamValue;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.freequery.report.BusinessViewState;
import quararix.freequery.report.ReportField;
import quararix.freequery.statemanager.MetaDataRuntimeContext;

/**
 * Stand-in for the host's result store of a business view query, read page by page. The view's
 * SQL runs on the embedded database with each {name} mark of a view parameter replaced by the SQL
 * text of its value in the state (null when it has none), sorted as the state asks; a page holds
 * the state's output fields in their order.
 */
public class DBSQLResultStore {

	private final String businessViewId;
	private final BusinessViewState state;
	private String executeSql;

	public DBSQLResultStore(String businessViewId, BusinessViewState state) {
		this.businessViewId = businessViewId;
		this.state = state;
	}

	public GridData getGridData(int page) {
		BusinessViewBO view = MetaDataRuntimeContext.getInstance().searchBusinessView(businessViewId);
		String sql = view.getSql();
		for (OutputParameter param : view.getOutputParameters()) {
			ParamValue value = state.getParamValues().get(param.getId());
			sql = sql.replace("{" + param.getName() + "}", value == null ? "null" : value.toString());
		}
		StringBuilder order = new StringBuilder();
		for (String[] orderBy : state.getOrderBys()) {
			if ("ASC".equalsIgnoreCase(orderBy[1]) || "DESC".equalsIgnoreCase(orderBy[1])) {
				order.append(order.length() == 0 ? " order by " : ", ")
						.append(view.getOutputFieldById(orderBy[0]).getName()).append(' ').append(orderBy[1]);
			}
		}
		executeSql = "select * from (" + sql + ") v" + order;
		int rows = state.getRowsPerPage();
		GridData all = SQLExecutor.execute(view.getDataSourceID(), executeSql, rows > 0 ? (page + 1) * rows : 0, false,
				false);
		List<Integer> columns = new ArrayList<Integer>();
		GridData grid = new GridData();
		grid.setHeaders(state.getOutputFields());
		for (ReportField field : state.getOutputFields()) {
			String name = view.getOutputFieldById(field.getId()).getName();
			grid.getStringHeaders().add(name);
			int column = 0;
			while (!all.getStringHeaders().get(column).equalsIgnoreCase(name)) {
				column++;
			}
			columns.add(column);
		}
		for (int r = rows > 0 ? page * rows : 0; r < all.getRowsCount(); r++) {
			List<CellData> row = new ArrayList<CellData>();
			for (int c : columns) {
				row.add(all.get(r, c));
			}
			grid.getData().add(row);
		}
		return grid;
	}

	public String getExecuteSql() {
		return executeSql;
	}

	/** Nothing is held open between pages. */
	public void close() {
	}
}
