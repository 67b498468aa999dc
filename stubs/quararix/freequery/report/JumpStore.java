package quararix.freequery.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's jump (drill-through) settings of a report's columns: the members that the module calls.
 */
public class JumpStore {

	private final List<String> transmitFieldList = new ArrayList<String>();
	private final List<String> transmitFieldAliasList = new ArrayList<String>();
	private final Map<String, String> relatedFieldIdMap = new HashMap<String, String>();

	public List<String> getTransmitFieldList() {
		return transmitFieldList;
	}

	public List<String> getTransmitFieldAliasList() {
		return transmitFieldAliasList;
	}

	public Map<String, String> getRelatedFieldIdMap() {
		return relatedFieldIdMap;
	}

	/** The values that a jump passes on for the row whose key fields hold these values. */
	public List<String> getRowData(List<String> keyFieldIds, List<String> keyValues) {
		throw new UnsupportedOperationException("JumpStore.getRowData");
	}
}
