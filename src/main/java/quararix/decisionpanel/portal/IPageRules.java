/*
 * Rule record linking a page id to a page interaction id, with an execute-default setting held as
 * a string.
 */
package quararix.decisionpanel.portal;

public interface IPageRules {
    String getId();

    void setId(String id);

	String getPageid();

	void setPageid(String pageid);

    String getPageinteractid();

    void setPageinteractid(String pageinteractid);

    String getExecuteDefault();

    void setExecuteDefault(String executeDefault);
}
