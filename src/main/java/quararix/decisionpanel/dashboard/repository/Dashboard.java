/*
 * Maps one dashboard or map record onto the t_dp_chart table for Hibernate, with a single named
 * query that fetches a record by id. The mapping annotations sit on the getters, so Hibernate uses
 * property access and reads and writes every column through these getter and setter pairs; a
 * getter that computed or altered its value would change what is stored. Records are kept in the
 * READ_WRITE second-level cache region named POJO.
 */
package quararix.decisionpanel.dashboard.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.dashboard.IDashboard;
import quararix.repository.IEditableResource;

/**
 * A stored dashboard or map in t_dp_chart: content is the dashboard XML, configCont the view
 * configuration XML.
 */
@Entity
@Table(name = "t_dp_chart")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// The id is bound as the first positional parameter, and since it is the primary key the
		// query matches one row or none.
		@NamedQuery(name = "Dashboard.getById", query = "from Dashboard d where d.id = ?")
})
public class Dashboard implements IEditableResource, IDashboard {
	String id;
	String name;
	String desc;
	String alias;
	String content;
	String configCont;

	// No generator is declared, so the caller must assign the id before the entity is saved.
	@Override
	@Id
	@Column(name = "c_chartid")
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
	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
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

	// Like configCont below, content is mapped through the custom StringClobType rather than
	// Hibernate's default String mapping.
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

	@Type(type = "quararix.repository.StringClobType")
	@Column(name = "c_configcont")
	public String getConfigCont() {
		return configCont;
	}

	public void setConfigCont(String configCont) {
		this.configCont = configCont;
	}
}
