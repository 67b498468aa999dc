package quararix.util;

import java.util.UUID;

/**
 * Stand-in for the host's id generator.
 */
public class UUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
