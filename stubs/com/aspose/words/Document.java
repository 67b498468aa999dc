package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Small replacement of the outside word-processing library's document: the members that the module
 * calls. It reads the text of an RTF document with the JDK's RTF reader and keeps it as paragraphs,
 * a table row as one paragraph with its cells apart by tabs; formatting and pictures are not kept.
 */
public class Document {

	private static final String WORDML = "http://schemas.microsoft.com/office/word/2003/wordml";

	private final List<String> paragraphs = new ArrayList<String>();

	/**
	 * Reads RTF only, unlike the library, which finds the stream's format itself.
	 */
	public Document(InputStream in) throws IOException, BadLocationException {
		// The JDK's reader skips table control words, so a cell end becomes a tab and a row end a paragraph end.
		String source = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)
				.replaceAll("(?<!\\\\)\\\\cell(?![a-z])", "\\\\tab").replaceAll("(?<!\\\\)\\\\row(?![a-z])", "\\\\par");
		DefaultStyledDocument rtf = new DefaultStyledDocument();
		new RTFEditorKit().read(new ByteArrayInputStream(source.getBytes(StandardCharsets.ISO_8859_1)), rtf, 0);
		String text = rtf.getText(0, rtf.getLength());
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		if (!text.isEmpty()) {
			paragraphs.addAll(Arrays.asList(text.split("\n", -1)));
		}
	}

	/** Appends the paragraphs of another document; with no formatting kept, every mode reads alike. */
	public void appendDocument(Document source, ImportFormatMode mode) {
		paragraphs.addAll(source.paragraphs);
	}

	/** Writes a WordML 2003 XML document with one paragraph per line of text and tabs as tab elements. */
	public void save(OutputStream out, WordML2003SaveOptions options) throws XMLStreamException {
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		xml.writeStartDocument("UTF-8", "1.0");
		xml.writeProcessingInstruction("mso-application", "progid=\"Word.Document\"");
		xml.writeStartElement("w", "wordDocument", WORDML);
		xml.writeNamespace("w", WORDML);
		xml.writeStartElement("w", "body", WORDML);
		for (String paragraph : paragraphs) {
			xml.writeStartElement("w", "p", WORDML);
			if (!paragraph.isEmpty()) {
				xml.writeStartElement("w", "r", WORDML);
				String[] parts = paragraph.split("\t", -1);
				for (int i = 0; i < parts.length; i++) {
					if (i > 0) {
						xml.writeEmptyElement("w", "tab", WORDML);
					}
					if (!parts[i].isEmpty()) {
						xml.writeStartElement("w", "t", WORDML);
						xml.writeCharacters(parts[i]);
						xml.writeEndElement();
					}
				}
				xml.writeEndElement();
			}
			xml.writeEndElement();
		}
		xml.writeEndDocument();
		xml.flush();
	}
}
