package quararix.chart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quararix.chart.data.BaseChartData;
import quararix.chart.data.ChartCellData;
import quararix.chart.define.ChartDefine;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;
import quararix.util.FusionChartUtil;
import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host chart engine's chart object, open under a client id. Saving stores its
 * define with ChartService; its options are the define, the page theme's chart options and the rows
 * (the first column's texts as categories, each other column as a series). It sets no row limit.
 * The engine's drawing is not rebuilt: its images are a plain bar chart of the rows.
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

	/**
	 * A plain bar chart of the rows as SVG: for each row, a bar of each other column's number,
	 * scaled to the largest, with its text above it and the first column's text below the group.
	 */
	public String getSvg(BaseChartData data, int width, int height) {
		Document doc = XmlUtility.newDocument();
		Element svg = add(doc, doc, "svg", "width", width, "height", height, "viewBox", "0 0 " + width + " " + height);
		double max = 0;
		for (List<ChartCellData> row : data.getData()) {
			for (ChartCellData cell : row.subList(1, row.size())) {
				if (cell.getValue() instanceof Number) {
					max = Math.max(max, ((Number) cell.getValue()).doubleValue());
				}
			}
		}
		double band = (width - 20.0) / Math.max(data.getData().size(), 1);
		double barWidth = band * 0.8 / Math.max(data.getFields().size() - 1, 1);
		double base = height - 30.0;
		for (int r = 0; r < data.getData().size(); r++) {
			List<ChartCellData> row = data.getData().get(r);
			for (int c = 1; c < row.size(); c++) {
				Object value = row.get(c).getValue();
				if (value instanceof Number) {
					double x = 10 + r * band + band * 0.1 + (c - 1) * barWidth;
					double barHeight = max > 0 ? Math.max(((Number) value).doubleValue(), 0) / max * (base - 30) : 0;
					add(doc, svg, "rect", "x", x, "y", base - barHeight, "width", barWidth, "height", barHeight, "fill",
							COLORS[(c - 1) % COLORS.length]);
					String text = row.get(c).getDisplayValue() == null ? value.toString() : row.get(c).getDisplayValue();
					add(doc, svg, "text", "x", x + barWidth / 2, "y", base - barHeight - 4, "text-anchor", "middle",
							"font-size", 12).setTextContent(text);
				}
			}
			add(doc, svg, "text", "x", 10 + (r + 0.5) * band, "y", base + 18, "text-anchor", "middle", "font-size", 12)
					.setTextContent(row.get(0).getDisplayValue());
		}
		return XmlUtility.save(doc).replaceFirst("^<\\?xml[^>]*\\?>", "");
	}

	private static final String[] COLORS = { "#4572A7", "#AA4643", "#89A54E", "#80699B" };

	private static Element add(Document doc, Node parent, String name, Object... attributes) {
		Element element = doc.createElementNS("http://www.w3.org/2000/svg", name);
		for (int i = 0; i < attributes.length; i += 2) {
			element.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
		}
		parent.appendChild(element);
		return element;
	}

	/** The SVG chart drawn at that size. */
	public ByteArrayOutputStream getPng(BaseChartData data, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(getImage(data, width, height), "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}

	/** The SVG chart drawn at that size. */
	public BufferedImage getImage(BaseChartData data, int width, int height) {
		return FusionChartUtil.StringToImage(getSvg(data, width, height), null, width, height);
	}
}
