package quararix.catalogtree;

import java.util.List;

/**
 * Stand-in for the host's hook that tells which resources a catalog resource relies on.
 */
public interface IGetRelyResource {

	String getBusinessViewId(String id);

	List<String> getAllResIdInPage(String pageId);

	List<String> getAllInteractByPageId(String pageId);

	List<String> getReferencedIdsById(String id, String type);
}
