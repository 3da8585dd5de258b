/*
 * Turns the invoice kept in the session into a PDF file and sends the user to the
 * downloadableFiles forward. The invoice is read and then removed from the session at once, so a
 * repeated request finds no invoice. The target directory comes from FilePathConfig, which uses
 * the fileStorageDirectory init parameter, the user's client and emitent ids, and the
 * USE_EMITENT_PATH property. The directory is created when it is missing. The stamp image is
 * chosen per emitent and falls back to stamp.gif.
 */
package com.cyrarex.pws.actions.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.Emitent;
import com.cyrarex.pws.blogic.FilePathConfig;
import com.cyrarex.pws.blogic.Invoice;
import com.cyrarex.pws.reports.RepInvoice;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RepInvoiceAction extends TemplateAction {
    private static final String DOWNLOAD_FILES = "downloadableFiles";

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {

        log.info("loadPage RepInvoiceAction");

        PWSUser user = getUser(req);
        Invoice invoice = (Invoice) req.getSession().getAttribute("invoice");

        req.getSession().setAttribute("invoice", null);
        res.getOutputStream();

        String fileStorageDirectory = req.getServletContext().getInitParameter("fileStorageDirectory");
        // The emitent path is used only when USE_EMITENT_PATH equals "1". Any other value selects
        // the client-only layout.
        FilePathConfig settings = new FilePathConfig(fileStorageDirectory, user.getClientId(), user.getEmtId(), user.findPWSProperty("USE_EMITENT_PATH").equals("1"));
        String clientDirPath = settings.getClientFilePath();
        File clientDir = new File(clientDirPath);
        if (!clientDir.exists()){
            // A failure to create the directory is only logged, and the report is still built and
            // exported to that path.
            if(!clientDir.mkdirs()){
                log.error("Не удалось создать каталог");
            }else{
                log.info("Создан каталог: " + clientDir.getPath());
            }
        }
        Emitent emitent = Emitent.getEmitent(Integer.parseInt(user.getEmtId()));
        String stampFileName = "stamp.gif";
        if(emitent != null)
            stampFileName = "stamp_" + emitent.getEmitentNumber()+ "_" + emitent.getFilialNumber()+".gif";

        File stampFile = new File(req.getServletContext().getRealPath("") + "/images/" + stampFileName);
        if(!stampFile.exists())
            stampFileName = "stamp.gif";

        // A separator is appended so that RepInvoice receives a directory path that ends in a
        // separator.
        RepInvoice rep = new RepInvoice(req.getServletContext().getRealPath(""), user, invoice, clientDir.getPath()+ File.separator, stampFileName);
        rep.buildReport();
        rep.exportReportToPdf();

        // The user is refreshed after the PDF is written and before the forward to the download
        // list.
        user.refresh();
        return mapping.findForward(DOWNLOAD_FILES);
    }
}
