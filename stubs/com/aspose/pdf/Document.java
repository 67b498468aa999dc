package com.aspose.pdf;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small replacement of the outside PDF library's document: the members that the module calls.
 * Reading and writing PDF files belongs to a later issue.
 */
public class Document {

	private final PageCollection pages = new PageCollection();

	public Document() {
	}

	public Document(InputStream in) {
		throw new UnsupportedOperationException("Document.Document");
	}

	public PageCollection getPages() {
		return pages;
	}

	public void save(OutputStream out) {
		throw new UnsupportedOperationException("Document.save");
	}
}
