/*
 * Persistent layout definition with name, alias, description, URL, image, type and a large content
 * column. Named queries find layouts by id or name, list all of them, and bulk-delete temporary
 * ones. getLayoutContentString decodes the stored content on demand and is not persisted. Fields
 * are package-private, so classes in this package can reach them directly and skip the alias
 * fallback in the getter.
 */
package quararix.decisionpanel.portal.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.portal.ILayout;
import quararix.repository.IEditableResource;
import quararix.util.StringUtil;

@Entity
@Table(name = "t_dp_layout")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries( {
			@NamedQuery(name = "Layout.getById", query = "from Layout d where d.id = ?  "),
				@NamedQuery(name = "Layout.getByName", query = "from Layout d where d.name = ?  "),
				@NamedQuery(name = "Layout.getAllLayout", query = "from Layout d order by d.type desc,d.name"),
				@NamedQuery(name = "Layout.deleteTemp", query = "delete from Layout where id like 'temp%'")
		})
public class Layout implements IEditableResource, ILayout {
	
	String id;
	String name;
	String alias;
	String desc;
	String url;
	String img_url;
	String type;
	String layoutContent = null;
	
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
	
	@Override
	@Column(name = "c_alias")
	public String getAlias() {
		// An unset alias falls back to the name, so a layout stored with name "grid" and no alias
		// reports "grid" as its alias.
		if(alias==null)
			return getName();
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
	@Column(name = "c_img")
	public String getImg_url() {
	    return img_url;
	}
	
	@Override
	public void setImg_url(String img_url) {
	    this.img_url = img_url;
	}

	@Override
	@Column(name = "c_url")
	public String getUrl() {
	    return url;
	}

	@Override
	public void setUrl(String url) {
	    this.url = url;
	}

	@Override
	@Column(name = "c_type")
	public String getType() {
	    return type;
	}

	@Override
	public void setType(String type) {
	    this.type = type;
	}

	// StringClobType maps the content to a large text column, so it is not bound by an ordinary
	// column length.
	@Override
	@Type(type="quararix.repository.StringClobType")
	@Column(name = "c_layoutcontent")
	public String getLayoutContent() {
	    return layoutContent;
	}

	@Override
	public void setLayoutContent(String layoutContent) {
	    this.layoutContent = layoutContent;
	}
	
	// Transient, so it is not mapped. It decodes the stored content from Base64 and reads the
	// bytes as UTF-8, so the stored value must be Base64 text for this to give the original.
	@Override
	@Transient
	public String getLayoutContentString() {
		return StringUtil.getFromBASE64ByEncoding(layoutContent, "UTF-8");
	}
}
