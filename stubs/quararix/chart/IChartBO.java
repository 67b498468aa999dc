package quararix.chart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import quararix.chart.data.BaseChartData;
import quararix.chart.define.ChartDefine;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host chart engine's chart object, open for one client: the members that the
 * module calls.
 */
public interface IChartBO {

	String getClientId();

	ChartDefine getChartDefine();

	void setChartDefine(ChartDefine chartDefine);

	/** Loads the stored define with the given chart id. */
	void loadChartDefine(String chartId);

	void save();

	void saveAs(String resId);

	void saveAsInner(String resId, boolean inner);

	void delete();

	/** The row limit that the chart sets, or -1 for none; the two flags are the engine's own. */
	int getChartDataRows(boolean first, boolean second);

	void setPageThemeChartOptions(JSONObject options);

	String getChartOptionsFromView(BaseChartData data, int width, int height);

	String getSvg(BaseChartData data, int width, int height);

	ByteArrayOutputStream getPng(BaseChartData data, int width, int height);

	BufferedImage getImage(BaseChartData data, int width, int height);
}
