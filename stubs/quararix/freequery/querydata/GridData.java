package quararix.freequery.querydata;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.report.ReportField;

/**
 * Stand-in for the host's query result grid: rows of cells under the column headers.
 */
public class GridData {

	protected List<ReportField> headers;
	protected List<String> stringHeaders = new ArrayList<String>();
	protected List<List<CellData>> data = new ArrayList<List<CellData>>();

	public List<ReportField> getHeaders() {
		return headers;
	}

	public void setHeaders(List<ReportField> headers) {
		this.headers = headers;
	}

	public List<String> getStringHeaders() {
		return stringHeaders;
	}

	public List<List<CellData>> getData() {
		return data;
	}

	public void setData(List<List<CellData>> data) {
		this.data = data;
	}

	public CellData get(int row, int col) {
		return data.get(row).get(col);
	}

	public int getRowsCount() {
		return data.size();
	}

	public int getColumnsCount() {
		return stringHeaders.size();
	}

	/** The rows from startRow and the columns from startCol, each up to the end index, which is excluded. */
	public GridData getSubGridData(int startRow, int endRow, int startCol, int endCol) {
		GridData sub = new GridData();
		if (headers != null) {
			sub.headers = new ArrayList<ReportField>(headers.subList(startCol, endCol));
		}
		sub.stringHeaders = new ArrayList<String>(stringHeaders.subList(startCol, endCol));
		for (List<CellData> row : data.subList(startRow, endRow)) {
			sub.data.add(new ArrayList<CellData>(row.subList(startCol, endCol)));
		}
		return sub;
	}
}
