/*
 * Stores one user's placement of one dashlet on a page in t_dp_usr_dashlet: the page id, a layout
 * position, an index within that position and text content. The key is the pair of user id and
 * dashlet id through IdClass UserDashletLayoutPK, whose getters map c_userid and c_dashletid. Each
 * user therefore holds at most one row per dashlet. UserDashletLayoutDAO reads rows with the named
 * queries below and removes one user's rows for a page with the delete query.
 */
package quararix.decisionpanel.portal.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.portal.IUserDashletLayout;

@Entity
@Table(name = "t_dp_usr_dashlet")
@IdClass(UserDashletLayoutPK.class)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getByPageId sorts by layout position first, then by index. Rows at positions 0 and 1
		// with indexes 0 and 1 come back as (0,0), (0,1), (1,0), (1,1). getByOnlyPageId drops both
		// the user filter and the ordering.
		@NamedQuery(name = "UserDashletLayout.getByPageId", query = "from UserDashletLayout d where d.userId = ? and d.pageId = ? order by d.layoutPosition,d.indexInLayout "),
		@NamedQuery(name = "UserDashletLayout.deleteByPageId", query = "delete from UserDashletLayout d where d.userId = ? and d.pageId = ? "),
		@NamedQuery(name = "UserDashletLayout.getByOnlyPageId", query = "from UserDashletLayout d where d.pageId = ?")
		})
public class UserDashletLayout implements IUserDashletLayout {
	// Content passes through the Hibernate user type quararix.repository.StringClobType when it is
	// read from and written to c_content.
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

	private String pageId;
	private String userId;
	private String dashletId;
	// Both int fields start at 0 until set, so a row saved without them sorts first in
	// getByPageId.
	private int indexInLayout;
	private int layoutPosition;
	private String content;

	@Id
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Id
	@Override
	public String getDashletId() {
		return dashletId;
	}

	@Override
	public void setDashletId(String dashletId) {
		this.dashletId = dashletId;
	}

	@Column(name = "c_pageid")
	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Column(name = "c_layout_idx")
	@Override
	public int getIndexInLayout() {
		return indexInLayout;
	}

	@Override
	public void setIndexInLayout(int indexInLayout) {
		this.indexInLayout = indexInLayout;
	}

	@Column(name = "c_layout_pos")
	@Override
	public int getLayoutPosition() {
		return layoutPosition;
	}

	@Override
	public void setLayoutPosition(int layoutPosition) {
		this.layoutPosition = layoutPosition;
	}

}
