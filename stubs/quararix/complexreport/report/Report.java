package quararix.complexreport.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host free report engine's report: its type and its cells. Paging a report
 * belongs to the engine, which is not rebuilt.
 */
public class Report {

	private String reportType;
	private List<CellElement> cellElements = new ArrayList<CellElement>();

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public void setCellElements(List<CellElement> cellElements) {
		this.cellElements = cellElements;
	}

	public int getCellElementCount() {
		return cellElements.size();
	}

	public CellElement getCellElement(int index) {
		return cellElements.get(index);
	}

	/** The report's pages, for the exporters. */
	public Object generateReportPageIterator() {
		throw new UnsupportedOperationException("Report.generateReportPageIterator");
	}
}
