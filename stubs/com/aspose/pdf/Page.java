package com.aspose.pdf;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Small replacement of the outside PDF library's page: a PDFBox page.
 */
public class Page {

	private final PDPage page;

	Page(PDPage page) {
		this.page = page;
	}

	PDPage getPage() {
		return page;
	}
}
