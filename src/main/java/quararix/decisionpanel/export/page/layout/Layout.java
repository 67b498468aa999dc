package quararix.decisionpanel.export.page.layout;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import quararix.util.StringUtil;

/**
 * Layout built from an HTML template whose bofid TDs become slots with width ratios.
 */
public class Layout extends AbstractLayout {
	protected LayoutTemplate layoutTemplate = null;
	public Layout(String layoutName, String layoutFile) {
		super();
		this.name = layoutName;
		layoutTemplate = new LayoutTemplate(layoutFile);
		// Must run after the template is parsed, since the ratios are read from the parsed slot
		// widths.
		initWidthRatioMap();
	}
	@Override
	public String compile(Map<String, String> content) {
		return layoutTemplate.compile(content);
	}
	/**
	 * Initializes the width ratio of each slot from the template's width attributes.
	 */
	protected void initWidthRatioMap() {
		Map<String, String> slotWidth = layoutTemplate.getSlotWidth();
		for (Iterator iterator = slotWidth.entrySet().iterator(); iterator.hasNext();) {
			Entry<String, String> e = (Entry<String, String>) iterator.next();
			widthRatioMap.put(e.getKey(), getWidthFloatValue(e.getValue()));
		}
	}
	/**
	 * Converts a percentage width such as "30%" into a ratio; an empty width yields 1.
	 * @param width
	 * @return
	 */
	public Float getWidthFloatValue(String width) {
		Float ratio = 1f;
		if(StringUtil.isNullOrEmpty(width)){
			return 1f;
		}
		// Assumes a trailing "%"; a width without one makes indexOf return -1 and substring throw
		// StringIndexOutOfBoundsException, which the catch below does not handle.
		String ratioStr = width.substring(0,width.indexOf("%"));
		try {
			ratio = Float.parseFloat(ratioStr);
			// "30%" gives 30 then 0.3.
			ratio = ratio * 0.01f;
		} catch (NumberFormatException e) {
			//with 100% in default
			e.printStackTrace();
		}
		// On a parse failure the ratio stays 1, i.e. full width.
		return ratio;
	}
}
