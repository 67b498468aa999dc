package quararix.repository;

/**
 * Stand-in for the host's catalog resource that can be named and described.
 */
public interface IEditableResource {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getAlias();

	void setAlias(String alias);

	String getDesc();

	void setDesc(String desc);
}
