/*
 * Declares the registration points that other modules use to extend the decision panel: a provider
 * per module type, extra exporters, and custom portlet types keyed by a type string, on top of the
 * framework module contract.
 */
package quararix.decisionpanel;

import quararix.decisionpanel.extendexport.ExtendExporter;
import quararix.decisionpanel.moduleref.IDPModule;
import quararix.decisionpanel.moduleref.ModuleType;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.framework.IModule;

public interface IDecisionPanelModule extends IModule{
	/**
	 * 注册模块提供者，以供其他模块来使用
	 * @param type
	 * @param provider
	 */
	public void registerModuleProvider(ModuleType type, IDPModule provider);
	/**
	 * 注册导出实现类
	 * @param exporter
	 */
	public void registerExporter(ExtendExporter exporter);
	/**
	 * 注册自定义组件类型
	 * @param portletType
	 * @param portletClass
	 */
	public void registerPortlet(String portletType, Class<? extends AbstractPortlet> portletClass);

}
