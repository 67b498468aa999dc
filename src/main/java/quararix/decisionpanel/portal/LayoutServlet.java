/*
 * Uploads and downloads HTML page layouts stored through LayoutDAO. A request carrying a
 * downloadType parameter goes to doDownload; any other request is parsed as a multipart upload,
 * and the uploaded file's bytes are stored as MIME Base64 text in the layout's content. Download
 * reverses this by decoding the stored text back to bytes. Both paths report their outcome by
 * writing a small script through sendMessage, which hands a localized message to the parent
 * frame's dialog callback or to its alert.
 */
package quararix.decisionpanel.portal;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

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
import quararix.decisionpanel.portal.repository.Layout;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.util.HttpUtil;
import quararix.util.StringUtil;

import java.util.Base64;

/**
 * 导入主页布局
 */
public class LayoutServlet extends HttpServlet {
	/**
	 * Does nothing with the configuration; every value the servlet uses is read from the
	 * individual request.
	 */
	public void init(ServletConfig config) throws ServletException {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// GET is handled exactly like POST, so a plain link that carries downloadType reaches the
		// download path.
		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String type = request.getParameter("downloadType");
		// Only presence is checked, so any value of downloadType, even an empty one, selects
		// download.
		if (null != type) {
			/** 下载文件 */
			doDownload(request, response);
			return;
		}
		try {

			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding("UTF-8");
			List<FileItem> itemList = upload.parseRequest(request);
			FileItem file = null;
			// Every part of the multipart body is visited but only the last one is kept, so with
			// several fields or files the final part is the one stored.
			for (FileItem fileItem : itemList) {
				file = fileItem;
			}
			// A multipart body with no parts ends the request without writing any message.
			if (file == null) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			@SuppressWarnings("deprecation")
			Base64.Encoder encode = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
			baos.write(encode.encode(file.getInputStream().readAllBytes()));
			// The form field name, not the file name, is used as the layout id that decides which
			// record is written.
			String id = file.getFieldName();

			String layoutContext = baos.toString("UTF-8");
			int len = request.getContentLength();
			// Content length counts the whole multipart body, so it is positive even for an empty
			// file; an empty encoding then means no file bytes arrived, and failure is reported.
			if (len > 0 && StringUtil.isNullOrEmpty(layoutContext)) {
				String info = StringUtil.getLanguageValue("Uploadfilefailed") + "!";
				sendMessage(response, info);
				return;
			}
			// Ids beginning with temp are always rebuilt: any existing record is deleted and a
			// fresh one is saved with the id as its name, a placeholder image and the html type.
			if (id.startsWith("temp")) {
				Layout aLayout;
				aLayout = LayoutDAO.getInstance().getById(id);
				if (aLayout != null) {
					LayoutDAO.getInstance().delete(aLayout);
				}
				aLayout = new Layout();
				aLayout.setId(id);
				aLayout.setName(id);
				aLayout.setUrl("");
				aLayout.setImg_url("img/user_layout.JPG");
				aLayout.setType("html");
				aLayout.setLayoutContent(layoutContext);
				aLayout.setDesc("");
				LayoutDAO.getInstance().save(aLayout);
			} else {
				// For any other id the layout must already exist; a null result makes the next
				// line throw, and the catch below turns that into the failure message.
				Layout aLayout = LayoutDAO.getInstance().getById(id);
				aLayout.setLayoutContent(layoutContext);
				LayoutDAO.getInstance().update(aLayout);
			}
			String info = StringUtil.getLanguageValue("SuccessfullyuploadedHTMLlayoutfile") + "!";
			sendMessage(response, info);
		} catch (Exception e) {
			// Any exception, including parse or DAO errors, is printed and reported as a generic
			// upload failure.
			e.printStackTrace();
			String info = StringUtil.getLanguageValue("Uploadfilefailed") + "!";
			sendMessage(response, info);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doDownload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String layoutId = request.getParameter("layoutId");
		Base64.Decoder decoder = Base64.getMimeDecoder();
		try {
			Layout layout = null;
			// Without a layoutId the layout stays null, and the "upload first" message is sent.
			if (layoutId != null) {
				layout = LayoutDAO.getInstance().load(layoutId);
			}
			if (layout != null) {
				byte[] fileContent = null;
				// A layout with no stored content downloads as an empty file instead of failing.
				if (layout.getLayoutContent() == null) {
					fileContent = new byte[0];
				} else {
					fileContent = decoder.decode(layout.getLayoutContent());
				}
				String name = layout.getName();
				// Falls back to the id when the stored name is null or empty, so the file is still
				// named, for example id.html.
				if (StringUtil.isNullOrEmpty(name)) {
					name = layoutId;
				}

				HttpUtil.setContentDisposition(request, response, name + ".html");
				String mimeType = request.getSession().getServletContext().getMimeType("html");
				// When the container maps no type for this lookup, a generic binary type is used.
				if (mimeType == null) {
					mimeType = "application/octet-stream";
				}
				response.setContentType(mimeType + ";charset=UTF-8");
				BufferedOutputStream buff = new BufferedOutputStream(response.getOutputStream());
				buff.write(fileContent);
				buff.flush();
				buff.close();
			} else {
				String info = StringUtil.getLanguageValue("Pleaseuploadthefilefirst") + "!";
				sendMessage(response, info);
			}
		} catch (Exception e) {
			Logger.getLogger(getClass()).error(e.getMessage(), e);
			String msg = e.getMessage();
			if (e instanceof QuararixException) {
				String detail = ((QuararixException) e).getDetail();
				if (detail != null) {
					msg += " " + detail;
				}
			}
			if (msg != null) {
				// Prefixes every single quote, newline, carriage return and tab with a backslash
				// so the text cannot close the single-quoted script string built in sendMessage;
				// for example it's becomes it\'s.
				msg = msg.replaceAll("('|\n|\r|\t)", "\\\\$0");
			}
			// The embedded ', ' splits the quoted argument in sendMessage into two, so
			// callbackHandler receives the label plus detail first and the bare localized label
			// second, while alert shows only the first.
			String info = StringUtil.getLanguageValue("Downloadfilefailed") + ":" + msg + "', '" + StringUtil.getLanguageValue("Downloadfilefailed");
			sendMessage(response, info);
		}
	}

	public void sendMessage(HttpServletResponse response, String message) {
		String info = message;
		// Blanks Content-Disposition so that a disposition already set by doDownload does not turn
		// this script into a saved file.
		response.setHeader("Content-Disposition", "");
		response.setContentType("text/html; charset=UTF-8");
		StringBuffer sb = new StringBuffer();
		sb.append("<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/></head>");
		sb.append("<script>");
		// The script addresses the parent window, so it acts only when the response is loaded
		// inside a frame; it uses the dialog callback when one exists and otherwise falls back to
		// alert.
		sb.append("  if(parent.dialog && parent.dialog.callbackHandler){");
		sb.append("    parent.dialog.callbackHandler('" + info + "');");
		sb.append("  }else{");
		sb.append("    parent.alert('" + info + "');");
		sb.append("  }");
		sb.append("</script>");
		info = sb.toString();
		try {
			// Write errors are printed and swallowed, so the caller never learns that the message
			// was lost.
			response.getOutputStream().write(info.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
