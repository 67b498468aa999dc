package com.aspose.pdf;

/**
 * Small replacement of the outside PDF library's page; its content comes with reading PDF files, in a
 * later issue.
 */
public class Page {
}
