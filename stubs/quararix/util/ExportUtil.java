package quararix.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;

/**
 * Stand-in for the host's export helpers: the members that the module calls.
 */
public class ExportUtil {

	private static final ExportUtil instance = new ExportUtil();

	public static ExportUtil getInstance() {
		return instance;
	}

	/**
	 * Sends the file that the session keeps under fileId, FILE_DOWNLOAD_(the file name's UTF-8 bytes
	 * in hex)_(an id), with the content type kept beside it, once: the file is then dropped. An
	 * unknown id is not found.
	 */
	public static void downloadFile(HttpServletRequest request, HttpServletResponse response, ServletOutputStream os,
			String fileId) throws IOException {
		HttpSession session = request.getSession();
		File file = fileId == null ? null : (File) session.getAttribute(fileId);
		if (file == null || !file.isFile()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String hex = fileId.substring("FILE_DOWNLOAD_".length(), fileId.lastIndexOf('_'));
		byte[] name = new byte[hex.length() / 2];
		for (int i = 0; i < name.length; i++) {
			name[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		response.setContentType((String) session.getAttribute(fileId + "_ContentType"));
		HttpUtil.setContentDisposition(request, response, new String(name, StandardCharsets.UTF_8));
		Files.copy(file.toPath(), os);
		session.removeAttribute(fileId);
		session.removeAttribute(fileId + "_ContentType");
		file.delete();
	}

	/** The width in document points (72 an inch) of a width in screen pixels (96 an inch). */
	public static float getRelativeWidth(float width) {
		return width * 72 / 96;
	}

	/** Adds the elements of an HTML fragment, or of plain text, to the document. */
	public static void parseHtmlByHandler(Document doc, String html) throws IOException, DocumentException {
		for (Object element : HTMLWorker.parseToList(new StringReader(html), new StyleSheet())) {
			doc.add((Element) element);
		}
	}

	public class QuararixChunk extends Chunk {

		public QuararixChunk(String text) {
			super(text);
		}
	}

	public class QuararixParagraph extends Paragraph {

		public QuararixParagraph(String text) {
			super(text);
		}
	}
}
