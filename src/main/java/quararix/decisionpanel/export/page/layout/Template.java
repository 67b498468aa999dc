/*
 * Keeps a template text as an ordered list of HTML and slot segments and fills it from a map.
 * compile copies the HTML segments and replaces each slot with the map entry keyed by that slot
 * segment's text, outputting nothing for a slot with no entry. The base parse cuts at ${...}
 * placeholders and keeps the whole placeholder as the key, e.g. ${chart}; LayoutTemplate overrides
 * parse. Only the String constructor parses, and parse appends to the list without clearing it, so
 * each further call adds another full set of segments.
 */
package quararix.decisionpanel.export.page.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Layout template, split into HTML and slot segments.
 */
public class Template {
	//template ID
	protected  String id=null;
	//template name
	protected  String name=null;
	//template text
	protected  String template="";
	protected enum SegmentType {Html, Slot};
	protected class Segment {
		private SegmentType type;
		private String text;
		public Segment(){
		}
		public Segment(SegmentType type,String text){
			this.type=type;
			this.text=text;
		}
		public SegmentType getType() {
			return type;
		}
		public void setType(SegmentType type) {
			this.type = type;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}
	
	/**
	 * parse fills this list in text order, and compile relies on that order to rebuild the page.
	 */
	protected List<Segment> segmentList = new ArrayList<Segment>();
	
	public Template() {
		super();
	}

	public Template(String template) {
		super();
		this.template = template;
		parse();
	}

	public void parse() {
		String str = this.template;
		// A placeholder ends at its first closing brace, and ${} also matches, with an empty name.
		String regex = "\\$\\{[^\\}]*\\}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		
		int begin = 0, preBegin;
		while (m.find()) { // each ${...} placeholder
			preBegin = begin;
			begin = m.start();
			// For a${x}b this yields Html a, Slot ${x}, Html b. The begin > 0 test skips the empty
			// HTML before a placeholder at index 0, but two adjacent placeholders still get an
			// empty HTML segment between them.
			if(begin > 0 && begin < str.length()){
				String html = str.substring(preBegin, begin);
				segmentList.add(new Segment(SegmentType.Html,html));
			}
			begin = m.end();
			String slotName = m.group();
			segmentList.add(new Segment(SegmentType.Slot,slotName));
		}
		// The text after the last placeholder, or the whole text when there is no placeholder,
		// ends the list.
		if(begin < str.length()){
			String html = str.substring(begin);
			segmentList.add(new Segment(SegmentType.Html,html));
		}
	};

	public String compile(Map<String,String> content) {
		StringBuffer sb = new StringBuffer();
		Iterator<Segment> it = segmentList.iterator();
		while(it.hasNext()){
			Segment segment = it.next();
			if(segment.getType() == SegmentType.Html){
				sb.append(segment.getText());
			}else if(segment.getType() == SegmentType.Slot){
				// A slot key that is absent from the map, or mapped to null, contributes nothing.
				String text = content.get(segment.getText());
				if(text!=null){
					sb.append(text);
				}
			}
		}
		return sb.toString();
	}
	
	//----------------------------------------------------getter, setter
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	//-----------------------------------------------------test---------------------
	public static void main(String[] args) {
		Template t = new Template(testTemplate);
		Map<String, String> content = new HashMap<String,String>();
		// Mapping each placeholder to itself makes compile rebuild the original text exactly, so
		// the debug log prints true. The BOFID attributes mean nothing to this base parse.
		content.put("${chart}", "${chart}");
		content.put("${end}", "${end}");
		Logger.getLogger(Template.class).debug(testTemplate.equals(t.compile(content)));
	}
	private static String testTemplate = "<TABLE height=\"100%\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"table-layout : fixed;\">" +
			"  <TR BOFID=\"contenttr\" valign=\"top\">" +
			"    <TD width=\"100%\">" +
			"      <DIV class=\"_contentDiv\" VALIGN=\"top\" BOFID=\"_contentDiv\" style=\"width:100%;height:100%\">" +
			"        <TABLE border=\"0\" width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\">" +
			"          <TR style=\"display:''; HEIGHT: 20px\" BOFID=\"trHeader\" class=\"_trHeader\" valign=\"top\">" +
			"            <TD>" +
			"              <!--此栏目放表头面板-->" +
			"              <DIV BOFID=\"vHeader\"></DIV>" +
			"            </TD>" +
			"          </TR>" +
			"          <TR style=\"display:''; HEIGHT: 20px\" BOFID=\"paramDis\" class=\"_trParam\" valign=\"top\">" +
			"            <TD>" +
			"              <!--此栏目放参数-->" +
			"              <DIV class=\"_param\" BOFID=\"paramPanel\"></DIV>" +
			"            </TD>" +
			"          </TR>" +
			"          <TR style=\"display:''\" BOFID=\"graphDis\" valign=\"top\" class=\"_trGraph\">" +
			"            <TD>" +
			"              <!--此栏目放图形-->" +
			"              <DIV BOFID=\"graph\">${chart}</DIV>" +
			"            </TD>" +
			"          </TR>" +
			"          <TR style=\"display:''; HEIGHT: 20px\" BOFID=\"trTail\" class=\"_trTail\" valign=\"top\">" +
			"            <TD>" +
			"              <!--此栏目放表尾面板-->" +
			"              <DIV BOFID=\"vTail\"></DIV>" +
			"            </TD>" +
			"          </TR>" +
			"          <TR BOFID=\"trFillBlank\" style=\"display:none;\" height=\"100%\"><TD></TD></TR>" +
			"        </TABLE>" +
			"      </DIV>" +
			"    </TD>" +
			"  </TR>" +
			"</TABLE>${end}";
}
