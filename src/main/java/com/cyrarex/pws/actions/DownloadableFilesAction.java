/*
 * Lists the user's downloadable files and streams a chosen one as a zip. prepareData fills the
 * form with the files found under the fileStorageDirectory context parameter. Given an id
 * parameter, loadPage looks that id up in the same form, wraps the file in a single-entry zip
 * written straight to the response and returns null, so Struts renders no page. Without an id, the
 * input page is shown.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.FileToDownload;
import com.cyrarex.pws.forms.DownloadableFilesForm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class DownloadableFilesAction extends TemplateAction {

  protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    String fileStorageDirectory = req.getServletContext().getInitParameter("fileStorageDirectory");
    PWSUser user = getUser(req);
    DownloadableFilesForm form = (DownloadableFilesForm) actionForm;
    form.setFilesToDownload(user.getFilesToDownload(fileStorageDirectory));
  }

  @Override
  protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    ActionMessages actionErrors = new ActionMessages();
    String id = (String) req.getParameter("id");
    if (id != null) {
      DownloadableFilesForm form = (DownloadableFilesForm) actionForm;
      // The lookup uses the list prepareData put on the form, so an id not in the user's list
      // gives a translated error instead of a file.
      FileToDownload fileToDownload = form.getFileById(id);
      if (fileToDownload == null) {
        actionErrors.add("downloadError", new ActionMessage(getUser(req).getTransText("Ошибка при загрузке документа"), false));
        saveErrors(req, actionErrors);
        return mapping.getInputForward();
      }
      File file = fileToDownload.getFile();
      if (file == null) {
        // A known entry without a file is treated as a server error rather than a user message.
        throw new ServletException("file == null  " + id);
      }

      ServletOutputStream stream = null;
      BufferedInputStream buf = null;
      ZipOutputStream zout = null;
      try {
        stream = res.getOutputStream();
        String fileName = file.getName();
        log.debug(fileName);
        res.setContentType("application/zip");
        // The archive is always named output.zip, while the entry inside keeps the file's own
        // name.
        res.setHeader("Content-Disposition", "inline; filename=output.zip;");

        zout = new ZipOutputStream(stream);
        // UTF-8 entry names keep non-ASCII file names readable inside the zip.
        zout.setEncoding("UTF-8");
        ZipEntry zipFile = new ZipEntry(file.getName());

        zout.putNextEntry(zipFile);

        FileInputStream input = new FileInputStream(file);
        buf = new BufferedInputStream(input);
        int readBytes = 0;

        // Copies one byte per call; the BufferedInputStream keeps this from reaching the file for
        // each byte.
        while ((readBytes = buf.read()) != -1) {
          zout.write(readBytes);
        }
        input.close();
      }
      catch (IOException ioe) {
        // An IO error is logged, not rethrown; the finally block still runs and the method returns
        // null.
        log.error(ioe);
      }
      finally {
        // flush, closeEntry and close finish the entry and write the end of the archive after the
        // file data.
        if (zout != null) {
          zout.flush();
          zout.closeEntry();
          zout.close();
        }
        if (buf != null) {
          buf.close();
        }
        stream.flush();
      }
      return null;
    }
    return mapping.getInputForward();
  }
}
