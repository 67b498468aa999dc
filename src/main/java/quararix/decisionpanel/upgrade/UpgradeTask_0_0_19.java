/*
 * Re-types the resource-tree entries of charts whose stored XML declares the Map_Chart type.
 * updateDashboardMapType reads every row of t_dp_chart and parses its c_content with a DOM parser.
 * It reads the first chartType element. For a map chart, it sets c_restype to DashboardMap on the
 * t_restree row whose c_resid is the chart id. A parse failure prints a stack trace; a
 * SQLException is logged by doUpgrade, which returns false.
 */
package quararix.decisionpanel.upgrade;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import quararix.decisionpanel.chart.ChartType;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.XmlUtility;

public class UpgradeTask_0_0_19 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_19.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try {
			updateDashboardMapType(conn);
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}
		return false;
	}

	private void updateDashboardMapType(Connection conn) throws SQLException {
		// 更新类型
		PreparedStatement prep = conn.prepareStatement("select c_chartid,c_content from t_dp_chart");
		ResultSet rs = prep.executeQuery();
		while (rs.next()) {
			String chartId = rs.getString(1);
			String xml = rs.getString(2);
			Document doc = null;
			try {
				// 禁止解析外部实体
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				// A chart whose content does not parse is skipped, so the other charts are still
				// checked.
				doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if (doc == null)
				continue;
			
			// Only the first chartType element is read, and its text must be an exact ChartType
			// constant name, because valueOf matches names case-sensitively.
			String charttype = XmlUtility.getTextContent(doc.getElementsByTagName("chartType").item(0));
			ChartType chartType = ChartType.valueOf(charttype);
			if(chartType == ChartType.Map_Chart){
				// The update is matched on the chart id, so a chart with no t_restree row under
				// that id updates nothing.
				prep = conn.prepareStatement("update t_restree set c_restype ='DashboardMap' where c_resid = ?");
				prep.setString(1, chartId);
				prep.addBatch();
			}
			prep.executeBatch();
		}
		rs.close();
		prep.close();
	}

	/**
	 * Reports 0.0.20 as the version reached after this task.
	 */
	@Override
	public String getNewVersion() {
		return "0.0.20";
	}

}
