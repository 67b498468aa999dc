package quararix.chart.define;

import java.util.ArrayList;
import java.util.List;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONString;
import quararix.net.sf.json.util.JSONUtils;

/**
 * Stand-in for the host chart engine's chart define: one stored chart of a resource, whose
 * chartDefine is the chart's own JSON text. Its JSON form keeps that text a text, so that the
 * module's JSON copies of a define and the client get it back as it is.
 */
public class ChartDefine implements JSONString {

	private String id;
	private String resId;
	private String chartType;
	private String chartDefine;
	private Object externalDefine;
	private int width;
	private int height;
	private List<ChartField> chartFields = new ArrayList<ChartField>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public String getChartDefine() {
		return chartDefine;
	}

	public void setChartDefine(String chartDefine) {
		this.chartDefine = chartDefine;
	}

	public Object getExternalDefine() {
		return externalDefine;
	}

	public void setExternalDefine(Object externalDefine) {
		this.externalDefine = externalDefine;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public List<ChartField> getChartFields() {
		return chartFields;
	}

	public void setChartFields(List<ChartField> chartFields) {
		this.chartFields = chartFields;
	}

	/** Copies every property of this define onto target. */
	public void copyTo(ChartDefine target) {
		target.id = id;
		target.resId = resId;
		target.chartType = chartType;
		target.chartDefine = chartDefine;
		target.externalDefine = externalDefine;
		target.width = width;
		target.height = height;
		target.chartFields = chartFields;
	}

	public String toJSONString() {
		return "{\"id\":" + JSONUtils.valueToString(id) + ",\"resId\":" + JSONUtils.valueToString(resId)
				+ ",\"chartType\":" + JSONUtils.valueToString(chartType) + ",\"chartDefine\":"
				+ JSONUtils.valueToString(chartDefine) + ",\"externalDefine\":" + JSONUtils.valueToString(externalDefine)
				+ ",\"width\":" + width + ",\"height\":" + height + ",\"chartFields\":"
				+ (chartFields == null ? "null" : JSONArray.fromObject(chartFields).toString()) + "}";
	}
}
