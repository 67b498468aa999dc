package quararix.decisionpanel.extendexport;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the export formats that other modules add.
 */
public class ExtendExportResources {
	private static List<ExtendExporter> exporters = new ArrayList<ExtendExporter>();

	public static void addExporter(ExtendExporter exporter) {
		// Appends without locking or deduplication, so each exporter should register once, during
		// startup.
		exporters.add(exporter);
	}
}
