/*
 * Data access for Page through one shared instance bound to the module's DAO module. Beyond
 * lookups by id, name and alias, it deletes a page together with its dashlets, layouts, favorites
 * and screenshots. It also offers single-column updates that skip loading the entity.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class PageDAO extends AbstractDAO<Page, String> {
  public static String ElementType = "PAGE";

  protected PageDAO() {
    super(DecisionPanelModule.getInstance().getDaoModule());
  }

  private static PageDAO instance = new PageDAO();

  public static PageDAO getInstance() {
    return instance;
  }

  @Override
  public void deleteById(String pageId) {
    executeNamedQuery("Page.deleteDashlet", new Object[] { pageId });
    executeNamedQuery("Page.deletePageLayout", new Object[] { pageId });
    executeNamedQuery("Page.deleteDashletLayout", new Object[] { pageId });
    
    // Favorites are loaded and deleted one at a time through the DAO rather than by a bulk query;
    // a null or empty list skips the loop.
    List<Favorites> list = FavoritesDAO.getInstance().getAllPagesById(pageId);
    if(list!=null && list.size()>0){
      for(Favorites fav:list){
        FavoritesDAO.getInstance().delete(fav);
      }
    }
    ScreenShotDAO.getInstance().deleteByPageId(pageId);
    super.deleteById(pageId);
  }

  public Page getByName(String name) {
    return findByNamedQueryUnique("Page.getByName", new Object[] { name });
  }

  public Page getByAlias(String alias) {
    return findByNamedQueryUnique("Page.getByAlias", new Object[] { alias });
  }
 public Page getById(String id) {
   return findByNamedQueryUnique("Page.getById", new Object[] { id });
 }
 
	/**
	 * The arguments are passed as (paramConfig, pageId) because the update query binds the new
	 * value before the id.
	 */
	public void updateParamConfig(String pageId, String paramConfig) {
       this.executeNamedQuery("Page.updateParamConfig", new Object[] {paramConfig, pageId});  
	}
	
	/**
	 * Sets the background image and its name to empty strings by a direct update.
	 */
	public void deleteBgImage(String pageId){
		this.executeNamedQuery("Page.deleteBgImage", new Object[]{pageId});
	}
}
