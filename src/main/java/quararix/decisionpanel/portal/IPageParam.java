/*
 * Bean contract for a page parameter with a name, type, id, alias, owning dashlet id and linked
 * public parameter id. hidden and public2 are Boolean wrappers, so they can be null as well as
 * true or false.
 */
package quararix.decisionpanel.portal;

public interface IPageParam {

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);

    String getId();

    void setId(String id);

    Boolean getHidden();

    void setHidden(Boolean hidden);

    Boolean getPublic2();

    void setPublic2(Boolean public2);

    String getAlias();

    void setAlias(String alias);

    String getDashletId();

    void setDashletId(String dashletId);

    String getPublicParamId();

    void setPublicParamId(String publicParamId);

}
