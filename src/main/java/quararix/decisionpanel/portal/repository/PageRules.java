/*
 * Persistent link between a page id and an interaction id, plus a default-execution setting. One
 * query selects rules by page id, and a bulk delete removes them by interaction id;
 * PageInteractDAO runs that delete after removing an interaction.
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

import quararix.decisionpanel.portal.IPageRules;
import quararix.util.JSONFields;

@Entity
@Table(name = "t_dp_pagerules")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@JSONFields(fields = { "id", "pageid", "pageinteractid", "executeDefault"})
@NamedQueries( {
		// Both queries take a single positional parameter: the page id for the lookup, the
		// interaction id for the delete.
		@NamedQuery(name = "PageRules.getRulesByPageId", query = "from PageRules f where f.pageid = ?"),
		@NamedQuery(name = "PageRules.delByPageinteractid", query = "delete from PageRules f where f.pageinteractid = ?")
})
public class PageRules implements IPageRules {
	// The page and interaction are held as plain id strings with no entity association, so no
	// cascade removes rules when either is deleted.
	private String id;
	private String pageid;
	private String pageinteractid;
	// Stored in column c_execdefault as a string, not a boolean.
	private String executeDefault;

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
	@Column(name = "c_pageid")
	public String getPageid() {
		return pageid;
	}

	@Override
	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	@Override
	@Column(name = "c_pageinteractid")
	public String getPageinteractid() {
		return pageinteractid;
	}

	@Override
	public void setPageinteractid(String pageinteractid) {
		this.pageinteractid = pageinteractid;
	}

	@Override
	@Column(name = "c_execdefault")
	public String getExecuteDefault() {
		return executeDefault;
	}

	@Override
	public void setExecuteDefault(String executeDefault) {
		this.executeDefault = executeDefault;
	}
}
