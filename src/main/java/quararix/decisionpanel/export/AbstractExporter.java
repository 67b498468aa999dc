/*
 * Base type for dashboard exporters, where each subclass names its ExportType and writes its
 * output to the response. The shared fixSDKExport reads the header and tail elements from the
 * dashboard's XML configuration. It sends them through insertIntoOptions, so values already in
 * options are left as they are.
 */
package quararix.decisionpanel.export;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.decisionpanel.portal.ChartWriter;
import quararix.net.sf.json.JSONObject;
import quararix.util.ExportType;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public abstract class AbstractExporter {

	public AbstractExporter() {
	}

	public abstract ExportType getExportType();
	
	public abstract void export(HttpServletRequest request, HttpServletResponse response,DashboardBO dashboard) throws Exception;
	/*
	 * SDK导出时补充缺少的参数：
	 * headerHtml,headerText,tailHtml,tailText,
	 * 这些参数都是从仪表板内部的xml中读取的，已存在的参数不覆盖
	 */
	public void fixSDKExport(DashboardBO dashboard,JSONObject options){
		
		// Options are filled in only when a non-empty clientId is present; otherwise they stay as
		// given.
		String clientId = options.optString("clientId");
		if(StringUtil.isNullOrEmpty(clientId) == false){
			Dashboard board = dashboard.getDashboard();
			String configCont = board.getConfigCont();
			Document doc = XmlUtility.parse(configCont);				
			Element root = doc.getDocumentElement();
			Element header = (Element) root.getElementsByTagName("header").item(0);
			String headerHTML = header.getAttribute("id");
			headerHTML = ChartWriter.replaceAllFunctions(headerHTML, clientId);	
			insertIntoOptions(options,"headerHtml",headerHTML,false);
			// One string fills both keys. The "Text" key gets a plain-text version made by
			// html2Text.
			insertIntoOptions(options,"headerText",headerHTML,true);

			Element tail = (Element)root.getElementsByTagName("tail").item(0);
			String tailHTML = tail.getAttribute("id");
			tailHTML = ChartWriter.replaceAllFunctions(tailHTML, clientId);
			insertIntoOptions(options,"tailHtml",tailHTML,false);
			insertIntoOptions(options,"tailText",tailHTML,true);
			
		}
	}
	private void insertIntoOptions(JSONObject options,String key,Object value,boolean html2Text){
		// An existing key always wins, even when its value is empty.
		if(options.has(key) == false){
			if(html2Text && value instanceof String){
				value = StringUtil.html2Text((String)value);
			}
			options.put(key, value);
		}
	}
}
