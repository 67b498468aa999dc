package quararix.chart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import quararix.chart.data.BaseChartData;
import quararix.chart.data.ChartCellData;
import quararix.chart.define.ChartDefine;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;
import quararix.util.UUIDGenerator;

/**
 * Stand-in for the host chart engine's chart object, open under a client id. Saving stores its
 * define with ChartService; its options are the define, the page theme's chart options and the rows
 * (the first column's texts as categories, each other column as a series). It sets no row limit.
 * Drawing images is the engine's work, which is not rebuilt.
 */
public class ChartBO implements IChartBO {

	private final String clientId = UUIDGenerator.generate();
	private final ChartService service;
	private ChartDefine chartDefine;
	private JSONObject pageThemeChartOptions;

	ChartBO(ChartService service, ChartDefine chartDefine) {
		this.service = service;
		this.chartDefine = chartDefine;
	}

	public String getClientId() {
		return clientId;
	}

	public ChartDefine getChartDefine() {
		return chartDefine;
	}

	public void setChartDefine(ChartDefine chartDefine) {
		this.chartDefine = chartDefine;
	}

	public void loadChartDefine(String chartId) {
		chartDefine = service.load(chartId);
	}

	/** Stores the define, under a new chart id where it has none. */
	public void save() {
		if (chartDefine.getId() == null) {
			chartDefine.setId(UUIDGenerator.generate());
		}
		service.store(chartDefine);
	}

	/** Stores the define as a new chart of the resource, which this chart then is. */
	public void saveAs(String resId) {
		chartDefine.setId(UUIDGenerator.generate());
		chartDefine.setResId(resId);
		service.store(chartDefine);
	}

	/** Stores a copy of the define as a new chart of the resource; this chart stays as it is. */
	public void saveAsInner(String resId, boolean inner) {
		ChartDefine copy = new ChartDefine();
		chartDefine.copyTo(copy);
		copy.setId(UUIDGenerator.generate());
		copy.setResId(resId);
		service.store(copy);
	}

	/** Deletes the stored chart, if there is one. */
	public void delete() {
		if (chartDefine != null && chartDefine.getId() != null) {
			service.remove(chartDefine.getId());
		}
	}

	public int getChartDataRows(boolean first, boolean second) {
		return -1;
	}

	public void setPageThemeChartOptions(JSONObject options) {
		pageThemeChartOptions = options;
	}

	public String getChartOptionsFromView(BaseChartData data, int width, int height) {
		JSONObject options = new JSONObject();
		options.put("chartType", chartDefine.getChartType());
		options.put("define", new JSONObject(chartDefine.getChartDefine()));
		options.put("theme", pageThemeChartOptions);
		options.put("width", width);
		options.put("height", height);
		JSONArray categories = new JSONArray();
		List<JSONArray> columns = new ArrayList<JSONArray>();
		for (int c = 1; c < data.getFields().size(); c++) {
			columns.add(new JSONArray());
		}
		for (List<ChartCellData> row : data.getData()) {
			categories.put(row.get(0).getDisplayValue());
			for (int c = 1; c < row.size(); c++) {
				Object value = row.get(c).getValue();
				columns.get(c - 1).put(value instanceof Number ? (Object) ((Number) value).doubleValue()
						: value == null ? JSONNull.getInstance() : value);
			}
		}
		JSONArray series = new JSONArray();
		for (int c = 1; c < data.getFields().size(); c++) {
			JSONObject serie = new JSONObject();
			serie.put("name", data.getFields().get(c).getAlias());
			serie.put("data", columns.get(c - 1));
			series.put(serie);
		}
		options.put("categories", categories);
		options.put("series", series);
		JSONObject params = new JSONObject();
		for (BaseChartData.KeyValuePair pair : data.getParamsData()) {
			params.put(pair.getKey(), pair.getValue() == null ? JSONNull.getInstance() : pair.getValue());
		}
		options.put("params", params);
		return options.toString();
	}

	public String getSvg(BaseChartData data, int width, int height) {
		throw new UnsupportedOperationException("ChartBO.getSvg");
	}

	public ByteArrayOutputStream getPng(BaseChartData data, int width, int height) {
		throw new UnsupportedOperationException("ChartBO.getPng");
	}

	public BufferedImage getImage(BaseChartData data, int width, int height) {
		throw new UnsupportedOperationException("ChartBO.getImage");
	}
}
