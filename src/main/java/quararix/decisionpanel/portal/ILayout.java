/*
 * Bean contract for a page layout: its id, name, alias, description, image and link urls, type,
 * and content, which can also be read as a string.
 */
package quararix.decisionpanel.portal;

public interface ILayout {

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    String getAlias();

    void setAlias(String alias);

    String getDesc();

    void setDesc(String desc);

    String getImg_url();

    void setImg_url(String img_url);

    String getUrl();

    void setUrl(String url);

    String getLayoutContent();

    void setLayoutContent(String layoutContent);

    String getType();

    void setType(String type);

    /**
     * Read-only: this accessor has no setter.
     */
    String getLayoutContentString();

}
