/*
 * Contract for a record that ties a parameter id to a mapping id inside one page interaction,
 * tagged with a parameter group type.
 */
package quararix.decisionpanel.portal;

public interface IParameterMapping {
	public void setId(String id);

	public String getId();

	public void setParameterId(String parameterId);

	public String getParameterId();

	public void setMappingId(String mappingId);

	public String getMappingId();

	public void setPageInteractId(String pageInteractId);

	public String getPageInteractId();

	public String getParamGroupType();

	public void setParamGroupType(String paramGroupType);
}
