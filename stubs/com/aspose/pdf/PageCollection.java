package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement of the outside PDF library's page list: the members that the module calls.
 */
public class PageCollection {

	private final List<Page> pages = new ArrayList<Page>();

	public int size() {
		return pages.size();
	}

	/** The page at a 1-based index. */
	public Page get_Item(int index) {
		return pages.get(index - 1);
	}

	public void add(Page page) {
		pages.add(page);
	}
}
