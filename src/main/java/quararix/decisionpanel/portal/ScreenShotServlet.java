/*
 * Serves and stores page thumbnails, which are kept as MIME Base64 text in ScreenShot records.
 * doGet hands every request to doPost, which takes one of three routes: a raw image body marked
 * uploadFromIPad in the query string, a multipart form upload, or a download, view or data read. A
 * write needs the CUSTOM_PAGE_SCREENSHOT right and either updates the page's existing record or
 * saves a new one with a generated id. On a read, autoGenThumbWhenNeed may build a 168x122 PNG
 * from up to four child-page shots and persist it. The bytes are then returned with a
 * Last-Modified header.
 */
package quararix.decisionpanel.portal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.portal.repository.ScreenShot;
import quararix.decisionpanel.portal.repository.ScreenShotDAO;
import quararix.net.sf.json.JSONException;
import quararix.net.sf.json.JSONObject;
import quararix.util.Lanczos;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

import java.util.Base64;

/**
 * 显示Dashboard类页面的缩略图
 */
public class ScreenShotServlet extends HttpServlet {
	
	private static final Logger log = Logger.getLogger(ScreenShotServlet.class);
	
	public ScreenShotServlet() {
	}

	public void init(ServletConfig config) throws ServletException {
	}

	/**
	 * GET requests take the same routing as POST, so a read by plain URL and an upload both land
	 * in doPost.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String queryString = request.getQueryString();
		// This route is found by a substring of the raw query string, not by a parsed parameter.
		// It is checked before any multipart parsing because here the request body is the image
		// bytes themselves.
		if(queryString != null && queryString.contains("type=uploadFromIPad")){
		    if (!DecisionPanelModule.getInstance().getUserManagerModule().isCurUserFuncTypeAccessible("CUSTOM_PAGE_SCREENSHOT")) {
                response.sendError(401);
                return;
            }
			// The page id is whatever follows the last '=' in the query string; for example,
			// type=uploadFromIPad&pageId=p1 gives p1.
			String pageId = queryString.substring(queryString.lastIndexOf('=') + 1);

			// An existing record for the page is reused, so each page keeps a single screenshot.
			// Otherwise a new record gets a fresh id and the page id.
			ScreenShot screenShot = ScreenShotDAO.getInstance().getByPageId(pageId);
			boolean isExists = true;
			if(screenShot == null){
				isExists = false;
				screenShot = new ScreenShot();
				screenShot.setId(UUIDGenerator.generate());
				screenShot.setPageId(pageId);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Content is stored as MIME Base64 with 76-character lines split by the platform line
			// separator. The read path uses the MIME decoder, which accepts those breaks.
			Base64.Encoder encoder = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
			baos.write(encoder.encode(request.getInputStream().readAllBytes()));
			screenShot.setContent(baos.toString());
			ICatalogElement element = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(pageId);
			String alias = element.getAlias();
			// The stored name is the catalog element's alias, or its name when the alias is null
			// or empty.
			if(StringUtil.isNullOrEmpty(alias)){
				alias = element.getName();
			}
			screenShot.setName(alias);

			// Replacing a record clears its auto-generate flag, so autoGenThumbWhenNeed returns
			// early and no longer overwrites this uploaded image with a composite.
			if (isExists) {
				screenShot.setAutoGenerate(false);
				ScreenShotDAO.getInstance().update(screenShot);
			} else {
				ScreenShotDAO.getInstance().save(screenShot);
			}
			return;
		}
		String type = request.getParameter("type");
		// Any type other than the three read modes is handled as a multipart upload. The type is
		// then cleared and taken again from the form fields.
		if(!StringUtil.equals(type, "download") && !StringUtil.equals(type, "view") && !StringUtil.equals(type, "data")){
			try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setHeaderEncoding("UTF-8");
				List<FileItem> itemList = upload.parseRequest(request);
				FileItem file = null;
				String pageId = null;
				type = null;
				// A later field with the same name overwrites an earlier one, so the last
				// screenShotFile, screenShotPageId or type field wins.
				for(FileItem item : itemList) {
					String fieldName = item.getFieldName();
					if(fieldName.equals("screenShotFile")){
						file = item;
					}else if(fieldName.equals("screenShotPageId")){
						pageId = item.getString("UTF-8");
					}else if(fieldName.equals("type")){
						type = item.getString("UTF-8");
					}
				}
				// A form without type=upload ends with an empty response. The rights check runs
				// only once the form is known to be an upload.
				if(!StringUtil.equals(type, "upload")){
					return;
				}
				if (!DecisionPanelModule.getInstance().getUserManagerModule().isCurUserFuncTypeAccessible("CUSTOM_PAGE_SCREENSHOT")) {
					response.sendError(401);
					return;
				}
				
				// A missing file or page id also ends with an empty response and no error status.
				if(file == null || StringUtil.isNullOrEmpty(pageId)){
					return;
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Base64.Encoder encoder = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
				baos.write(encoder.encode(file.getInputStream().readAllBytes()));
				// The extension test uses the lower-cased client file name, so X.PNG passes. That
				// lower-cased name, not the page alias, becomes the record name on this route.
				String fileName = file.getName().toLowerCase();
				if (fileName.endsWith(".png") || fileName.endsWith(".jpg")|| fileName.endsWith(".jpeg")|| fileName.endsWith(".icon")
				        || fileName.endsWith(".bmp") || fileName.endsWith("gif")) {
					ScreenShot screenShot = ScreenShotDAO.getInstance().getByPageId(pageId);
					boolean isExists = true;
					if (screenShot == null) {
						isExists = false;
						screenShot = new ScreenShot();
						screenShot.setId(UUIDGenerator.generate());
						screenShot.setPageId(pageId);
					}
					screenShot.setContent(baos.toString());
					screenShot.setName(fileName);

					if (isExists) {
						screenShot.setAutoGenerate(false);
						ScreenShotDAO.getInstance().update(screenShot);
					} else {
						ScreenShotDAO.getInstance().save(screenShot);
					}

					// Success is reported as the plain text success.
					response.getOutputStream().write("success".getBytes("UTF-8"));
				}else{
					// A rejected file type gets a small HTML page whose script calls alert on the
					// parent window with localized messages.
					StringBuffer sb = new StringBuffer();
					sb.append("<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/></head>");
					sb.append("<script>");
					sb.append("parent.alert('"+StringUtil.getLanguageValue("Filetypeisnotcorrect")+StringUtil.getLanguageValue("Exclamation")+"')");
					sb.append("</script>");
					String info = sb.toString();
                    response.getOutputStream().write(info.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				// Any failure while parsing or saving returns an HTML page with an empty script,
				// so the caller sees no message.
				e.printStackTrace();
				String info = "";
				StringBuffer sb = new StringBuffer();
				sb.append("<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/></head>");
				sb.append("<script>");
				sb.append("  ");
				sb.append("</script>");
				info = sb.toString();
                response.getOutputStream().write(info.getBytes("UTF-8"));
			}
			return;
		}
		// In the read modes, screenShotId selects the record directly when it is given; otherwise
		// the page id is used.
		String screenShotId = request.getParameter("screenShotId");
		String pageId = request.getParameter("pageId");
		Base64.Decoder decoder = Base64.getMimeDecoder();
		try {
			ScreenShot screenShot = null;
			if (screenShotId != null) {
				screenShot = ScreenShotDAO.getInstance().load(screenShotId);
			} else {
				screenShot = ScreenShotDAO.getInstance().getByPageId(pageId);
			}
			try {
				// This call also runs when the record was loaded by id, but it acts only when
				// pageId is present. A QuararixException here leads to the 404 reply below.
				screenShot = autoGenThumbWhenNeed(screenShot, pageId);
			} catch (QuararixException e) {
				log.error(e);
				screenShot = null;
			}
			if (screenShot != null) {
				// getDateHeader returns -1 when the header is absent, so the check runs only for a
				// sent header. Times are compared in whole seconds; unless the record's date is
				// newer than the client's copy, the reply is 304.
				long ifModifiedSince = request.getDateHeader("If-Modified-Since");
				if (ifModifiedSince > 0) {
					Date date = screenShot.getLastModifiedDate();
					if (date != null && date.getTime() / 1000 > ifModifiedSince / 1000) {
					} else {
						response.sendError(304);
						return;
					}
				}

				// A record without a date is stamped with the current time, so every such response
				// looks freshly modified.
				Date date = screenShot.getLastModifiedDate();
				if (date == null) {
					date = new Date();
				}
				response.setDateHeader("Last-Modified", date.getTime());

				// The data mode sends the stored Base64 text unchanged, while view and download
				// send the decoded image bytes. Null content gives an empty body.
				byte[] fileContent;
				if (screenShot.getContent() == null) {
					fileContent = new byte[0];
				} else if (StringUtil.equals(type, "data")) {
					fileContent = screenShot.getContent().getBytes();
				} else {
					fileContent = decoder.decode(screenShot.getContent());
				}
				String name = screenShot.getName();
				// The name is URL-encoded for the Content-Disposition header, which only download
				// sets. A null name throws here and ends in the 500 reply below.
				name = URLEncoder.encode(name, "UTF-8");

				if (StringUtil.equals(type, "download")) {
					response.setHeader("Content-Disposition", "attachment;filename=" + name);
				}
				// The content type comes from the context's mapping for the fixed string gif, not
				// from the stored image. When no mapping exists it falls back to octet-stream.
				String mimeType = request.getSession().getServletContext().getMimeType("gif");
				if (mimeType == null)
					mimeType = "application/octet-stream";
				response.setContentType(mimeType);
				BufferedOutputStream buff = new BufferedOutputStream(response.getOutputStream());
				buff.write(fileContent);
				buff.flush();
				buff.close();
			} else {
				response.sendError(404);
			}
		} catch (Exception e) {
			// Any exception during lookup, generation or writing is logged and answered with 500.
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			response.sendError(500);
			return;
		}
	}


	/**
	 * Rebuilds a page's thumbnail from its children's screenshots. It returns the given record
	 * untouched when there is no page id, when the record is not marked auto-generate, or when the
	 * page has no children. Otherwise it redraws only if a kept child shot is undated or newer
	 * than the record, and it returns null when the record ends up with no content.
	 */
	private ScreenShot autoGenThumbWhenNeed(ScreenShot screenShot, String pageId) throws IOException {
		if (pageId == null)
			return screenShot;

		if (screenShot != null && !screenShot.isAutoGenerate()) {
			return screenShot;
		}

		List<? extends ICatalogElement> children = DecisionPanelModule.getInstance().getCatalogTreeModule().getChildElements(pageId);

		if (children.size() == 0) {
			return screenShot;
		}

		// A fresh record starts at time zero, so any child shot dated after the epoch counts as
		// newer and forces a first composite. The record gets an id only when it is saved.
		if (screenShot == null) {
			screenShot = new ScreenShot();
			screenShot.setPageId(pageId);
			screenShot.setAutoGenerate(true);
			ICatalogElement element = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(pageId);
			screenShot.setName(StringUtil.isNullOrEmpty(element.getAlias()) ? element.getName() : element.getAlias());
			screenShot.setLastModifiedDate(new Date(0));
		}

		int cnt = 0;
		boolean needGenerate = false;
		Date screenShotDate = screenShot.getLastModifiedDate();
		long screenShotTime = screenShotDate != null ? screenShotDate.getTime() : 0;

		List<ScreenShot> shots = new ArrayList<ScreenShot>();
		// Children are taken in order. One without showOnPad, or without a stored shot, is skipped
		// but still uses one of the ten places; the scan stops after four shots are kept.
		for (int i = 0; i < children.size()&&i<10; i++) {
			ICatalogElement child = children.get(i);
			String exstr = child.getExtended();
			JSONObject extended = null;
			// Extended JSON that cannot be parsed is logged and treated as showOnPad false.
			if (!StringUtil.isNullOrEmpty(exstr))
				try {
					extended = new JSONObject(exstr);
				} catch (JSONException e) {
					log.error(e);
				}

			boolean showOnPad = extended != null && extended.optBoolean("showOnPad");

			if (showOnPad) {
				ScreenShot shot = ScreenShotDAO.getInstance().getByPageId(child.getId());
				if (shot != null) {
					Date last = shot.getLastModifiedDate();
					if (last == null || last.getTime() > screenShotTime) {
						needGenerate = true;
					}
					shots.add(shot);
					if (++cnt == 4)
						break;
				}
			}
		}

		if (needGenerate) {
			BufferedImage image = new BufferedImage(168, 122, BufferedImage.TYPE_4BYTE_ABGR);
			for (int i = 0; i < shots.size(); i++) {
				ScreenShot shot = shots.get(i);
				// A Graphics2D is taken and disposed for each child. If ImageIO cannot read a
				// child's bytes it returns null, the next line throws, and the request ends with
				// 500.
				Graphics2D g2d = (Graphics2D) image.getGraphics();
				Base64.Decoder decoder = Base64.getMimeDecoder();
				byte[] buff = decoder.decode(shot.getContent());
				BufferedImage childImg = ImageIO.read(new ByteArrayInputStream(buff));
				int width = childImg.getWidth(null);
				int height = childImg.getHeight(null);

				// Each shot is scaled to fit a 64x45 cell while keeping its aspect ratio. For
				// example, 1024x768 gives r = min(0.0625, 0.0586) = 0.0586, which is about 60x45.
				double r = Math.min(64.0 / width, 45.0 / height);

				childImg = Lanczos.resizeImage(childImg, r);

				width = childImg.getWidth(null);
				height = childImg.getHeight(null);
				// 子页面缩略图按2x2网格排列
				g2d.drawImage(childImg, 84 * (i % 2) + 10, 61 * (i / 2) + 8, null);
				g2d.dispose();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, "PNG", baos);
			// The composite is stored as MIME Base64 like an upload, so the read path decodes both
			// the same way.
			screenShot.setContent(Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(baos.toByteArray()));

			if (screenShot.getId() == null) {
				screenShot.setId(UUIDGenerator.generate());
				ScreenShotDAO.getInstance().save(screenShot);
			} else {
				ScreenShotDAO.getInstance().update(screenShot);
			}
		}

		// With no composite drawn and no earlier content, the method returns null and the caller
		// answers 404.
		if (screenShot.getContent() == null) {
			screenShot = null;
		}

		return screenShot;
	}
}
