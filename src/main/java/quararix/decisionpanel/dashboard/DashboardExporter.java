/*
 * Writes a dashboard or dashboard map catalog element as SAX events into a TransformerHandler.
 * accept admits only the two dashboard types, and export hands both to exportDashboard. That
 * method loads the stored Dashboard by the element id and opens an element named after the catalog
 * type, carrying the catalog attributes plus an optional dsID. Inside it writes the charts, the
 * content and configcont CDATA blocks, and a macro block with modules and then guides. Every
 * startElement has a matching endElement in nested order, because the handler builds one
 * well-formed XML stream.
 */
package quararix.decisionpanel.dashboard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.catalogtree.Exporter;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.macro.IMacroGuide;
import quararix.macro.IMacroModule;
import quararix.macro.IMacroService;
import quararix.usermanager.IUserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.XmlUtility;

public class DashboardExporter extends Exporter {

	private static final Logger log = Logger.getLogger(DashboardExporter.class);
	/**
	 * These type strings are the ones accept admits, and they are the same two values that
	 * export's switch handles.
	 */
	private Set<String> acceptableTypes = new HashSet<String>(Arrays.asList("Dashboard","DashboardMap"));
	
	public DashboardExporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule) {
		super(userManagerModule, catalogTreeModule);
	}
	

	@Override
	public boolean accept(ICatalogElement element) {
		// The match is exact and case-sensitive, so any other type string returns false.
		return acceptableTypes.contains(element.getType());
	}

	@Override
	public void export(ICatalogElement element, TransformerHandler handler)
			throws SAXException {
		// valueOf throws IllegalArgumentException for a string that is not a CatalogElementType
		// constant. Constants other than the two dashboard types only log a warning and write
		// nothing.
		CatalogElementType type = CatalogElementType.valueOf(element.getType());
		switch (type) {
		case Dashboard:
		case DashboardMap:
			exportDashboard(element, handler);
			break;
		default:
			log.warn("Unknown type:" + type.name());
			break;
		}
		
	}
	
	

	private void exportDashboard(ICatalogElement element,
			TransformerHandler handler) throws SAXException {
		// Attributes from the Exporter base class must be complete before startElement below,
		// since SAX attaches attributes when the element starts.
		AttributesImpl attrs = buildAttributes(element);
		String resId = element.getId();
		// When the catalog id has no stored dashboard, the export stops with
		// IllegalArgumentException before anything is written for this element.
		Dashboard co = DashboardService.getInstance().getDashboardObjectById(element.getId());
		if (co == null) {
			throw new IllegalArgumentException("ChartObject '" + resId
					+ "' not exist.");
		}
		
		//存储导出时图表对应的数据源属性
		// dsID is the text between the first "<dataSource>" and "</dataSource>" in the content;
		// the 12 is the length of "<dataSource>". Content "a<dataSource>ds1</dataSource>" gives
		// "ds1". Content without a data source, or none, writes no dsID.
		if (co.getContent() != null && co.getContent().contains("<dataSource>")) {
			String dsID = co.getContent().substring(
					co.getContent().indexOf("<dataSource>") + 12,
					co.getContent().indexOf("</dataSource>"));
			XmlUtility.addAttribute(attrs, "dsID", dsID);
		}
		
		// Using the catalog type as the element name lets the importer read the type back from the
		// tag.
		handler.startElement("", "", element.getType(), attrs);

		// Charts are nested inside the dashboard element, where DashboardImporter hands the same
		// element to importCharts.
		DecisionPanelModule.getInstance().getChartService().exportCharts(resId, handler);
			
		// Content is written unescaped inside CDATA. A null content writes no content element at
		// all.
		if (co.getContent() != null) {
			handler.startElement("", "", "content", new AttributesImpl());
			handler.startCDATA();
			char[] buff = co.getContent().toCharArray();
			handler.characters(buff, 0, buff.length);
			handler.endCDATA();
			handler.endElement("", "", "content");
		}
		
		// This follows the same rule as content: a null configcont leaves the element out.
		if (co.getConfigCont() != null) {
			handler.startElement("", "", "configcont", new AttributesImpl());
			handler.startCDATA();
			char[] buff = co.getConfigCont().toCharArray();
			handler.characters(buff, 0, buff.length);
			handler.endCDATA();
			handler.endElement("", "", "configcont");
		}
		
		//添加MacroModule的导出
		handler.startElement("", "", "macro", new AttributesImpl());
		// The macro wrapper is always written, even when the dashboard has no modules or guides.
		// Modules come before guides.
		exportMacroModule(element,handler);
		exportMacroGuide(element,handler);
		handler.endElement("", "", "macro");
			
		// This closes the element opened with the same type name above.
		handler.endElement("", "", element.getType());
	}
	
	/**
	 * 导出MacroModule的信息
	 * */
	private void exportMacroModule(ICatalogElement element,TransformerHandler handler) throws SAXException{
		IMacroService macroService = DecisionPanelModule
				.getInstance().getMacroService();
		// Looks up the macro modules tied to the dashboard id. The modules wrapper is written even
		// when the list is empty, and each module's XML comes from the macro service.
		List<? extends IMacroModule> macroModules = macroService.getMacroModulesByResId(element.getId());
		handler.startElement("", "", "modules",new AttributesImpl());
		for(IMacroModule module : macroModules){
			macroService.createMacroModuleElement(module, handler);
		}
		handler.endElement("", "", "modules");
	}
	
	/**
	 * 导出指引的信息
	 * */
	private void exportMacroGuide(ICatalogElement element,TransformerHandler handler) throws SAXException{
		IMacroService macroService = DecisionPanelModule
				.getInstance().getMacroService();
		// Guides are exported the same way as modules: an always-present guides wrapper, with one
		// element per guide written by the macro service.
		List<? extends IMacroGuide> macroGuides = macroService.getMacroGuidesByResId(element.getId());
		handler.startElement("", "", "guides",new AttributesImpl());
		for(IMacroGuide guide : macroGuides){
			macroService.createMacroGuideElement(guide, handler);
		}
		handler.endElement("", "", "guides");
	}

}
