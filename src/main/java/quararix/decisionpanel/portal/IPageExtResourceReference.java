/*
 * Returns a list of strings for a page extension category id.
 */
package quararix.decisionpanel.portal;

import java.util.List;

public interface IPageExtResourceReference {
	
	List<String> getPageExtCategoryResource(String categoryId);

}
