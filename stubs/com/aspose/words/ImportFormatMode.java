package com.aspose.words;

/**
 * Small replacement of the outside word-processing library's choice of styles when documents are
 * joined.
 */
public enum ImportFormatMode {
	/**
	 * The library has more modes; this stub has only this one.
	 */
	KEEP_SOURCE_FORMATTING
}
