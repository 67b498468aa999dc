/*
 * Contract for a page theme record: id, name, alias, description and a content string, each held
 * through a getter and setter pair.
 */
package quararix.decisionpanel.portal;

public interface IPageTheme {
	public String getId();

	public void setId(String id);

	public String getName();

	public void setName(String name);

	public String getAlias();

	public void setAlias(String alias);

	public String getDesc();

	public void setDesc(String desc);

	public String getContent();

	public void setContent(String content);
}
