/*
 * Persistent page with name, alias, description, icon, several large text columns and display
 * flags. Its named queries cover lookups by id, name or alias, in-place updates of the parameter
 * configuration and background image, and bulk deletes of dashlets, page layouts and dashlet
 * layouts keyed by page id. PageDAO runs the delete queries before removing a page. Two setters
 * turn the literal text "null" into a real null.
 */
package quararix.decisionpanel.portal.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.portal.IPage;

@Entity
@Table(name = "t_dp_page")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({ 
		@NamedQuery(name = "Page.getById", query = "from Page d where d.id = ?  "),
		@NamedQuery(name = "Page.getByName", query = "from Page d where d.name = ?  "),
		@NamedQuery(name = "Page.getByAlias", query = "from Page d where d.alias = ?  "),
		@NamedQuery(name = "Page.deleteDashlet", query = "delete from DPDashlet d where d.pageId = ? "),
		@NamedQuery(name = "Page.deletePageLayout", query = "delete from UserPageLayout d where d.pageId = ? "),
		@NamedQuery(name = "Page.deleteDashletLayout", query = "delete from UserDashletLayout d where d.pageId = ? "),
        @NamedQuery(name = "Page.updateParamConfig", query = "update Page d set d.paramConfig = ? where d.id = ? "),
		@NamedQuery(name = "Page.deleteBgImage", query = "update Page d set d.bgImage = '',bgImageName='' where d.id = ? ") })
public class Page implements IPage {
	// Package-private fields, while the four display settings below are private.
	String id;
	String name;
	String desc;
	String alias;
	String paramConfig;
	String iconpath;
	String paramLayout;
	String extended;
	String bgImage;
	String bgImageName;
    
    // Primitive booleans default to false and are mapped through BooleanType, which turns them
    // into the column's stored form.
    private boolean hasChild;
    private String childStyle;
    private boolean openInNewWindows;
    private boolean showFavorite;
	
	@Override
	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	// paramConfig, paramLayout, extended and bgImage all use StringClobType for large text
	// content.
	@Override
	@Type(type="quararix.repository.StringClobType")
	@Column(name = "c_paramconfig")
	public String getParamConfig() {
		return paramConfig;
	}

	@Override
	public void setParamConfig(String paramConfig) {
		this.paramConfig = paramConfig;
	}

	@Override
	@Column(name = "c_iconpath")
	public String getIconpath() {
		return iconpath;
	}

	@Override
	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	@Override
	@Type(type="quararix.repository.StringClobType")
	@Column(name = "c_paramlayout")
	public String getParamLayout() {
	    return paramLayout;
	}

	@Override
	public void setParamLayout(String paramLayout) {
	    this.paramLayout = paramLayout;
	}

	@Override
	@Column(name = "c_extended")
	@Type(type="quararix.repository.StringClobType")
	public String getExtended() {
	    return extended;
	}

	@Override
	public void setExtended(String extended) {
		// A case-insensitive "null" string, such as "NULL" from a client, is stored as a real
		// null; any other value, including an empty string, is kept.
		if(extended!=null&&extended.equalsIgnoreCase("null")){
			this.extended=null;
		}else{
			this.extended = extended;
		}
	}

	@Override
	@Column(name="c_childstyle")
	public String getChildStyle() {
		return childStyle;
	}

	@Override
	public void setChildStyle(String childStyle) {
		this.childStyle = childStyle;
	}

	@Override
	@Column(name="c_haschild")
	@Type(type="quararix.repository.BooleanType")
	public boolean isHasChild() {
		return hasChild;
	}

	@Override
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	@Override
	@Column(name="c_opennewwindows")
	@Type(type="quararix.repository.BooleanType")
	public boolean isOpenInNewWindows() {
		return openInNewWindows;
	}

	@Override
	public void setOpenInNewWindows(boolean openInNewWindows) {
		this.openInNewWindows = openInNewWindows;
	}

	@Override
	@Column(name="c_showfavorite")
	@Type(type="quararix.repository.BooleanType")
	public boolean isShowFavorite() {
		return showFavorite;
	}

	@Override
	public void setShowFavorite(boolean showFavorite) {
		this.showFavorite = showFavorite;
	}

	@Override
	@Column(name = "c_bgimage")
	@Type(type="quararix.repository.StringClobType")
	public String getBgImage() {
		return bgImage;
	}

	@Override
	public void setBgImage(String bgImage) {
		// Same rule as setExtended: "null" in any case becomes null, so an image cleared this way
		// differs from deleteBgImage, which stores empty strings.
		if(bgImage!=null&&bgImage.equalsIgnoreCase("null")){
			this.bgImage=null;
		}else{
			this.bgImage = bgImage;
		}
	}

	@Override
	@Column(name="c_bgimage_name")
	public String getBgImageName() {
		return bgImageName;
	}

	@Override
	public void setBgImageName(String bgImageName) {
		this.bgImageName = bgImageName;
	}
}
