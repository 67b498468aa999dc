package quararix.framework;

import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Stand-in for the host's framework configuration, WEB-INF/framework.xml. It holds no licence.
 */
public class FrameworkConfiguration {

	private static final FrameworkConfiguration instance = new FrameworkConfiguration();

	private Document document;

	protected FrameworkConfiguration() {
	}

	public static FrameworkConfiguration getInstance() {
		return instance;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Map<Integer, Object> getLicenseMap() {
		return Collections.emptyMap();
	}
}
