/*
 * Holds the plain properties of one catalog tree node and derives its display flags from the
 * extended text, which it treats as a JSON object. The flag methods parse extended again on every
 * call, so nothing is cached and a later setExtended takes effect at once. When extended is null
 * or empty, each flag method returns false without parsing.
 */
package quararix.decisionpanel.parameter;

import quararix.catalogtree.ICatalogElement;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;

public class CatalogElement implements ICatalogElement {

	private String id;

	private String name;

	private String alias;

	private String customImage;

	private String customMobileImage;

	private String desc;

	/**
	 * JSON object text read by isDetectChild and the isShowOn methods; parsing happens at each
	 * call, not when it is set.
	 */
	private String extended;

	private int order;

	private String type;

	// 是否包含子节点
	private boolean hasChild;

	// 是否在浏览页面中隐藏
	private boolean hiddenInBrowse;

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCustomImage() {
		return customImage;
	}

	public void setCustomImage(String customImage) {
		this.customImage = customImage;
	}

	public String getCustomMobileImage() {
		return customMobileImage;
	}

	public void setCustomMobileImage(String customMobileImage) {
		this.customMobileImage = customMobileImage;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getExtended() {
		return extended;
	}

	public void setExtended(String extended) {
		this.extended = extended;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isHiddenInBrowse() {
		return hiddenInBrowse;
	}

	public void setHiddenInBrowse(boolean hiddenInBrowse) {
		this.hiddenInBrowse = hiddenInBrowse;
	}

	/**
	 * Reads detectChild through getBoolean rather than by string compare as the show flags do; a
	 * missing key or an empty extended gives false.
	 */
	public boolean isDetectChild() {
		if (!StringUtil.isNullOrEmpty(extended)) {
			JSONObject json = new JSONObject(extended);
			// Checking the key first keeps a missing detectChild from reaching getBoolean and
			// makes it a plain false.
			if (json.has("detectChild")) {
				return json.getBoolean("detectChild");
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean isShowOnPC() {
		if (!StringUtil.isNullOrEmpty(extended)) {
			JSONObject json = new JSONObject(extended);
			// The flag is true only if the key exists and its string form equals "true" ignoring
			// case, so "TRUE" gives true and "yes" or a missing key gives false.
			return json.has("showOnPC") && "true".equalsIgnoreCase(json.getString("showOnPC"));
		}
		return false;
	}

	@Override
	public boolean isShowOnPad() {
		if (!StringUtil.isNullOrEmpty(extended)) {
			JSONObject json = new JSONObject(extended);
			return json.has("showOnPad") && "true".equalsIgnoreCase(json.getString("showOnPad"));
		}
		return false;
	}

	@Override
	public boolean isShowOnPhone() {
		if (!StringUtil.isNullOrEmpty(extended)) {
			JSONObject json = new JSONObject(extended);
			return json.has("showOnPhone") && "true".equalsIgnoreCase(json.getString("showOnPhone"));
		}
		return false;
	}

	public String getMobileImageId(){
		return null;
	}
}
