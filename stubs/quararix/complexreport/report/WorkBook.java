package quararix.complexreport.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host free report engine's report of several sheets: the members that the
 * module calls.
 */
public class WorkBook extends Report {

	private List<String> sheetNames = new ArrayList<String>();

	public void setSheetNames(List<String> sheetNames) {
		this.sheetNames = sheetNames;
	}

	public String getSheetName(int index) {
		return sheetNames.get(index);
	}
}
