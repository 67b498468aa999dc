package com.aspose.words;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small replacement of the outside word-processing library's document: the members that the module
 * calls. Reading, joining and writing documents belongs to a later issue.
 */
public class Document {

	public Document(InputStream in) {
		throw new UnsupportedOperationException("Document.Document");
	}

	public void appendDocument(Document source, ImportFormatMode mode) {
		throw new UnsupportedOperationException("Document.appendDocument");
	}

	public void save(OutputStream out, WordML2003SaveOptions options) {
		throw new UnsupportedOperationException("Document.save");
	}
}
