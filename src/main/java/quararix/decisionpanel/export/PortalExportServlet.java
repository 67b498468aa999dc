/*
 * Exports a portal page in two requests. The first request finds the page's PageBO in the session,
 * either under a given clientId or by opening the page from pageId. It tells the report listeners,
 * has the exporter for the requested type write the page to a temp file, stores that file and its
 * content type in the session under a generated id, and redirects back to this servlet with
 * actionType=download. The second request then serves the stored file through
 * ExportUtil.downloadFile. Errors come back as a script that calls parent.alert, and an
 * ExportStatus sits in the session until the finally block removes it.
 */
package quararix.decisionpanel.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.decisionpanel.DecisionPanelErrorCode;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.export.page.AbstractPageExporter;
import quararix.decisionpanel.export.page.PageExcelExporter;
import quararix.decisionpanel.export.page.PageMHTExporter;
import quararix.decisionpanel.export.page.PagePdfExporter;
import quararix.decisionpanel.export.page.PageWordExporter;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.PortalModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.export.ExportStatus;
import quararix.freequery.report.IReportListener;
import quararix.oltp.FreeQueryModule;
import quararix.user.IUser;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.ExportUtil;
import quararix.util.HttpUtil;
import quararix.util.QuararixTaskHelper;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class PortalExportServlet extends HttpServlet {
	private static final long serialVersionUID = -5330376175209162269L;
	private static final Logger log = Logger.getLogger(PortalExportServlet.class);

	public PortalExportServlet() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// The encoding is set before any getParameter call, because it only applies to parameters
		// read afterwards.
		request.setCharacterEncoding("UTF-8");
		ServletOutputStream os = response.getOutputStream();
		String clientId = request.getParameter("clientId");
		String exportType = request.getParameter("type");
		String pageId = request.getParameter("pageId");
		String actionType = request.getParameter("actionType");
		String localCall = request.getParameter("loaclCall");
		Locale locale = CommonUtil.getInstance().getUserLocale(request);
		QuararixTaskHelper.startRequest(request);
		try {
			// The download request returns early, but the finally block still runs: it flushes and
			// closes the response, ends the task request and removes ExportStatus.
			if ("download".equals(actionType)) {
				ExportUtil.downloadFile(request, response, os, request.getParameter("filename"));
				return;
			}
			// With a clientId the page is taken to be open already; without one a pageId is
			// required, and the page is opened here and closed again after a successful export.
			boolean givenClientId = false;
			if (!StringUtil.isNullOrEmpty(clientId)) {
				givenClientId = true;
			} else if (StringUtil.isNullOrEmpty(pageId)) {
				throw new Exception(StringUtil.replaceLanguage("${Exportpageisnotspecified}${Exclamation}", locale));
			}

			if (DecisionPanelModule.getInstance().getStateModule().getCurrentUser() == null) {
				throw new QuararixException(FreeQueryErrorCode.CLIENT_USER_NOT_LOGIN);
			}
			ExportStatus status = new ExportStatus();
			// The status is stored before any export work starts so it can be read during the
			// export; the finally block removes the same key.
			DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("ExportStatus", status);
			if (!givenClientId) {
				clientId = PortalModule.getInstance().openEntirePage(pageId);
			}
			// A missing or unknown type name makes valueOf throw, which the generic Exception
			// handler reports as an alert.
			ExportType type = ExportType.valueOf(exportType);
			PageBO pageBO = (PageBO) DecisionPanelModule.getInstance().getStateModule()
					.getSessionAttribute(clientId);
			if (pageBO == null) {
				throw new QuararixException(DecisionPanelErrorCode.EXPORT_PAGE_BO_NOT_FOUND);
			}
			List<IReportListener> listeners = FreeQueryModule.getInstance().getReportListeners();
			for (IReportListener listener : listeners) {
				try {
					IUser user = FreeQueryModule.getInstance().getStateModule().getCurrentUser();
					listener.onBeforeExport(user, pageBO.getPageInfo().getId(), null);
				} catch (AbstractMethodError e) {
					// listener built against an interface without onBeforeExport
				}
			}
			// Only MHT, PDF, WORD and EXCEL map to an exporter; for any other type the export step
			// below is skipped.
			AbstractPageExporter exporter = null;
			if (type == ExportType.MHT) {
				exporter = new PageMHTExporter();
			} else if (type == ExportType.PDF) {
				exporter = new PagePdfExporter();
			} else if (type == ExportType.WORD) {
				exporter = new PageWordExporter();
			} else if (type == ExportType.EXCEL) {
				exporter = new PageExcelExporter();
			}
			// The file name is a localized default unless the page has an alias; for example,
			// alias "Sales" with type PDF gives "Sales." plus the PDF extension.
			String name = StringUtil.replaceLanguage("${Newing}${Report}", locale);
			String alias = pageBO.getPageInfo() != null ? pageBO.getPageInfo().getAlias() : "";
			if (!StringUtil.isNullOrEmpty(alias)) {
				name = alias;
			}
			// The remap happens after the exporter is chosen, so PageExcelExporter still writes
			// the file, while the headers and extension come from EXCEL2007.
			if (type == ExportType.EXCEL) {
				type = ExportType.EXCEL2007;
			}
			response.setContentType(type.getContentType());
			HttpUtil.setContentDisposition(request, response, name + "." + type.getExtension());

			// deleteOnExit removes the file at JVM shutdown at the latest; until then the session
			// attribute stored below keeps it reachable for the download request.
			File tmpFile = File.createTempFile("portalexport", "tmp");
			tmpFile.deleteOnExit();

			OutputStream fos = new FileOutputStream(tmpFile);
			// The id combines the hex-encoded file name with a UUID, so each export gets its own
			// session key and the name travels with it.
			String fileName = StringUtil.strToHexStr(name + "." + type.getExtension());
			String id = "FILE_DOWNLOAD_" + fileName + "_" + UUIDGenerator.generate();
			// If the loaclCall parameter ends with "true", the temp file's stream is closed and
			// the export is written straight into this response; no file is stored and no redirect
			// is sent.
			if (localCall != null && localCall.endsWith("true")) {
				fos.close();
				fos = response.getOutputStream();
			}
			if (exporter != null) {
				if (!givenClientId) {
					exporter.export(request, fos, pageBO);
					PortalModule.getInstance().closeEntirePage(clientId);
				} else {
					exporter.export(request, fos, pageBO);
				}
			}
			// This identity check relies on the container returning the same stream object from
			// both getOutputStream calls.
			if (fos == os) {
				// a local call has had the file in this response
				return;
			}
			// The download request is given this id as its filename parameter; the file sits under
			// the id, and its content type under the id plus "_ContentType".
			request.getSession().setAttribute(id, tmpFile);
			request.getSession().setAttribute(id + "_ContentType", type.getContentType());
			// The file stream is closed before the redirect so the file is complete when the
			// download request reads it.
			fos.close();
			// The session id is put in the URL so the download request reaches the same session,
			// where the file was stored.
			String url = request.getContextPath() + "/vision/PortalExportServlet" + ";jsessionid="
					+ request.getSession().getId() + "?actionType=download" + "&filename="
					+ URLEncoder.encode(id, "UTF-8");
			response.sendRedirect(url);
		} catch (QuararixException e) {
			log.error("Error in export", e);
			// The Content-Disposition header is blanked so the error script is not offered as the
			// export file's attachment.
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMsg();
			if (msg != null) {
				// The message is escaped because it is placed inside a single-quoted JavaScript
				// string.
				msg = DpExportServlet.escapeScriptString(msg);
			}
			os.write(("<script>parent.alert('" + StringUtil.replaceLanguage("${Exportfailed}${Colon}", locale) + msg
					+ "', '" + StringUtil.replaceLanguage("${Exportfailed}", locale) + "');</script>")
					.getBytes("UTF-8"));
		} catch (Exception e) {
			log.error("Error in export", e);
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMessage();
			if (msg != null) {
				msg = DpExportServlet.escapeScriptString(msg);
			}
			os.write(("<script>parent.alert('" + StringUtil.replaceLanguage("${Exportfailed}${Colon}", locale) + msg
					+ "', '" + StringUtil.replaceLanguage("${Exportfailed}", locale) + "');</script>")
					.getBytes("UTF-8"));
		} catch (NoClassDefFoundError e) {
			log.error("Error in export", e);
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMessage();
			if (msg != null) {
				msg = DpExportServlet.escapeScriptString(msg);
			}
			os.write(("<script>parent.alert('"
					+ StringUtil.replaceLanguage("${Exportfailed}${Comma}${Maynotfindtherequiredclasses}${Colon}",
							locale) + msg + "', '"
					+ StringUtil.replaceLanguage("${Exportfailed}${Colon}", locale) + "');</script>").getBytes("UTF-8"));
		} finally {
			response.flushBuffer();
			os.close();
			QuararixTaskHelper.endRequest();
			DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("ExportStatus");
		}
	}
}
