/*
 * Persistent record that links an owner to a resource by id and type, with display name, alias,
 * description, public flag and icon path. Four positional HQL queries select by owner, by resource
 * and owner, by resource alone, or by id. FavoritesDAO runs these queries, and PageDAO uses the
 * resource lookup to remove favorites when a page is deleted.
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

import quararix.decisionpanel.portal.IFavorites;
import quararix.util.JSONFields;

/**
 * Rows go to t_dp_favorites and are cached read-write in the "POJO" region; JSONFields lists the
 * nine properties to expose, which match the mapped columns.
 */
@Entity
@Table(name = "t_dp_favorites")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@JSONFields(fields = { "id", "name", "alias", "desc", "resid", "restype", "resowner", "ispublic", "iconpath" })
@NamedQueries( {
		// Each query binds its parameters by position, so callers must pass values in the order of
		// the '?' marks, for example resource id before owner in getByPageAndUser.
		@NamedQuery(name = "Favorites.getByOwner", query = "from Favorites f where f.resowner = ?"),
		@NamedQuery(name = "Favorites.getByPageAndUser", query = "from Favorites f where f.resid = ? and f.resowner = ?"),
		@NamedQuery(name = "Favorites.getAllPagesById", query = "from Favorites f where f.resid = ? "),
		@NamedQuery(name = "Favorites.getById", query = "from Favorites f where f.id = ? ")
		})
public class Favorites implements IFavorites {
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String resid;
	private String restype;
	private String resowner;
	// The public flag is kept as a free string column, not a boolean, so its values are whatever
	// callers store.
	private String ispublic;
	private String iconpath;

	// Identity rests on the id alone, so an instance must have its id set before it is hashed, or
	// id.hashCode() throws.
	public int hashCode() {
		return id.hashCode();
	}

	// Two favorites are equal when the other's id equals this one's; a non-Favorites argument
	// gives false, and the other's id must be non-null.
	public boolean equals(Object obj) {
		if (obj instanceof Favorites) {
			return ((Favorites) obj).getId().equals(getId());
		}

		return false;
	}

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(nullable = false, name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Column(name = "c_resid")
	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	@Column(name = "c_restype")
	public String getRestype() {
		return restype;
	}

	public void setRestype(String restype) {
		this.restype = restype;
	}

	@Column(name = "c_resowner")
	public String getResowner() {
		return resowner;
	}

	public void setResowner(String resowner) {
		this.resowner = resowner;
	}

	@Column(name = "c_ispublic")
	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	@Column(name = "c_iconpath")
	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

}
