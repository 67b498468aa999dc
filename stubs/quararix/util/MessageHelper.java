package quararix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the host's message lookup: a class's messages are read from the properties file of
 * its own name beside it, e.g. DecisionPanelErrorCode.properties.
 */
public class MessageHelper {

	private final Properties messages = new Properties();

	private MessageHelper(Class<?> owner) {
		String name = owner.getSimpleName() + ".properties";
		try (InputStream in = owner.getResourceAsStream(name)) {
			if (in != null) {
				messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + name, e);
		}
	}

	public static MessageHelper getInstance(Class<?> owner) {
		return new MessageHelper(owner);
	}

	/** The server's locale: there is one set of texts. */
	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	/** The message of the key, or the key itself when it has none. */
	public String getMessage(String key) {
		return messages.getProperty(key, key);
	}
}
