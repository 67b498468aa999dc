package com.tonbeller.jpivot.olap.mdxparse;

/**
 * Small replacement of the outside OLAP library's MDX formatter: the calling thread's formatter,
 * created for an export and cleared after it.
 */
public class MDXFormatter {

	private static final ThreadLocal<MDXFormatter> current = new ThreadLocal<MDXFormatter>();

	public static void newFormatter() {
		current.set(new MDXFormatter());
	}

	public static void clearFormatter() {
		current.remove();
	}
}
