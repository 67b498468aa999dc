package quararix.metadata.assist;

import java.util.List;

/**
 * Stand-in for the host's reference record: the ids a resource refers to, its content and its
 * catalog path.
 */
public class RefResource {

	private final List<String> refIds;
	private final String content;
	private final String path;

	public RefResource(List<String> refIds, String content, String path) {
		this.refIds = refIds;
		this.content = content;
		this.path = path;
	}

	public List<String> getRefIds() {
		return refIds;
	}

	public String getContent() {
		return content;
	}

	public String getPath() {
		return path;
	}
}
