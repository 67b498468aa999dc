/*
 * Maps a page thumbnail onto t_screenshot for Hibernate, one row linked to its page through
 * pageId. Its two named queries find or remove a page's thumbnails by that id. The getters carry
 * the mapping, so Hibernate reads and writes each column through them. Rows are kept in the
 * READ_WRITE cache region named POJO. Unlike the other decision panel entities here, this one
 * implements no interface.
 */
package quararix.decisionpanel.portal.repository;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * A page's thumbnail in t_screenshot: content is the image as Base64, either uploaded or composed
 * from the child pages' thumbnails (autoGenerate).
 */
@Entity
@Table(name = "t_screenshot")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// deleteByPageId is a bulk HQL delete. It removes every thumbnail of the page in one
		// statement, without loading the rows and without passing through the session's loaded
		// entities.
		@NamedQuery(name = "ScreenShot.getByPageId", query = "from ScreenShot d where d.pageId = ?"),
		@NamedQuery(name = "ScreenShot.deleteByPageId", query = "delete from ScreenShot d where d.pageId = ?")
})
public class ScreenShot {
	String id;
	String pageId;
	String name;
	String content;
	Date lastModifiedDate;
	private boolean autoGenerate;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_pageid")
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Type(type = "quararix.repository.StringClobType")
	@Column(name = "c_content")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	// Hibernate stamps the time on every insert and update, so ScreenShotServlet's
	// If-Modified-Since check and thumbnail regeneration see when the content last changed.
	@UpdateTimestamp
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "c_lastmodified")
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	// A date set here is replaced by Hibernate when the row is inserted or updated, so this setter
	// cannot fix the stored time.
	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	// autoGenerate goes through the custom BooleanType rather than the default boolean mapping.
	// Because it is a primitive, it reads as false until it is set.
	@Type(type = "quararix.repository.BooleanType")
	@Column(name = "c_autogen")
	public boolean isAutoGenerate() {
		return autoGenerate;
	}

	public void setAutoGenerate(boolean autoGenerate) {
		this.autoGenerate = autoGenerate;
	}
}
