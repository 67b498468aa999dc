package quararix.uploadimg;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's uploaded image service. The images are stored in the database, and
 * their export and import come with the catalog export and import.
 */
public class UploadImageService implements IUploadImageService {

	private static final UploadImageService instance = new UploadImageService();

	public static UploadImageService getInstance() {
		return instance;
	}

	public void exportUploadImage(String name, TransformerHandler handler) {
		throw new UnsupportedOperationException("UploadImageService.exportUploadImage");
	}

	public void importUploadImage(Element element) {
		throw new UnsupportedOperationException("UploadImageService.importUploadImage");
	}
}
