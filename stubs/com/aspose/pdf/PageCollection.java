package com.aspose.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Small replacement of the outside PDF library's page list: the members that the module calls, over
 * the pages of a PDFBox document.
 */
public class PageCollection {

	private final PDDocument document;

	PageCollection(PDDocument document) {
		this.document = document;
	}

	public int size() {
		return document.getNumberOfPages();
	}

	/** The page at a 1-based index. */
	public Page get_Item(int index) {
		return new Page(document.getPage(index - 1));
	}

	/**
	 * Appends a copy of a page, which may belong to another document; that document must stay open
	 * until this one is saved.
	 */
	public void add(Page page) throws IOException {
		document.importPage(page.getPage());
	}
}
