/*
 * Editable page resource carrying an icon path, parameter configuration and layout, extension text
 * and the style for child pages. It also holds flags for whether the page has children, opens in a
 * new window and shows favorites, plus a background image and its name.
 */
package quararix.decisionpanel.portal;

import quararix.repository.IEditableResource;

public interface IPage extends IEditableResource {

    String getIconpath();

    void setIconpath(String iconpath);

    String getParamConfig();

    void setParamConfig(String paramConfig);

    String getParamLayout();

    void setParamLayout(String paramLayout);

    String getExtended();

    void setExtended(String extended);

    String getChildStyle();

    void setChildStyle(String childStyle);
    
    /**
     * Boolean properties use the is-prefix for their getters, while the other properties are
     * strings.
     */
    boolean isHasChild();

    void setHasChild(boolean hasChild);
    
    boolean isOpenInNewWindows();

    void setOpenInNewWindows(boolean openInNewWindows);
    
    boolean isShowFavorite();

    void setShowFavorite(boolean showFavorite);
    
    String getBgImageName();

    void setBgImageName(String bgImageName);

    String getBgImage();

    void setBgImage(String bgImage);
    

}
