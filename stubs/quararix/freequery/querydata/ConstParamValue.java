package quararix.freequery.querydata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quararix.util.ValueType;

/**
 * Stand-in for the host's grid of a parameter's constant value list. The list holds one item a
 * line; an item is its value and its display value separated by the first comma, or its value
 * alone, which is then also shown. The grid has the columns value and displayValue, a row an item.
 */
public class ConstParamValue extends GridData {

	public ConstParamValue(String constList) {
		stringHeaders.addAll(Arrays.asList("value", "displayValue"));
		for (String item : (constList == null ? "" : constList).split("\r?\n")) {
			if (!item.trim().isEmpty()) {
				String[] parts = item.trim().split(",", 2);
				String value = parts[0].trim();
				String display = parts.length > 1 ? parts[1].trim() : value;
				List<CellData> row = new ArrayList<CellData>();
				row.add(new CellData(value, value, ValueType.STRING));
				row.add(new CellData(display, display, ValueType.STRING));
				data.add(row);
			}
		}
	}
}
