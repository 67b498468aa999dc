package quararix.macro;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's macro engine, which is not rebuilt: it holds no macros, so there is
 * nothing to list, write, keep or run.
 */
public class MacroService implements IMacroService {

	public List<? extends IMacroModule> getMacroModules(String clientId, String resId, String targetName, String event) {
		return new ArrayList<IMacroModule>();
	}

	public List<? extends IMacroModule> getMacroModulesByResId(String resId) {
		return new ArrayList<IMacroModule>();
	}

	public List<? extends IMacroGuide> getMacroGuidesByResId(String resId) {
		return new ArrayList<IMacroGuide>();
	}

	public List<? extends IResourcePack> getResourcePacksByType(String resType) {
		return new ArrayList<IResourcePack>();
	}

	public void createMacroModuleElement(IMacroModule module, TransformerHandler handler) {
	}

	public void createMacroGuideElement(IMacroGuide guide, TransformerHandler handler) {
	}

	public void importMacroModule(Element element) {
	}

	public void importMacroGuide(Element element) {
	}

	public void fire(Object source, String targetType, String event, Object data, boolean flag) {
	}
}
