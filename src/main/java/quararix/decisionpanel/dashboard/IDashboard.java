/*
 * Accessors for a dashboard's id, content, alias, description and name.
 */
package quararix.decisionpanel.dashboard;

public interface IDashboard {
	String getId();

	void setId(String id);

	String getContent();

	void setContent(String content);

	String getAlias();

	void setAlias(String alias);

	String getDesc();

	void setDesc(String desc);

	String getName();

	void setName(String name);

}
