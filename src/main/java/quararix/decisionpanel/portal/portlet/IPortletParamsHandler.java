package quararix.decisionpanel.portal.portlet;

import java.util.List;

import quararix.param.IParameter;

/**
 * Portlet盯盘参数接口类
 *
 */
public interface IPortletParamsHandler {
    
    /**
     * 返回指定Portlet的参数列表，该列表应该与该Portlet在进行导出时上传参数值相一致。
     * @param portletId
     * @return
     */
    public  List<IParameter> getParameters(String portletId);

}
