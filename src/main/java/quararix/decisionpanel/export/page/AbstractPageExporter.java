/*
 * Base for page exporters: each subclass names its ExportType and writes a PageBO to a stream, and
 * PortalExportServlet picks one by the requested type.
 */
package quararix.decisionpanel.export.page;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import quararix.decisionpanel.portal.PageBO;
import quararix.util.ExportType;

public abstract class AbstractPageExporter {

	public AbstractPageExporter() {
		super();
	}

	public abstract ExportType getExportType();

	public abstract void export(HttpServletRequest request, OutputStream os, PageBO page) throws Exception;
}
