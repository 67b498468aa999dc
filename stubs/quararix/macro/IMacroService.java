package quararix.macro;

import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;

/**
 * Stand-in for the host macro engine's service: the members that the module calls.
 */
public interface IMacroService {

	List<? extends IMacroModule> getMacroModules(String clientId, String resId, String targetName, String event);

	List<? extends IMacroModule> getMacroModulesByResId(String resId);

	List<? extends IMacroGuide> getMacroGuidesByResId(String resId);

	List<? extends IResourcePack> getResourcePacksByType(String resType);

	void createMacroModuleElement(IMacroModule module, TransformerHandler handler);

	void createMacroGuideElement(IMacroGuide guide, TransformerHandler handler);

	void importMacroModule(Element element);

	void importMacroGuide(Element element);

	/** Runs the macros that the given object's event triggers. */
	void fire(Object source, String targetType, String event, Object data, boolean flag);
}
