/*
 * Reads a dashlet's display settings from its XML content, taking them from the first portlet
 * element or, when there is none, from fixed defaults.
 */
package quararix.decisionpanel.portal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.util.XmlUtility;

/**
 * Immutable once built; every field is set once in the constructor.
 */
class DashletConfig {

	final String width;
	final String height;
	final String ishidetoolbar;
	final boolean isAutoHeight;
	final boolean autorefresh;
	final String heightOption;

	/**
	 * When a portlet element exists, a missing attribute gives "" from getAttribute, so width may
	 * be empty and autorefresh false. Only XML with no portlet element yields the defaults "100%",
	 * "300" and autorefresh true. AutoHeight and autorefresh are true only for "true" in any
	 * letter case.
	 */
	DashletConfig(String xml) {
		Document doc = XmlUtility.parse(xml);
		NodeList portletList = doc.getElementsByTagName("portlet");
		if (portletList!=null && portletList.getLength()>0){
			this.width = ((Element)portletList.item(0)).getAttribute("width");
			this.height = ((Element)portletList.item(0)).getAttribute("height");
			this.ishidetoolbar = ((Element)portletList.item(0)).getAttribute("ishidetoolbar");
			this.isAutoHeight = "true".equalsIgnoreCase(((Element)portletList.item(0)).getAttribute("AutoHeight"));
			this.autorefresh = "true".equalsIgnoreCase(((Element)portletList.item(0)).getAttribute("autorefresh"));
			this.heightOption = ((Element)portletList.item(0)).getAttribute("heightOption");
		} else{			
			this.width = "100%";
			this.height = "300";
			this.ishidetoolbar = "false";
			this.isAutoHeight = false;
			this.autorefresh = true;
			this.heightOption = "dashlet";
		}
	}

}
