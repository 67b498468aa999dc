/*
 * Describes a cube by its id, name, description and alias, each readable and writable.
 */
package quararix.decisionpanel.parameter;

public interface ICube {
	public String getId();

	public void setId(String id);

	public String getName();

	public void setName(String name);

	public String getDesc();

	public void setDesc(String desc);

	public String getAlias();

	public void setAlias(String alias);
}
