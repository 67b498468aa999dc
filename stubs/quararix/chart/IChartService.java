package quararix.chart;

import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;

import quararix.chart.define.ChartDefine;

/**
 * Stand-in for the host chart engine's service: the members that the module calls. Chart objects
 * are opened under a client id.
 */
public interface IChartService {

	/** Opens an empty chart and returns its client id. */
	String createChartBO();

	/** Opens the stored chart with the given id and returns its client id. */
	String createChartBO(String chartId);

	/** Opens a chart holding the given define and returns its client id. */
	String createChartBO(ChartDefine chartDefine);

	IChartBO getChartBO(String clientId);

	void deleteChartBO(String clientId);

	ChartDefine creatDefaultChartDefine(String chartType);

	/** The ids of the charts stored for a resource. */
	List<String> getChartIdList(String resId);

	List<String> getChartThemesIdList(String resId);

	List<String> getMapIntervalColorsIdList(String resId);

	void exportCharts(String resId, TransformerHandler handler);

	void importCharts(Element element);
}
