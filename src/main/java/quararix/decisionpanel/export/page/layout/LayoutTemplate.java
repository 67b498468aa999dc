/*
 * Splits an HTML layout at the td tags whose bofid attribute marks a slot: paramPanel, or any
 * value starting with layout, case ignored. Template.compile then outputs each slot's content
 * straight after that tag's opening. Slot segments hold the bare bofid, so content maps are keyed
 * like layout0, not ${layout0}. The width attribute of each slot is also recorded, and Layout
 * turns these into width ratios.
 */
package quararix.decisionpanel.export.page.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LayoutTemplate extends Template {
	
	private static final String SLOT_NAME_PROPERTY_KEY = "bofid";
	private static final String SLOT_WIDTH_PROPERTY_KEY = "width";
	//slot name of the parameter panel
	private static final String SLOT_PARAMETER_PANEL = "paramPanel";
	//name prefix of the layout slots
	private static final String SLOT_LAYOUT_PREFIX = "layout";
	
	//width attribute of each slot, keyed by slot name
	protected Map<String,String> slotWidth = new HashMap<String,String>();
	/**
	 * The implicit no-argument super constructor does not parse, so parse runs once, here, with
	 * the td rule instead of the placeholder rule.
	 */
	public LayoutTemplate(String template){
		this.template = template;
		parse();
	}
	@Override
	public void parse() {
		String str = template;
		String tdRegex 		= "<\\s*[tT][dD]\\s*([^>]*)\\s*>";
		// Values stop at a quote or whitespace, so width=70% gives 70% and style='a b' gives only
		// a.
		String propsRegex 	= "([a-zA-Z]+)\\s*=\\s*[\"']?([^\"'\\s]+)[\"']?"; 
		Pattern tdP 	 	= Pattern.compile(tdRegex);
		Pattern propsP 	 	= Pattern.compile(propsRegex);
		Matcher tdM  	 	= tdP.matcher(str);
		int splitIndex 		= 0;
		int preSplitIndex 	= 0;
		Map<String,String> propsMap = new HashMap<String,String>();
		while (tdM.find()) { // each <td> tag
			propsMap.clear();
			String propsStr = tdM.group(1);
			Matcher propsM = propsP.matcher(propsStr);
			while(propsM.find()){// each attribute of the tag
				propsMap.put(propsM.group(1), propsM.group(2));
			}
			String slotName = getValueIgnoreCase(propsMap,SLOT_NAME_PROPERTY_KEY);
			if (slotName == null || !isSlot(slotName)) {
				// A td tag that is not a slot moves no split point, so its HTML stays inside the
				// next segment.
				continue;
			}
			preSplitIndex = splitIndex;
			// Splitting at the end of the opening tag puts the content before any text already
			// inside the cell. A literal ${layout0} there is output unchanged after the content.
			splitIndex = tdM.end();
			if(splitIndex > 0 && splitIndex < str.length()){
				String html = str.substring(preSplitIndex, splitIndex);
				segmentList.add(new Segment(SegmentType.Html,html));
				segmentList.add(new Segment(SegmentType.Slot,slotName));
				// A repeated bofid gives two slot segments filled with the same content, and the
				// later width replaces the earlier one. A missing width is stored as null.
				slotWidth.put(slotName, getValueIgnoreCase(propsMap,SLOT_WIDTH_PROPERTY_KEY));
			}
			
		} // end while tmM slot
		if(splitIndex < str.length()){
			String html = str.substring(splitIndex);
			segmentList.add(new Segment(SegmentType.Html,html));
		}
	}
	/**
	 * Whether a TD with this bofid value is a slot.
	 * @param propsValue
	 * @return
	 */
	protected boolean isSlot(String propsValue) {
		if(SLOT_PARAMETER_PANEL.equalsIgnoreCase(propsValue)){
			return true;
		}
		// This is a prefix match with case ignored: layout0, LAYOUTx and layout itself all count,
		// while values shorter than the prefix do not.
		if(propsValue.regionMatches(true, 0, SLOT_LAYOUT_PREFIX, 0, SLOT_LAYOUT_PREFIX.length())){
			return true;
		}
		return false;
	}
	//----------------------------------------------------getter
	protected String getValueIgnoreCase(Map<String,String> map, String key) {
		// Attribute names are compared case-insensitively by scanning the map. If two names differ
		// only in case, which one is returned depends on HashMap order.
		for (Map.Entry<String,String> prop : map.entrySet()) {
			if(prop.getKey()!= null && key.equalsIgnoreCase(prop.getKey())){
				return prop.getValue();
			}
		}
		return null;
	}
	
	public static void main(String[] args) {
		String HTML_TEMPLATE		="\n<table width=\"100%\" height=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\" valign=\"top\">\n<tr>\n<td>\n\t<table width=\"100%\" height=\"100%\"  border=\"0\" cellspacing=\"1\" cellpadding=\"1\" valign=\"top\" >\n\t<tr>\n\t\t<td width=100% height=\"20\" colspan=\"3\" align=\"center\" bofid='paramPanel'>${paramPanel}</td>\n\t</tr>\n\t<tr>\n\t\t<td width=100% colspan=\"3\">\n\t\t<table width=100% height=100% cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t<tr height=100% >\n\t\t\t\t<td width=70% valign=top bofid=\"layout0\">${layout0}</td>\n\t\t\t\t<td width=30% valign=top bofid=\"layout1\">${layout1}</td>\n\t\t\t</tr>\n\t\t</table>\n\t\t</td>\n\t</tr>\n\t<tr>\n\t\t<td width=100% colspan=\"3\">\n\t\t<table width=100% height=100% cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t<tr height=100% >\n\t\t\t\t<td width=30% valign=top bofid=\"layout2\">${layout2}</td>\n\t\t\t\t<td width=70% valign=top bofid=\"layout3\">${layout3}</td>\n\t\t\t</tr>\n\t\t</table>\n\t\t</td>\n\t</tr>\n</table>\n</td>\n</tr>\n</table>";
		LayoutTemplate lt = new LayoutTemplate(HTML_TEMPLATE);
		StringBuffer sb = new StringBuffer();
		Iterator<Segment> it = lt.segmentList.iterator();
		while(it.hasNext()){
			Segment segment = it.next();
			sb.append(segment.getText());
		}
		Logger.getLogger(LayoutTemplate.class).debug(sb.toString());
		
	}
	
	public Map<String,String> getSlotWidth() {
		return slotWidth;
	}
	public void setSlotWidth(Map<String,String> slotWidth) {
		this.slotWidth = slotWidth;
	}
}
