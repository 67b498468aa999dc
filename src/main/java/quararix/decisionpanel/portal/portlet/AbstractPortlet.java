/*
 * Abstract base for portlet beans that holds layout, sizing, title, parameter-panel and output
 * state, leaving opening, closing, parameters and export to subclasses. The no-argument open(),
 * excuteQuery() and close() pass the stored clientId to the per-client versions. open() stores the
 * id returned for portletId and sets isOpened only when that id is non-empty. close() clears the
 * id but leaves isOpened as it was. getPortletType and getTypeName use the PortletType value when
 * one is set and otherwise fall back to the plain string fields.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;

public abstract class AbstractPortlet implements IPortletBean {
	protected String pageId;
	protected String portletId;
	protected String pageClientId = null;	//页面的portletId(clientId)
	
	/**
	 * When set, type takes precedence over portletType and typeName in their getters.
	 */
	protected PortletType type;
	protected String portletType;
	protected String typeName;
	protected String clientId; 				// 客户端打开Portlet的ID
	
	protected String layoutSlotName;
	protected int indexInSlot;
	protected String width; 				// Portlet在式样文件中所占整个页面的宽度，0到100之间
	protected String height; 				// Portlet在式样文件中所占整个页面的高度，0到100之间
	protected String clientWidth; 			// Portlet在式样文件中所占页面的实际宽度，>1的整数
	protected String clientHeight; 			// Portlet在式样文件中所占页面的实际高度，>1的整数
	protected boolean showSkin = true;
	protected String title;
	
	protected String headerHtml;
	protected String tailHtml;
	
	protected String headerText; 		// 头标题，将于portlet外部框渲染在一起
	protected String tailText; 			// 尾标题，将于portlet外部框渲染在一起
	
	protected String valueType;
	protected String contentType;
	protected int maxRow;
	protected String extraConfig;
	
	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}
	
	/**
	 * The base class returns null here, so callers must handle null unless a subclass overrides
	 * this.
	 */
	public List<String> getHiddenParamIdList() {
		return null;
	}
	
	// 打开portlet，返回客户端的clientId
	public abstract String open(String portletId);
	
	
	protected Set<String> needHiddenParamIds = new HashSet<String>(); // 参数面板中需要隐藏的参数ID
	/**
	 * Set only by open() or setOpened; close() does not reset it.
	 */
	protected boolean isOpened = false;
	protected IParameterPanel parameterPanel = null;
	protected String portletName;
	protected OutputStream outputStream;
	
	/**
	 * The base implementation runs nothing and returns 0, which the inline note marks as normal.
	 */
	public int excuteQuery(String clientId) {
		return 0; // 0 正常 
	}
	
	public abstract void close(String clientId);
	public abstract boolean setParamValue(String paramId,String paramValue,String paramDisplayValue);
	public abstract String[] getDefaultParamValue(String paramId);

	/**
	 * The export hooks write into the document and writer, or the workbook and sheet, that the
	 * caller passes in.
	 */
	public abstract void exportToPdf(Document document,PdfWriter writer)  throws Exception;
	public abstract void exportToWord(Document document,RtfWriter2 writer)  throws Exception;
	public abstract void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet)  throws Exception;
	/**
	 * The default HTML is empty, and all arguments are ignored.
	 */
	public String getHtml(Map<String,String> resInfo,String portletName,int portletWidth,int portletHeight) throws Exception {
		return "";
	}

	/**
	 * A null or empty id from open(String) is still stored in clientId but leaves isOpened
	 * unchanged, so a failed reopen keeps the earlier flag.
	 */
	public String open() {
		clientId = open(portletId);
		if (clientId != null && !"".equals(clientId))
			isOpened = true;
		return clientId;
	}
	
	/**
	 * Uses the clientId from the last open(); before any open it passes null.
	 */
	public int excuteQuery() {
		return excuteQuery(clientId);
	}
	
	/**
	 * clientId is cleared after the subclass close, so a later excuteQuery() passes null until
	 * open() runs again.
	 */
	public void close() {
		close(clientId);
		clientId = null;
	}
	
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	/**
	 * getResId and setResId use portletId, the same field that getPortletId reads.
	 */
	public String getResId() {
		return portletId;
	}
	
	public void setResId(String resId) {
		this.portletId = resId;
	}

	public void setType(PortletType type) {
		this.type = type;
	}
	
	public PortletType getType() {
		return type;
	}
	
	public String getPortletType() {
		// For example, with type null the stored portletType string is returned; with type set,
		// the enum constant's name is returned.
		return type == null ? portletType : type.name();
	}
	
	public void setPortletType(String portletType) {
		this.portletType = portletType;
	}
	
	public String getTypeName() {
		return type == null ? typeName : type.getTypeName();
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public String getPortletId() {
		return portletId;
	}

	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}

	public String getPageClientId() {
		return pageClientId;
	}

	public void setPageClientId(String pageClientId) {
		this.pageClientId = pageClientId;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	public void setParameterPanel(IParameterPanel parameterPanel) {
		this.parameterPanel = parameterPanel;
	}
	
	public String getHeaderHtml() {
		return headerHtml;
	}

	public void setHeaderHtml(String headerHtml) {
		this.headerHtml = headerHtml;
	}

	public String getTailHtml() {
		return tailHtml;
	}

	public void setTailHtml(String tailHtml) {
		this.tailHtml = tailHtml;
	}
	
	public String getExtraConfig() {
		return extraConfig;
	}

	public void setExtraConfig(String extraConfig) {
		this.extraConfig = extraConfig;
	}

	public String getPortletName() {
		return portletName;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}
	
	/**
	 * Returns the field's own set rather than a copy, so changes by callers affect this portlet.
	 */
	public Set<String> getNeedHiddenParamIds() {
		return needHiddenParamIds;
	}

	/**
	 * Replaces the set object; passing null makes getNeedHiddenParamIds return null.
	 */
	public void setNeedHiddenParamIds(Set<String> needHiddenParamIds) {
		this.needHiddenParamIds = needHiddenParamIds;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getTailText() {
		return tailText;
	}

	public void setTailText(String tailText) {
		this.tailText = tailText;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public String getLayoutSlotName() {
		return layoutSlotName;
	}

	public void setLayoutSlotName(String layoutSlotName) {
		this.layoutSlotName = layoutSlotName;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getClientWidth() {
		return clientWidth;
	}

	public void setClientWidth(String clientWidth) {
		this.clientWidth = clientWidth;
	}

	public String getClientHeight() {
		return clientHeight;
	}

	public void setClientHeight(String clientHeight) {
		this.clientHeight = clientHeight;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowSkin() {
		return showSkin;
	}

	public void setShowSkin(boolean showSkin) {
		this.showSkin = showSkin;
	}

	public int getIndexInSlot() {
		return indexInSlot;
	}

	public void setIndexInSlot(int indexInSlot) {
		this.indexInSlot = indexInSlot;
	}

	/**
	 * Each subclass decides how an export's running time and export type are logged.
	 */
	public abstract void writeExportLog(long runningTime,String exportType);
}
