/*
 * Bean contract for a favorite entry: its id, name, alias and description, plus the id, type and
 * owner of the resource it points to.
 */
package quararix.decisionpanel.portal;

public interface IFavorites {

    void setId(String id);

    String getId();

    void setName(String name);

    String getName();

    void setAlias(String alias);

    String getAlias();

    void setDesc(String desc);

    String getDesc();

    void setResid(String resid);

    String getResid();

    void setRestype(String restype);

    String getRestype();

    void setResowner(String resowner);

    String getResowner();

}
