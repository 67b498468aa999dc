package quararix.freequery.export;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host's MHT export of a simple report. The export belongs to the free-query
 * engine, which is not part of this module.
 */
public class MHTExport {

	public String prepareCompositeExport(Map<String, String> resInfo, String clientId, Set<String> hiddenParamIds,
			String pageId) {
		throw new UnsupportedOperationException("MHTExport.prepareCompositeExport");
	}
}
