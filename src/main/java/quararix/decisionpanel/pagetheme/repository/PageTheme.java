/*
 * Maps a page theme record onto t_page_theme for Hibernate, with the theme's JSON held in the
 * content column. Because the annotations sit on the getters, Hibernate uses property access and
 * reads and writes every column through these accessors. Records are kept in the READ_WRITE
 * second-level cache region named POJO.
 */
package quararix.decisionpanel.pagetheme.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.portal.IPageTheme;
import quararix.repository.IEditableResource;

/**
 * A page theme in t_page_theme; content is the theme's JSON, one object per configuration type.
 */
@Entity
@Table(name = "t_page_theme")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class PageTheme implements IEditableResource, IPageTheme {
	String id;
	String name;
	String alias;
	String desc;
	String content;

	/**
	 * No generator is declared, so the caller assigns c_id before saving.
	 */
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

	/**
	 * content is mapped through the custom StringClobType rather than the default String mapping,
	 * the same way as the dashboard's content column.
	 */
	@Override
	@Type(type = "quararix.repository.StringClobType")
	@Column(name = "c_content")
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}
}
