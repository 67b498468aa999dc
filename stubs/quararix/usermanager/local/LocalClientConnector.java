package quararix.usermanager.local;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Stand-in for the host's in-process connection to its report engines. The spreadsheet engine is
 * not rebuilt.
 */
public class LocalClientConnector {

	/** The connection runs in the same process, so there is nothing to open. */
	public void openWithCurrentUser() {
	}

	/** Nothing was opened, so there is nothing to close. */
	public void close() {
	}

	/** Nothing serves the spreadsheet engine's paths here, so a download finds nothing. */
	public void download(String path, String postData, ByteArrayOutputStream out) throws FileNotFoundException {
		throw new FileNotFoundException(path);
	}
}
