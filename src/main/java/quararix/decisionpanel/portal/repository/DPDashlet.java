/*
 * Maps one dashlet placed on a page onto t_dp_dashlet for Hibernate. Access goes through the
 * annotated getters, and records are cached READ_WRITE in the POJO region. pageId ties each
 * dashlet to the page that owns it, and getByPageId lists a page's dashlets through that column.
 * content is mapped through the custom StringClobType.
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

import quararix.decisionpanel.portal.IDashlet;

/**
 * A dashlet placed on a page, in t_dp_dashlet; content is its portlet XML.
 */
@Entity
@Table(name = "t_dp_dashlet")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// The second query is a bulk HQL delete on UserDashletLayout, not on this entity. It
		// removes every layout row for the given dashlet id. As a bulk statement it bypasses the
		// session and any already loaded entities.
		@NamedQuery(name = "DPDashlet.getByPageId", query = "from DPDashlet d where d.pageId = ?"),
		@NamedQuery(name = "DPDashlet.deleteDashletLayout", query = "delete from UserDashletLayout d where d.dashletId = ?")
})
public class DPDashlet implements IDashlet {
	String id;
	String type;
	String content;
	String pageId;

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
	@Column(name = "c_type")
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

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

	@Override
	@Column(name = "c_pageid")
	public String getPageId() {
		return pageId;
	}

	@Override
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
