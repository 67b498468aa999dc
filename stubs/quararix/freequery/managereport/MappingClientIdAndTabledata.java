package quararix.freequery.managereport;

import quararix.freequery.managereport.util.TableData;

/**
 * Stand-in for the host's session entry of an opened metric report that shows a table.
 */
public class MappingClientIdAndTabledata {

	private TableData tableData;

	public TableData getTableData() {
		return tableData;
	}
}
