package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Small replacement of the outside PDF library's document: the members that the module calls. It
 * hands on to PDFBox.
 */
public class Document {

	private final PDDocument document;
	private final PageCollection pages;

	/** An empty document. */
	public Document() {
		this(new PDDocument());
	}

	public Document(InputStream in) throws IOException {
		this(Loader.loadPDF(in.readAllBytes()));
	}

	private Document(PDDocument document) {
		this.document = document;
		this.pages = new PageCollection(document);
	}

	public PageCollection getPages() {
		return pages;
	}

	public void save(OutputStream out) throws IOException {
		document.save(out);
	}
}
