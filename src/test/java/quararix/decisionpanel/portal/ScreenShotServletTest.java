/*
 * Exercises ScreenShotServlet over real HTTP against the running program. Images go up as
 * multipart forms or as raw bytes on the pad path, then come back through the view, data and
 * download requests. Each request uses a fresh HttpClient with its own cookie store, so it stays
 * logged out unless client logs it in through RMIServlet. Page nodes are created directly in the
 * catalog tree, letting a folder's thumbnail be built from children shown on or hidden from the
 * pad.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.catalogtree.CatalogTreeModule;
import quararix.decisionpanel.portal.repository.Page;

public class ScreenShotServletTest {

	/**
	 * URI of the first LayoutServlet request. Servlet names resolved against it replace the last
	 * path segment, so they land under /vision/.
	 */
	private static URI base;

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		base = Program.post("/vision/LayoutServlet", "downloadType", "html").uri();
	}

	/** A client of its own session, logged in when asked. */
	static HttpClient client(boolean login) throws Exception {
		// A new CookieManager per client keeps each session apart. Login posts a URL-encoded
		// className, methodName and params form to RMIServlet, and the reply is discarded.
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		if (login) {
			client.send(HttpRequest.newBuilder(base.resolve("RMIServlet"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("className=UserManagerModule&methodName=login&params=%5B%22admin%22%5D"))
					.build(), HttpResponse.BodyHandlers.discarding());
		}
		return client;
	}

	/** POSTs a multipart form to a servlet, logged in when asked: fields in pairs, and one file under fileField. */
	static HttpResponse<byte[]> multipart(boolean login, String servlet, String fileField, String fileName, byte[] content, String... fields)
			throws Exception {
		// Fields come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		// The boundary is the fixed string b, so the file part comes last and the body closes with
		// --b--.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--b\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		return client(login).send(HttpRequest.newBuilder(base.resolve(servlet)).header("Content-Type", "multipart/form-data; boundary=b")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * A GET without login; If-Modified-Since is added only when a value is given.
	 */
	private static HttpResponse<byte[]> get(String query, String ifModifiedSince) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(base.resolve("ScreenShotServlet?" + query));
		if (ifModifiedSince != null) {
			request.header("If-Modified-Since", ifModifiedSince);
		}
		return client(false).send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * A 320 by 240 PNG of one colour, so the served bytes can be compared with the uploaded ones.
	 */
	private static byte[] png(Color color) throws Exception {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 240);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Adds a PAGE node straight to the catalog tree, with the id also used as name and alias;
	 * extended is the node's extended JSON, used here for showOnPad.
	 */
	private static void node(String parentId, String id, String extended) {
		Page page = new Page();
		page.setId(id);
		page.setName(id);
		page.setAlias(id);
		CatalogTreeModule.getInstance().createResourceNode(parentId, page, "PAGE", 0, extended);
	}

	@Test
	public void uploadedScreenShotIsServedAndCachedByLastModified() throws Exception {
		byte[] image = png(Color.RED);
		HttpResponse<byte[]> upload = multipart(true, "ScreenShotServlet", "screenShotFile", "shot.png", image, "type", "upload",
				"screenShotPageId", "ssTestUpload");
		assertEquals("success", new String(upload.body(), StandardCharsets.UTF_8));
		HttpResponse<byte[]> view = get("type=view&pageId=ssTestUpload", null);
		assertArrayEquals(image, view.body());
		// Sending back the served Last-Modified gives 304, while an earlier date gives 200.
		String lastModified = view.headers().firstValue("Last-Modified").get();
		assertEquals(304, get("type=view&pageId=ssTestUpload", lastModified).statusCode());
		assertEquals(200, get("type=view&pageId=ssTestUpload", "Sat, 01 Jan 2000 00:00:00 GMT").statusCode());
	}

	@Test
	public void fileOfAnotherTypeIsRefused() throws Exception {
		// A .txt file is refused with a reply calling parent.alert, and nothing is stored, so view
		// answers 404.
		HttpResponse<byte[]> upload = multipart(true, "ScreenShotServlet", "screenShotFile", "notes.txt", "text".getBytes(),
				"type", "upload", "screenShotPageId", "ssTestRefused");
		assertTrue(new String(upload.body(), StandardCharsets.UTF_8).contains("parent.alert"));
		assertEquals(404, get("type=view&pageId=ssTestRefused", null).statusCode());
	}

	@Test
	public void uploadsNeedTheRight() throws Exception {
		node("PUBLIC_PAGES", "ssTestPad", null);
		byte[] image = png(Color.BLUE);
		// Without login, both the form upload and the raw pad upload get 401 and nothing is
		// stored. With login the pad upload is stored, and data returns it base64, decoded with
		// the MIME decoder, which allows line breaks.
		assertEquals(401, multipart(false, "ScreenShotServlet", "screenShotFile", "shot.png", image, "type", "upload",
				"screenShotPageId", "ssTestPad").statusCode());
		HttpRequest upload = HttpRequest.newBuilder(base.resolve("ScreenShotServlet?type=uploadFromIPad&pageId=ssTestPad"))
				.POST(HttpRequest.BodyPublishers.ofByteArray(image)).build();
		assertEquals(401, client(false).send(upload, HttpResponse.BodyHandlers.discarding()).statusCode());
		assertEquals(404, get("type=view&pageId=ssTestPad", null).statusCode());
		assertEquals(200, client(true).send(upload, HttpResponse.BodyHandlers.discarding()).statusCode());
		byte[] data = get("type=data&pageId=ssTestPad", null).body();
		assertArrayEquals(image, Base64.getMimeDecoder().decode(data));
	}

	@Test
	public void folderThumbnailTilesTheChildrenShownOnThePad() throws Exception {
		node("PUBLIC_PAGES", "ssTestFolder", null);
		// With the alias set to null, the download header still names the folder by its id,
		// ssTestFolder.
		PortalHomeAndBrowseTest.sql("update t_restree set c_resalias = null where c_resid = ?", "ssTestFolder");
		node("ssTestFolder", "ssTestOnPad", "{\"showOnPad\":true}");
		node("ssTestFolder", "ssTestOffPad", "{\"showOnPad\":false}");
		multipart(true, "ScreenShotServlet", "screenShotFile", "a.png", png(Color.RED), "type", "upload", "screenShotPageId", "ssTestOnPad");
		multipart(true, "ScreenShotServlet", "screenShotFile", "b.png", png(Color.GREEN), "type", "upload", "screenShotPageId", "ssTestOffPad");
		// The folder has no shot of its own, so view builds a 168 by 122 thumbnail from its
		// children. The red page shown on the pad covers the pixel at (40, 30). The pixel 84 to
		// the right, half the width over, is fully transparent, so the hidden green page is not
		// drawn.
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(get("type=view&pageId=ssTestFolder", null).body()));
		assertEquals(168, thumb.getWidth());
		assertEquals(122, thumb.getHeight());
		Color onPad = new Color(thumb.getRGB(40, 30), true);
		assertTrue(onPad.getRed() > 240 && onPad.getGreen() < 15 && onPad.getAlpha() == 255);
		assertEquals(0, new Color(thumb.getRGB(84 + 40, 30), true).getAlpha());
		assertEquals("attachment;filename=ssTestFolder",
				get("type=download&pageId=ssTestFolder", null).headers().firstValue("Content-Disposition").get());
	}
}
