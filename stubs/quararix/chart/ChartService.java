package quararix.chart;

import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;

import quararix.chart.define.ChartDefine;

/**
 * Stand-in for the host's chart engine service, which is not rebuilt. Its chart defines come with
 * the dashboard jobs.
 */
public class ChartService implements IChartService {

	public String createChartBO() {
		throw new UnsupportedOperationException("ChartService.createChartBO");
	}

	public String createChartBO(String chartId) {
		throw new UnsupportedOperationException("ChartService.createChartBO");
	}

	public String createChartBO(ChartDefine chartDefine) {
		throw new UnsupportedOperationException("ChartService.createChartBO");
	}

	public IChartBO getChartBO(String clientId) {
		throw new UnsupportedOperationException("ChartService.getChartBO");
	}

	public void deleteChartBO(String clientId) {
		throw new UnsupportedOperationException("ChartService.deleteChartBO");
	}

	public ChartDefine creatDefaultChartDefine(String chartType) {
		throw new UnsupportedOperationException("ChartService.creatDefaultChartDefine");
	}

	public List<String> getChartIdList(String resId) {
		throw new UnsupportedOperationException("ChartService.getChartIdList");
	}

	public List<String> getChartThemesIdList(String resId) {
		throw new UnsupportedOperationException("ChartService.getChartThemesIdList");
	}

	public List<String> getMapIntervalColorsIdList(String resId) {
		throw new UnsupportedOperationException("ChartService.getMapIntervalColorsIdList");
	}

	public void exportCharts(String resId, TransformerHandler handler) {
		throw new UnsupportedOperationException("ChartService.exportCharts");
	}

	public void importCharts(Element element) {
		throw new UnsupportedOperationException("ChartService.importCharts");
	}
}
