package quararix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's string helpers: the members that the module calls.
 */
public class StringUtil {

	/** The UI texts, one set for every locale, read from quararix/language.properties. */
	private static final Properties language = new Properties();

	private static final Pattern LANGUAGE_KEY = Pattern.compile("\\$\\{(\\w+)\\}");

	static {
		try (InputStream in = StringUtil.class.getClassLoader().getResourceAsStream("quararix/language.properties")) {
			if (in != null) {
				language.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read quararix/language.properties", e);
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Replaces every occurrence of from with to, without regular expressions. */
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/** The UI text of the key, or the key itself when it has none. */
	public static String getLanguageValue(String key) {
		return language.getProperty(key, key);
	}

	/** Replaces each ${key} in the text with its UI text. */
	public static String replaceLanguage(String text, Locale locale) {
		return LANGUAGE_KEY.matcher(text).replaceAll(m -> Matcher.quoteReplacement(getLanguageValue(m.group(1))));
	}

	/** The text of an HTML fragment: tags dropped, line breaks as CRLF, the common entities decoded. */
	public static String html2Text(String html) {
		if (html == null) {
			return null;
		}
		String text = html.replaceAll("(?i)<br\\s*/?>", "\r\n").replaceAll("<[^>]*>", "");
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	public static int indexOf(List<String> list, String s) {
		return list.indexOf(s);
	}

	/** Encodes the text in charset from and reads the bytes back in charset to; unchanged if either is empty. */
	public static String changeCharsetFromTo(String s, String from, String to) {
		if (s == null || isNullOrEmpty(from) || isNullOrEmpty(to)) {
			return s;
		}
		return new String(s.getBytes(Charset.forName(from)), Charset.forName(to));
	}

	/** Encodes the text in the default charset and reads the bytes back in charset to. */
	public static String changeCharsetTo(String s, String to) {
		return changeCharsetFromTo(s, Charset.defaultCharset().name(), to);
	}

	/** Decodes Base64 text, with or without line breaks, into a string in the given charset. */
	public static String getFromBASE64ByEncoding(String s, String charset) {
		return s == null ? null : new String(Base64.getMimeDecoder().decode(s), Charset.forName(charset));
	}

	/** The UTF-8 bytes of the text as upper-case hex. */
	public static String strToHexStr(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	public static String toTraditionalChinese(String s) {
		throw new UnsupportedOperationException("StringUtil.toTraditionalChinese");
	}
}
