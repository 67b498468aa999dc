/*
 * Persistent style record in t_dp_style that holds a name, a url and an image url under a string
 * id. It is mapped through annotated getters and cached in the read-write POJO region. StyleDAO
 * looks styles up by id or by name with the named queries below and lists them all with findAll.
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

import quararix.decisionpanel.portal.IStyle;

@Entity
@Table(name = "t_dp_style")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({ 
				// The two single-row queries each take one positional parameter; getAllLayout has
				// no condition and matches every style.
				@NamedQuery(name = "Style.getById", query = "from Style d where d.id = ?  "), 
				@NamedQuery(name = "Style.getByName", query = "from Style d where d.name = ?  "), 
				@NamedQuery(name = "Style.getAllLayout", query = "from Style d ")
})
public class Style implements IStyle {
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// These package-private fields reach columns only through the annotated getters, so the getter
	// annotations decide the schema.
	String id;
	String name;
	String url;
	String img_url;

	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The img_url property is stored in column c_img, not a column named after the property.
	@Column(name = "c_img")
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	@Column(name = "c_url")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
