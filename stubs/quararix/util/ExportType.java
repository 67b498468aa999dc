package quararix.util;

/**
 * Stand-in for the host's export type enum: each type with its file extension and content type.
 */
public enum ExportType {
	ANIMATEDGIF("gif", "image/gif"),
	EXCEL("xls", "application/vnd.ms-excel"),
	EXCEL2007("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
	HTML("html", "text/html"),
	JPEG("jpg", "image/jpeg"),
	MHT("mht", "message/rfc822"),
	PDF("pdf", "application/pdf"),
	PNG("png", "image/png"),
	WORD("doc", "application/msword");

	private final String extension;
	private final String contentType;

	private ExportType(String extension, String contentType) {
		this.extension = extension;
		this.contentType = contentType;
	}

	public String getExtension() {
		return extension;
	}

	public String getContentType() {
		return contentType;
	}
}
