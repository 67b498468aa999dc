/*
 * Restores dashboards and dashboard maps from an import item's DOM element, mirroring
 * DashboardExporter. importDashboard updates or creates the Dashboard with its content and
 * configcont. It then saves the dashboard and its catalog node, applies the audit status, imports
 * charts, and finally imports macro modules and guides. When the item has no charts child, the
 * content is converted to a chart definition with ConversionTool. importOldChart then stores that
 * definition as the resource's only chart, replacing its earlier charts.
 */
package quararix.decisionpanel.dashboard;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.QuararixException;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.catalogtree.ImportResourceItem;
import quararix.catalogtree.Importer;
import quararix.catalogtree.ResourceStatus;
import quararix.chart.ChartErrorCode;
import quararix.chart.IChartBO;
import quararix.chart.IChartService;
import quararix.chart.define.ChartDefine;
import quararix.chart.util.ConversionTool;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.freequery.config.ConfigService;
import quararix.freequery.config.ResAuditBO;
import quararix.freequery.util.SysParams;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONObject;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

public class DashboardImporter extends Importer {
	private static final Logger log = Logger.getLogger(DashboardImporter.class);

	public DashboardImporter(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	@Override
	public boolean accept(ImportResourceItem item) {
		CatalogElementType type = null;
		try {
			// valueOf throws for strings outside CatalogElementType. The catch turns that into
			// false.
			type = CatalogElementType.valueOf(item.getType());
			switch (type) {
			case Dashboard:
			case DashboardMap:
				return true;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
		return false;
	}

	@Override
	public void importResource(ImportResourceItem item, ICatalogElement parent) {
		CatalogElementType type = null;
		try {
			// The catch wraps the whole import. An IllegalArgumentException from importDashboard,
			// including a NumberFormatException from parsing the order attribute, also ends the
			// call quietly.
			type = CatalogElementType.valueOf(item.getType());
			switch (type) {
			case Dashboard:
			case DashboardMap:
				importDashboard(item, parent, type);
				break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			return;
		}		
	}

	private void importDashboard(ImportResourceItem item,
			ICatalogElement parent, CatalogElementType type) {
		// The item id becomes the stored id, so importing the same id again updates the existing
		// dashboard instead of adding a copy. exists selects update versus create below.
		Dashboard co = DashboardService.getInstance().getDashboardObjectById(item.getId());
		boolean exists = (co != null);
		if (co == null) {
			co = new Dashboard();
			co.setId(item.getId());
		}
		Element element = item.getElement();
		co.setName(item.getName());
		co.setAlias(item.getAlias());
		// DOM getAttribute returns an empty string, not null, for a missing attribute.
		co.setDesc(element.getAttribute("desc"));
		Element contentElement = XmlUtility.getChildElementByTagName(element,
				"content");
		String content = XmlUtility.getTextContent(contentElement);
		co.setContent(content);
		
		Element configcontElement = XmlUtility.getChildElementByTagName(element,
				"configcont");
		String configcont = XmlUtility.getTextContent(configcontElement);
		co.setConfigCont(configcont);
		
		JSONObject jsonDefine = null;
		Element chartsElem = XmlUtility.getChildElementByTagName(element,
				"charts");
		// Without a charts child, the chart is rebuilt from the content. A Dashboard converts as
		// DP. A DashboardMap converts as MAP, and its JSON is then converted again as HIGHMAP.
		if (chartsElem == null) {
			String id = co.getId();
			String convertType = "";
			if (type == CatalogElementType.Dashboard) {
				convertType = "DP";
			}
			if (type == CatalogElementType.DashboardMap) {
				convertType = "MAP";
			}
			try {
				jsonDefine = ConversionTool.convert(content, convertType);
				if (type == CatalogElementType.DashboardMap) {
					jsonDefine = ConversionTool.convert(jsonDefine.toString(),
							"HIGHMAP");
				}
			} catch (Exception e) {
				// A conversion failure aborts with the dashboard id as the detail, before anything
				// is saved.
				throw new QuararixException(
						ChartErrorCode.CHART_INFO_CONVERT_FAIL, e).setDetail(id);
			}
			// A null conversion result skips the whole item, so neither the dashboard nor its
			// catalog node is written.
			if (jsonDefine == null) {
				log.warn("ignore importResource: " + id + "," + item.getAlias());
				return;
			}
		}
		// An existing dashboard gets its alias and description refreshed in the catalog. A new one
		// gets a node under parent, using the tag name as type and the order attribute as its
		// position. A missing or non-numeric order throws after the dashboard has already been
		// saved.
		if (exists) {
			DashboardService.getInstance().updateDashboardObj(co);
			catalogTreeModule.updateCatalogElement(co.getId(), co.getAlias(), co.getDesc());
		} else {
			DashboardService.getInstance().saveDashboardObject(co);
			catalogTreeModule.createResourceNode(parent.getId(), co, element.getTagName(), Integer.parseInt(element.getAttribute("order")));
		}
		catalogTreeModule.updateCatalogElementImage(item.getId(), item.getCustomImage());
		// This runs on both paths, so re-imported dashboards also go back to audit when auditing
		// is on.
		updateResourceAuditStatus(co.getId());		
		
		DecisionPanelModule.getInstance().getChartService().importCharts(element);
		
		// jsonDefine is only non-null when the charts child was missing, so the two chart paths do
		// not both add charts.
		if (jsonDefine != null) {
			importOldChart(co, type, jsonDefine);
		}
		
		//导入MacroModule的信息
		Element macroElement = XmlUtility.getChildElementByTagName(element, "macro");
		// importMacro returns at once when there is no macro child.
		importMacro(macroElement);
		
		
	}

	private void importOldChart(Dashboard co, CatalogElementType type,
			JSONObject jsonDefine) {
		String resId = co.getId();

		IChartService chartService = DecisionPanelModule.getInstance()
				.getChartService();
		
		// A fresh id is the default. If the resource already has charts, the first id is reused
		// and every existing chart is deleted, leaving one chart. For example, ids [a, b] are both
		// deleted, and the new chart is saved as a.
		String chartId = UUIDGenerator.generate();
		List<String> chartIds = chartService.getChartIdList(resId);
		if (chartIds != null && chartIds.size() > 0) {
			chartId = chartIds.get(0);
			for (String chartid: chartIds) {
				// createChartBO returns a client id, which is needed to fetch the BO that is then
				// deleted.
				String clientId = chartService.createChartBO(chartid);
				chartService.getChartBO(clientId).delete();
			}
		}
		
		String chartType = null;
		// Map dashboards always use "map". Otherwise chartType is moved out of the JSON so it is
		// not stored twice; when the key is absent, the type stays null.
		if (type == CatalogElementType.DashboardMap) {
			chartType = "map";
		} else {
			String key = "chartType";
			if (jsonDefine.has(key)) {
				chartType = jsonDefine.getString("chartType");
				jsonDefine.remove("chartType");
			}
		}
		
		String define = jsonDefine.toString();
		ChartDefine chartDefine = new ChartDefine();
		chartDefine.setId(chartId);
		chartDefine.setResId(resId);
		chartDefine.setChartType(chartType);
		chartDefine.setChartDefine(define);
		String clientId = chartService.createChartBO(chartDefine);
		
		IChartBO chartBO = chartService.getChartBO(clientId);
		// Only save persists the chart built from the definition.
		chartBO.save();
	}

	/**
	 * Auditing applies only when the config value is exactly "true". The node is then marked
	 * IMPORTWAITING and an audit record is inserted.
	 */
	private void updateResourceAuditStatus(String id) {
        String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
        if ("true".equals(value)) {
			catalogTreeModule.updateResourceTreeNodeStatus(id, ResourceStatus.IMPORTWAITING);
			ResAuditBO.getInstance().insertAudit(id);
		}
	}

	@Override
	public void importByType(String type, Object[] params) {
	}
	
	
	 /**
	 * 导入macroModule信息
	 * */
	private void importMacro(Element element){
		// A missing macro element means there are no modules or guides to import.
		if(element == null){
			return;
		}
		Element modulesElement = XmlUtility.getChildElementByTagName(element, "modules");
		Element guidesElement = XmlUtility.getChildElementByTagName(element, "guides");
		IMacroService macroService = DecisionPanelModule
				.getInstance().getMacroService();
		
		if(modulesElement != null){		
			NodeList children = modulesElement.getChildNodes();
			// Modules are imported in document order; either wrapper may be absent on its own.
			for (int i = 0; i < children.getLength(); i++) {
				// Only element children are macro modules; whitespace text and comments between
				// them are skipped.
				if (!(children.item(i) instanceof Element))
					continue;
				Element child = (Element) children.item(i);
				macroService.importMacroModule(child);
			}
		}
		
		if(guidesElement != null){
			NodeList children = guidesElement.getChildNodes();
			// Guides use the same element-only filtering as modules.
			for (int i = 0; i < children.getLength(); i++) {
				if (!(children.item(i) instanceof Element))
					continue;
				Element child = (Element) children.item(i);
				macroService.importMacroGuide(child);
			}
		}

	}

}
