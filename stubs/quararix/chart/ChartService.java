package quararix.chart;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.QuararixException;
import quararix.chart.define.ChartDefine;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.oltp.FreeQueryModule;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's chart engine service, which is not rebuilt. A chart define is stored as
 * XML (a chart element) in a row of t_chart under its resource's id, and is exported and imported
 * in the same form; open charts are kept by client id. It has no chart themes or map colours.
 */
public class ChartService implements IChartService {

	private final Map<String, ChartBO> charts = new ConcurrentHashMap<String, ChartBO>();

	private String open(ChartDefine chartDefine) {
		ChartBO chart = new ChartBO(this, chartDefine);
		charts.put(chart.getClientId(), chart);
		return chart.getClientId();
	}

	public String createChartBO() {
		return open(null);
	}

	public String createChartBO(String chartId) {
		return open(load(chartId));
	}

	public String createChartBO(ChartDefine chartDefine) {
		return open(chartDefine);
	}

	public IChartBO getChartBO(String clientId) {
		return charts.get(clientId);
	}

	public void deleteChartBO(String clientId) {
		charts.remove(clientId);
	}

	/** A define of the type with nothing set yet. */
	public ChartDefine creatDefaultChartDefine(String chartType) {
		ChartDefine chartDefine = new ChartDefine();
		chartDefine.setChartType(chartType);
		chartDefine.setChartDefine("{}");
		return chartDefine;
	}

	public List<String> getChartIdList(String resId) {
		GridData rows = SQLExecutor.executePrepareStatement(null,
				"select c_chartid from t_chart where c_resid = ? order by c_chartid", resId);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getRowsCount(); i++) {
			ids.add(rows.get(i, 0).getStringValue());
		}
		return ids;
	}

	public List<String> getChartThemesIdList(String resId) {
		return new ArrayList<String>();
	}

	public List<String> getMapIntervalColorsIdList(String resId) {
		return new ArrayList<String>();
	}

	/** Writes a charts element holding the resource's charts. */
	public void exportCharts(String resId, TransformerHandler handler) {
		try {
			handler.startElement("", "", "charts", new AttributesImpl());
			for (String id : getChartIdList(resId)) {
				write(load(id), handler);
			}
			handler.endElement("", "", "charts");
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores each chart of the resource element's charts element, if it has one. */
	public void importCharts(Element element) {
		Element chartsElem = XmlUtility.getChildElementByTagName(element, "charts");
		NodeList list = chartsElem == null ? null : chartsElem.getElementsByTagName("chart");
		for (int i = 0; list != null && i < list.getLength(); i++) {
			store(read((Element) list.item(i)));
		}
	}

	private static void write(ChartDefine chartDefine, TransformerHandler handler) throws SAXException {
		AttributesImpl attrs = new AttributesImpl();
		XmlUtility.addAttribute(attrs, "id", chartDefine.getId());
		XmlUtility.addAttribute(attrs, "resId", chartDefine.getResId());
		XmlUtility.addAttribute(attrs, "chartType", chartDefine.getChartType());
		XmlUtility.addAttribute(attrs, "width", Integer.toString(chartDefine.getWidth()));
		XmlUtility.addAttribute(attrs, "height", Integer.toString(chartDefine.getHeight()));
		XmlUtility.addAttribute(attrs, "externalDefine",
				chartDefine.getExternalDefine() == null ? null : chartDefine.getExternalDefine().toString());
		handler.startElement("", "", "chart", attrs);
		char[] text = chartDefine.getChartDefine().toCharArray();
		handler.characters(text, 0, text.length);
		handler.endElement("", "", "chart");
	}

	private static ChartDefine read(Element chart) {
		ChartDefine chartDefine = new ChartDefine();
		chartDefine.setId(chart.getAttribute("id"));
		chartDefine.setResId(chart.getAttribute("resId"));
		chartDefine.setChartType(chart.getAttribute("chartType"));
		chartDefine.setWidth(Integer.parseInt(chart.getAttribute("width")));
		chartDefine.setHeight(Integer.parseInt(chart.getAttribute("height")));
		chartDefine.setExternalDefine(chart.hasAttribute("externalDefine") ? chart.getAttribute("externalDefine") : null);
		chartDefine.setChartDefine(chart.getTextContent());
		return chartDefine;
	}

	/** The stored define with that id, or null. */
	ChartDefine load(String chartId) {
		GridData rows = SQLExecutor.executePrepareStatement(null, "select c_define from t_chart where c_chartid = ?",
				chartId);
		return rows.getRowsCount() == 0 ? null : read(XmlUtility.parse(rows.get(0, 0).getStringValue()).getDocumentElement());
	}

	/** Stores the define, replacing a stored one with the same id. */
	void store(ChartDefine chartDefine) {
		StringWriter xml = new StringWriter();
		try {
			TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
			handler.setResult(new StreamResult(xml));
			handler.startDocument();
			write(chartDefine, handler);
			handler.endDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		remove(chartDefine.getId());
		update("insert into t_chart (c_chartid, c_resid, c_define) values (?, ?, ?)", chartDefine.getId(),
				chartDefine.getResId(), xml.toString());
	}

	void remove(String chartId) {
		update("delete from t_chart where c_chartid = ?", chartId);
	}

	private static void update(String sql, Object... args) {
		try (Connection conn = ((DAOModule) FreeQueryModule.getInstance().getDaoModule()).getConnection();
				PreparedStatement prep = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				prep.setObject(i + 1, args[i]);
			}
			prep.executeUpdate();
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e).setDetail(e.getMessage());
		}
	}
}
