/*
 * Singleton DAO for ScreenShot entities, which looks them up and deletes them by page id through
 * named queries.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class ScreenShotDAO extends AbstractDAO<ScreenShot, String>
{
	private static ScreenShotDAO instance = new ScreenShotDAO();

	public static ScreenShotDAO getInstance()
	{
		return instance;
	}

	ScreenShotDAO()
	{
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	public ScreenShot getByPageId(String pageId)
	{
		List<ScreenShot> screenShots = findByNamedQuery("ScreenShot.getByPageId", pageId);
		// Keeps at most one screenshot per page. With three matches it deletes entries 1 and 2 and
		// returns entry 0; with one match it returns that entry; with none it returns null.
		if (screenShots.size() > 1)
		{
			for (int i = 1; i < screenShots.size(); i++)
			{
				delete(screenShots.get(i));
			}
			return screenShots.get(0);
		}
		else if (screenShots.size() == 1)
		{
			return screenShots.get(0);
		}
		else
		{
			return null;
		}
	}

	public int deleteByPageId(String pageId)
	{
		// Passes back whatever count executeNamedQuery reports for the delete.
		return executeNamedQuery("ScreenShot.deleteByPageId", pageId);
	}
}
