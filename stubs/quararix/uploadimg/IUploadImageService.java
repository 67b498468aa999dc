package quararix.uploadimg;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

/**
 * Stand-in for the host's uploaded image service: the members that the module calls.
 */
public interface IUploadImageService {

	void exportUploadImage(String name, TransformerHandler handler) throws SAXException;
}
