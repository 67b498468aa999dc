package quararix.util;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

	public static void downloadFile(HttpServletRequest request, HttpServletResponse response, ServletOutputStream os,
			String fileId) {
		throw new UnsupportedOperationException("ExportUtil.downloadFile");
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
