package com.aspose.words;

/**
 * Small replacement of the outside word-processing library's option to save as WordML 2003 XML.
 */
public class WordML2003SaveOptions {
}
