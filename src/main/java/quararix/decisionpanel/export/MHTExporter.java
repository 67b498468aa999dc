package quararix.decisionpanel.export;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.util.ExportType;

/**
 * 导出MHT的类
 */
public class MHTExporter extends AbstractExporter {
	private final static Logger log = Logger.getLogger(MHTExporter.class);

	@Override
	public ExportType getExportType() {
		return ExportType.MHT;
	}

	@Override
	public void export(HttpServletRequest request,
			HttpServletResponse response, DashboardBO dashboard)
			throws IOException {
	}

}
