/*
 * Persistent row of t_dp_parammapping that links a parameter id and a mapping id to a page
 * interaction id and a parameter group type, all held as strings. Hibernate reads and writes it
 * through the annotated getters and keeps it in the read-write second-level cache region POJO. The
 * JSONFields annotation lists all five properties. ParameterMappingDAO uses the two named queries
 * to fetch or delete every row of one page interaction. Identity rests on the id alone.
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

import quararix.decisionpanel.portal.IParameterMapping;
import quararix.util.JSONFields;

@Entity
@Table(name = "t_dp_parammapping")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@JSONFields(fields = {"id", "parameterId", "mappingId","pageInteractId","paramGroupType"})
@NamedQueries({
	// Both queries take the page interaction id as their one positional parameter, so one call
	// covers every mapping of that interaction.
	@NamedQuery(name = "ParameterMapping.getByPageInteractId", query = "from ParameterMapping p where p.pageInteractId = ?"),
	@NamedQuery(name = "ParameterMapping.delByPageInteractId", query = "delete from ParameterMapping p where p.pageInteractId = ?")})
public class ParameterMapping implements IParameterMapping{
	private String id;
	private String parameterId;
	private String mappingId;
	private String pageInteractId;
	private String paramGroupType;
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Column(name = "c_parameterid")
	public String getParameterId() {
		return parameterId;
	}
	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}
	@Column(name = "c_mappingid")
	public String getMappingId() {
		return mappingId;
	}
	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}
	@Column(name = "c_pageinteractid")
	public String getPageInteractId() {
		return pageInteractId;
	}
	public void setPageInteractId(String pageInteractId) {
		this.pageInteractId = pageInteractId;
	}
	@Column(name = "c_paramgrouptype")
	public String getParamGroupType() {
		return paramGroupType;
	}
	public void setParamGroupType(String paramGroupType) {
		this.paramGroupType = paramGroupType;
	}
	@Override
	public int hashCode()
	{
		// Hashing reads only id, so id must be set before a mapping goes into a hash set or map; a
		// null id throws NullPointerException here.
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Any other type, null included, gives false; two mappings with the same id are equal
		// whatever their other fields hold, which keeps equals consistent with hashCode.
		if(obj instanceof ParameterMapping)
			return ((ParameterMapping)obj).getId().equals(this.id);
		else
			return false;
	}
}
