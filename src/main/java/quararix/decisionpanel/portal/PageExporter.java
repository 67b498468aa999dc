/*
 * Serialises page-related catalog elements as SAX events on a TransformerHandler, so they can be
 * written out as XML. accept admits four type strings, and export switches on the element's type
 * to pick one writer. Each writer loads the backing record by element id and throws
 * IllegalArgumentException if it is missing. It then adds its own attributes to the ones from
 * buildAttributes, opens an element named after the type, writes any nested children and closes
 * it. Page export also gathers layouts, dashlets, macros and offline parameter settings from other
 * modules into that same element.
 */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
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
import quararix.decisionpanel.pagetheme.repository.PageTheme;
import quararix.decisionpanel.pagetheme.repository.PageThemeDAO;
import quararix.decisionpanel.portal.repository.Layout;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.framework.rmi.RMIModule;
import quararix.macro.IMacroGuide;
import quararix.macro.IMacroModule;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.usermanager.IUserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class PageExporter extends Exporter {

	private static final Logger log = Logger.getLogger(PageExporter.class);

	/**
	 * accept compares type strings against this set exactly and case-sensitively, so "page" would
	 * be rejected while "PAGE" is accepted.
	 */
	private Set<String> acceptableTypes = new HashSet<String>(Arrays.asList(new String[] { "PAGE", "PAGE_INTERACT",
			"PAGE_THEME", "PAGE_LAYOUT" }));

	public PageExporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule) {
		super(userManagerModule, catalogTreeModule);
	}

	@Override
	public boolean accept(ICatalogElement element) {
		return acceptableTypes.contains(element.getType());
	}

	public void export(ICatalogElement element, TransformerHandler handler) throws SAXException {
		// valueOf throws IllegalArgumentException for a string that names no enum constant, so
		// calling export without first passing accept can fail before the switch. The default
		// branch is reached only by enum constants other than these four.
		CatalogElementType type = CatalogElementType.valueOf(element.getType());
		switch (type) {
		case PAGE:
			exportPage(element, handler);
			break;
		case PAGE_THEME:
			exportTheme(element, handler);
			break;
		case PAGE_LAYOUT:
			exportLayout(element, handler);
			break;
		case PAGE_INTERACT:
			exportInteract(element, handler);
			break;
		default:
			log.warn("Unknown type:" + type.name());
			break;
		}
	}

	/**
	 * Children appear in a fixed order: optional paramConfig, then layout, dashlet, dashletLayout,
	 * one macro element, and optional OfflineParams.
	 */
	private void exportPage(ICatalogElement element, TransformerHandler handler) throws SAXException {
		AttributesImpl attrs = buildAttributes(element);

		IPage page = PortalModule.getInstance().getPageById(element.getId());

		if (page == null) {
			throw new IllegalArgumentException("page '" + element.getId() + "' not exist.");
		}

		// Every attribute has to be added before startElement, because SAX delivers attributes
		// only with the start event.
		XmlUtility.addAttribute(attrs, "iconpath", page.getIconpath());
		XmlUtility.addAttribute(attrs, "pageextended", page.getExtended());
		XmlUtility.addAttribute(attrs, "paramLayout", page.getParamLayout());
		XmlUtility.addAttribute(attrs, "childStyle", page.getChildStyle());
		// Boolean flags are written as "1" or "0", not "true" or "false".
		XmlUtility.addAttribute(attrs, "hasChild", page.isHasChild() ? "1" : "0");
		XmlUtility.addAttribute(attrs, "openInNewWindows", page.isOpenInNewWindows() ? "1" : "0");
		XmlUtility.addAttribute(attrs, "showFavorite", page.isShowFavorite() ? "1" : "0");
		XmlUtility.addAttribute(attrs, "bgImageName", page.getBgImageName());
		XmlUtility.addAttribute(attrs, "bgImage", page.getBgImage());
		XmlUtility.addAttribute(attrs, "nodeExtended", element.getExtended());

		handler.startElement("", "", element.getType(), attrs);
		
		// The parameter config is raw text wrapped in CDATA, and it is emitted only when not null.
		if(page.getParamConfig()!=null){
			handler.startElement("", "", "paramConfig", new AttributesImpl());
			handler.startCDATA();
			char[] buff = page.getParamConfig().toCharArray();
			handler.characters(buff, 0, buff.length);
			handler.endCDATA();
			handler.endElement("", "", "paramConfig");
		}

		exportPageLayout(handler, element.getId());

		exportDashlet(handler, element.getId());

		exportDashletLayout(handler, element.getId());
		
		// The macro wrapper is always written; when no macro service exists both helpers return at
		// once and it stays empty.
		handler.startElement("", "", "macro", new AttributesImpl());
		exportMacroModule(element, handler);
		exportMacroGuide(element, handler);
		handler.endElement("", "", "macro");
		
		// Calls the remote OfflineModule service by operation name, passing the page id as a
		// one-element JSON array; the result must be an ArrayList or null for the cast to succeed.
		JSONArray jsonParams = JSONArray.fromArray(new String[] { page.getId() });
		ArrayList<Object> objParams = (ArrayList) RMIModule.getInstance().getService("OfflineModule")
				.execute("getPageParamSetting", jsonParams);
		// A null or empty result writes no OfflineParams element at all.
		if (objParams != null && objParams.size() > 0) {
			AttributesImpl attris = new AttributesImpl();

			JSONArray jsonOfflineParams = JSONArray.fromArray(objParams.toArray());
			// The whole list is serialised to one JSON array string stored in a single value
			// attribute of an otherwise empty element.
			XmlUtility.addAttribute(attris, "value", jsonOfflineParams.toString());

			handler.startElement("", "", "OfflineParams", attris);
			handler.endElement("", "", "OfflineParams");
		}

		handler.endElement("", "", element.getType());
	}

	private void exportDashlet(TransformerHandler handler, String pageId) throws SAXException {
		// Each dashlet on the page becomes a dashlet element carrying id and type, with its
		// content as CDATA when present.
		List<IDashlet> dashlets = (List<IDashlet>) PortalModule.getInstance().getDashletInPage(pageId);
		for (IDashlet dashlet : dashlets) {
			AttributesImpl attrs = new AttributesImpl();

			XmlUtility.addAttribute(attrs, "id", dashlet.getId());
			XmlUtility.addAttribute(attrs, "type", dashlet.getType());

			handler.startElement("", "", "dashlet", attrs);

			if (dashlet.getContent() != null) {
				handler.startElement("", "", "content", new AttributesImpl());
				handler.startCDATA();
				char[] buff = dashlet.getContent().toCharArray();
				handler.characters(buff, 0, buff.length);
				handler.endCDATA();
				handler.endElement("", "", "content");
			}

			handler.endElement("", "", "dashlet");
		}
	}

	private void exportPageLayout(TransformerHandler handler, String pageId) throws SAXException {
		// Each user's layout choice for the page becomes an empty layout element that links the
		// user id to a layout id.
		List<IUserPageLayout> layouts = (List<IUserPageLayout>) PortalModule.getInstance().getPageLayoutByPageId(pageId);
		for (IUserPageLayout userLayout : layouts) {
			AttributesImpl attrs = new AttributesImpl();

			XmlUtility.addAttribute(attrs, "id", userLayout.getUserPageLayoutId());
			XmlUtility.addAttribute(attrs, "userId", userLayout.getUserId());
			XmlUtility.addAttribute(attrs, "layoutId", userLayout.getLayoutId());

			handler.startElement("", "", "layout", attrs);
			handler.endElement("", "", "layout");
		}
	}

	private void exportDashletLayout(TransformerHandler handler, String pageId) throws SAXException {
		List<IUserDashletLayout> layouts = (List<IUserDashletLayout>) PortalModule.getInstance()
				.getDashletLayoutByPageId(pageId);
		for (IUserDashletLayout userLayout : layouts) {
			AttributesImpl attrs = new AttributesImpl();

			XmlUtility.addAttribute(attrs, "dashletId", userLayout.getDashletId());
			XmlUtility.addAttribute(attrs, "userId", userLayout.getUserId());
			// Index and position are turned into text with String.valueOf; for example a position
			// of 2 is written as "2".
			XmlUtility.addAttribute(attrs, "indexInLayout", String.valueOf(userLayout.getIndexInLayout()));
			XmlUtility.addAttribute(attrs, "layoutPosition", String.valueOf(userLayout.getLayoutPosition()));

			handler.startElement("", "", "dashletLayout", attrs);
			handler.endElement("", "", "dashletLayout");
		}
	}
	
	/**
	 * Unlike the macro wrapper, no modules element is written when the service is null. Otherwise
	 * the service writes each module's own XML inside it.
	 */
	private void exportMacroModule(ICatalogElement element, TransformerHandler handler) throws SAXException {
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		if(macroService==null){
			return;
		}
		List<? extends IMacroModule> macroModules = macroService.getMacroModulesByResId(element.getId());
		
		handler.startElement("", "", "modules", new AttributesImpl());
		for(IMacroModule module : macroModules){
			macroService.createMacroModuleElement(module, handler);
		}
		
		handler.endElement("", "", "modules");
	}
	
	/**
	 * Mirrors exportMacroModule for guides: the guides element is skipped when there is no
	 * service, and each guide is serialised by the service.
	 */
	private void exportMacroGuide(ICatalogElement element, TransformerHandler handler) throws SAXException {
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		if(macroService==null){
			return;
		}
		List<? extends IMacroGuide> macroGuides = macroService.getMacroGuidesByResId(element.getId());
		
		handler.startElement("", "", "guides", new AttributesImpl());
		for(IMacroGuide guide : macroGuides){
			macroService.createMacroGuideElement(guide, handler);
		}
		
		handler.endElement("", "", "guides");
	}

	/**
	 * Theme content is written verbatim as CDATA and then parsed as JSON. If its "page" object has
	 * a non-empty backgroundImg, that uploaded image is exported inside the theme element, after
	 * the content.
	 */
	private void exportTheme(ICatalogElement element, TransformerHandler handler) throws SAXException {
		String themeId = element.getId();

		PageTheme pageTheme = PageThemeDAO.getInstance().load(themeId);

		if (pageTheme == null) {
			throw new IllegalArgumentException("PageTheme '" + themeId + "' not exist.");
		}

		AttributesImpl attrs = buildAttributes(element);

		String typeName = element.getType();

		handler.startElement("", "", typeName, attrs);

		String content = pageTheme.getContent();

		handler.startElement("", "", "content", new AttributesImpl());
		handler.startCDATA();
		char[] buff = content.toCharArray();
		handler.characters(buff, 0, buff.length);
		handler.endCDATA();
		handler.endElement("", "", "content");
		// Parsing happens after the raw text is written, so the content element is produced
		// whatever the JSON holds.
		JSONObject contentj = JSONObject.fromString(content);
		if (null != contentj && contentj.has("page")) {
			JSONObject pageT = contentj.getJSONObject("page");
			String backgroundImg = pageT.optString("backgroundImg");
			if (!StringUtil.isNullOrEmpty(backgroundImg))
				DecisionPanelModule.getInstance().getUploadImageService().exportUploadImage(backgroundImg, handler);
		}

		handler.endElement("", "", typeName);
	}

	/**
	 * An interaction's fields as attributes, with an empty parameterMapping element for each of its
	 * parameter mappings.
	 */
	private void exportInteract(ICatalogElement element, TransformerHandler handler) throws SAXException {
		// An interaction that cannot be found aborts the export with IllegalArgumentException
		// rather than writing a partial element.
		IPageInteract interact = PortalModule.getInstance().getPageInteractById(element.getId());

		if (interact == null) {
			throw new IllegalArgumentException("PageInteract '" + element.getId() + "' not exist.");
		}

		AttributesImpl attrs = buildAttributes(element);
		XmlUtility.addAttribute(attrs, "srcReport", interact.getSrcReport());
		XmlUtility.addAttribute(attrs, "columnName", interact.getColumnName());
		XmlUtility.addAttribute(attrs, "tarReport", interact.getTarReport());
		XmlUtility.addAttribute(attrs, "openMode", interact.getOpenMode());
		XmlUtility.addAttribute(attrs, "triggerValue", interact.getTriggerValue());
		XmlUtility.addAttribute(attrs, "onlyHead", interact.getOnlyHead());
		XmlUtility.addAttribute(attrs, "srcType", interact.getSrcType());
		XmlUtility.addAttribute(attrs, "tarType", interact.getTarType());
		XmlUtility.addAttribute(attrs, "condition", interact.getCondition());
		XmlUtility.addAttribute(attrs, "conditionHtml", interact.getConditionHtml());

		handler.startElement("", "", element.getType(), attrs);

		// Mappings are looked up by the interaction's id and nested in the order the portal module
		// returns them.
		for (IParameterMapping mapping : PortalModule.getInstance().getParameterMappingList(element.getId())) {
			AttributesImpl mappingAttrs = new AttributesImpl();
			XmlUtility.addAttribute(mappingAttrs, "mappingId", mapping.getMappingId());
			XmlUtility.addAttribute(mappingAttrs, "parameterId", mapping.getParameterId());
			XmlUtility.addAttribute(mappingAttrs, "paramGroupType", mapping.getParamGroupType());
			handler.startElement("", "", "parameterMapping", mappingAttrs);
			handler.endElement("", "", "parameterMapping");
		}

		handler.endElement("", "", element.getType());
	}

	/**
	 * Writes a stored layout's type, HTML url and image url as attributes, with its content as
	 * optional CDATA.
	 */
	private void exportLayout(ICatalogElement element, TransformerHandler handler) throws SAXException {
		String layoutId = element.getId();
		// Ids with the BUILTIN_LAYOUT_ prefix produce no output at all; for example
		// "BUILTIN_LAYOUT_A" returns here before any lookup.
		if (layoutId.startsWith("BUILTIN_LAYOUT_")) {
			return;
		}

		Layout pageLayout = LayoutDAO.getInstance().load(layoutId);

		if (pageLayout == null) {
			throw new IllegalArgumentException("PageLayout '" + layoutId + "' not exist.");
		}

		AttributesImpl attrs = buildAttributes(element);

		XmlUtility.addAttribute(attrs, "layoutType", pageLayout.getType());
		XmlUtility.addAttribute(attrs, "layoutHtmlUrl", pageLayout.getUrl());
		XmlUtility.addAttribute(attrs, "layoutImgUrl", pageLayout.getImg_url());

		String typeName = element.getType();

		handler.startElement("", "", typeName, attrs);

		String content = pageLayout.getLayoutContent();

		// A null layout content leaves the layout element with attributes only and no
		// layoutContent child.
		if (content != null) {
			handler.startElement("", "", "layoutContent", new AttributesImpl());
			handler.startCDATA();
			char[] buff = content.toCharArray();
			handler.characters(buff, 0, buff.length);
			handler.endCDATA();
			handler.endElement("", "", "layoutContent");
		}

		handler.endElement("", "", typeName);

	}

}
