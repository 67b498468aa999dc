/*
 * Base for page layouts. compile turns a map of slot name to HTML into the finished page. Each
 * slot's pixel width is the page width times that slot's ratio in widthRatioMap, which subclasses
 * fill. Callers can build up a slot's text over several append calls before compiling.
 */
package quararix.decisionpanel.export.page.layout;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLayout {
	
	public static int DEFAULT_PAGE_WIDTH = 1024;
	public static int DEFAULT_SLOT_HEIGHT = 600;
	
	protected String id=null;
	protected int pageWidth = DEFAULT_PAGE_WIDTH;;
	protected String name="";
	protected Map<String, Float> widthRatioMap = new HashMap<String,Float>();
	
	public AbstractLayout(){
		
	}
	public AbstractLayout(int pageWidth){
		this.pageWidth = pageWidth;
	}
	public abstract String compile(Map<String, String> content) ;
	/**
	 * Returns the width of the named slot, in pixels.
	 * @param slotName
	 * @return
	 */
	public int getSlotWidth(String slotName){
		Float ratio = widthRatioMap.get(slotName);
		if(ratio==null){
			return Math.round(getRealPageWidth());
		}
		// The width is rounded to the nearest pixel: a page width of 1024 and a ratio of 0.3 give
		// 307.2, so 307. A slot with no ratio gets the full page width.
		return Math.round(getRealPageWidth() * ratio);
	}
	public void append(Map<String, String> content, String slotName,String text) {
		String t ="";
		// A missing entry starts as empty text, so the first append just stores the given text.
		String originalText = content.get(slotName);
		if(originalText!=null){
			t = originalText;
		}
		t += text;
		content.put(slotName, t);
	}
	
	public String formatName(String slotName) {
		return "${"+slotName+"}";
	}
	public int getRealPageWidth() {
		return pageWidth;
	}
	//------------------------------------------------getter, setter
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPageWidth() {
		return pageWidth;
	}
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
