/*
 * Holds an output width and height (300 each unless given) and an optional page client id. Each
 * composite export hands the stored size, the caller's clientId, the hidden parameter ids and the
 * header and tail HTML to a new DashboardHTMLGenerator, which turns the file source map into one
 * HTML string.
 */
package quararix.decisionpanel.export.page;

import java.util.Map;
import java.util.Set;

public class DashboardMHTExporter {

	private int width = 300;
	private int height = 300;
	private String pageClientId = null;
	
	public DashboardMHTExporter() {
		
	}
	
	public DashboardMHTExporter(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public DashboardMHTExporter(String pageClientId, int width, int height) {
		this.pageClientId = pageClientId;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * A new generator is built on every call, so setWidth or setHeight only affects exports
	 * started afterwards. The clientId argument is passed on, not the stored pageClientId.
	 */
	public String prepareCompositeExport(Map<String,String> fileSourceInfo, String clientId, Set<String> hiddenParamIdSet, String headerHtml, String tailHtml) throws Exception {
		DashboardHTMLGenerator gen = new DashboardHTMLGenerator(clientId, width, height, hiddenParamIdSet, headerHtml, tailHtml);
		return gen.generate(fileSourceInfo);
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

	public String getPageClientId() {
		return pageClientId;
	}

	public void setPageClientId(String pageClientId) {
		this.pageClientId = pageClientId;
	}
	
}
