package quararix.olap.export;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host OLAP engine's HTML exporter of an open query. Exporting belongs to the
 * OLAP engine, which is not rebuilt.
 */
public class OlapReportMHTExporter {

	/** The query's HTML; the images it refers to go into resInfo. */
	public String prepareCompositeExport(Map<String, String> resInfo, String clientId, Set<String> hiddenParamIds,
			String config, String pageId) {
		throw new UnsupportedOperationException("OlapReportMHTExporter.prepareCompositeExport");
	}
}
