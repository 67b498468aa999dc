package quararix.usermanager.local;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the host's in-process connection to its report engines. The spreadsheet engine is
 * not rebuilt.
 */
public class LocalClientConnector {

	/** The connection runs in the same process, so there is nothing to open. */
	public void openWithCurrentUser() {
	}

	public void download(String path, String postData, ByteArrayOutputStream out) {
		throw new UnsupportedOperationException("LocalClientConnector.download");
	}
}
