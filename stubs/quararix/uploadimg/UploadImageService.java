package quararix.uploadimg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.QuararixException;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;

/**
 * Stand-in for the host's uploaded image service. The images are rows of the host table
 * t_upload_image, by name, and their export and import come with the catalog export and import: an
 * uploadImage element whose text is the image in base64.
 */
public class UploadImageService implements IUploadImageService {

	private static final UploadImageService instance = new UploadImageService();

	private DAOModule daoModule;

	public static UploadImageService getInstance() {
		return instance;
	}

	public void setDaoModule(DAOModule daoModule) {
		this.daoModule = daoModule;
	}

	/** Writes the stored image of that name as an uploadImage element; nothing when there is none. */
	public void exportUploadImage(String name, TransformerHandler handler) throws SAXException {
		byte[] content;
		try (Connection conn = daoModule.getConnection();
				PreparedStatement prep = conn.prepareStatement("select c_content from t_upload_image where c_name = ?")) {
			prep.setString(1, name);
			try (ResultSet rs = prep.executeQuery()) {
				if (!rs.next()) {
					return;
				}
				content = rs.getBytes(1);
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "", "name", "CDATA", name);
		handler.startElement("", "", "uploadImage", attrs);
		char[] text = Base64.getEncoder().encodeToString(content).toCharArray();
		handler.characters(text, 0, text.length);
		handler.endElement("", "", "uploadImage");
	}

	/** Stores each uploadImage child of the element, in place of a stored image of the same name. */
	public void importUploadImage(Element element) {
		NodeList images = element.getElementsByTagName("uploadImage");
		try (Connection conn = daoModule.getConnection()) {
			for (int i = 0; i < images.getLength(); i++) {
				Element image = (Element) images.item(i);
				try (PreparedStatement prep = conn.prepareStatement("delete from t_upload_image where c_name = ?")) {
					prep.setString(1, image.getAttribute("name"));
					prep.executeUpdate();
				}
				try (PreparedStatement prep = conn.prepareStatement("insert into t_upload_image (c_name, c_content) values (?, ?)")) {
					prep.setString(1, image.getAttribute("name"));
					prep.setBytes(2, Base64.getMimeDecoder().decode(image.getTextContent()));
					prep.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}
}
