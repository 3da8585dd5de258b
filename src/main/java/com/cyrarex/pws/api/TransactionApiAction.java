/*
 * Serves a Struts request for a client's transactions between two dates and writes them out as an
 * XML download. It reads format, token, dateFrom and dateTo from request attributes and hashes the
 * token with MD5. That hash is passed to ApiService to get the decimal-count config and then the
 * transaction list. Parameter, date, query and format failures end with sendError: 500 for
 * unreadable parameters or a failed query, 400 for bad dates or format. Every path returns null,
 * so Struts performs no forward.
 */
package com.cyrarex.pws.api;

import com.cyrarex.pws.ClientConfig;
import com.utils.common5.ListToXmlGenerator;
import com.utils.common5.TokenEncoder;
import com.utils.common5.struts.BaseAction;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TransactionApiAction extends BaseAction {
    private static Log log = LogFactory.getLog(TransactionApiAction.class);


    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        final String format;
        final String hash;
        List<TransactionApi> transactions = null;
        try {
            // A missing attribute makes toString throw NullPointerException, which the catch below
            // turns into a 500.
            format = request.getAttribute("format").toString();
            hash = TokenEncoder.encodePasswordToMd5(request.getAttribute("token").toString());

        } catch (Exception e) {
            log.error("TransactionApiAction: parameter parser error " + e.getMessage());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return null;
        }

        ClientConfig config;
        Date dateFrom;
        Date dateTo;
        // Built without a user, so only the hash-based methods are called on it.
        ApiService apiService = new ApiService();
        try {
            // Each date is split on '-', so "2024-1-5" gives three parts, while "2024" gives one
            // and is rejected by dateValidate.
            String[] dateFromArray = request.getAttribute("dateFrom").toString().split("-");
            String[] dateToArray = request.getAttribute("dateTo").toString().split("-");

            // dateValidate has already sent the 400 on failure, so returning here avoids a second
            // sendError on the same response.
            if (!dateValidate(dateFromArray, response) || !dateValidate(dateToArray, response)) {
                return null;
            }

            // A new SimpleDateFormat per call keeps the non-thread-safe formatter out of shared
            // state. Parsing is lenient by default, so 2024-02-30 passes dateValidate and becomes
            // 1 March 2024.
            dateFrom = dateParser(request.getAttribute("dateFrom").toString(), new SimpleDateFormat("yyyy-MM-dd"));
            dateTo = dateParser(request.getAttribute("dateTo").toString(), new SimpleDateFormat("yyyy-MM-dd"));

            // Equal dates pass. Only a dateFrom later than dateTo is rejected, for example
            // 2024-03-02 to 2024-03-01.
            if (dateFrom.compareTo(dateTo) > 0) {
                log.error("TransactionApiAction: date dateFrom after dateTo validation error");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
                return null;
            }
        } catch (ParseException e) {
            log.error("TransactionApiAction: dateParse error " + e.getMessage());
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
            return null;
        } catch (NumberFormatException e) {
            log.error("TransactionApiAction: date number error " + e.getMessage());
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
            return null;
        }

        // This call sits outside any try, so a RepositoryException here leaves execute by
        // propagation instead of through sendError.
        config = apiService.getApiDecimalCountConfig(hash);
        try {
            transactions = apiService.getTransactionsByApi(hash, dateFrom, dateTo, config);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            e.printStackTrace();
            return null;
        }

        // Runs after the query has executed. An empty format gets a 400 here, before the general
        // format check below.
        if (format.isEmpty()) {
            log.error("TransactionApiAction: empty format error");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
            return null;
        }
        TransactionApiList transactionList = new TransactionApiList();
        transactionList.setTransactions(transactions);

        // Only XML, in any letter case, is served. The list is marshalled to a string and written
        // as UTF-8 bytes.
        if (format.equalsIgnoreCase("XML")) {
            response.setHeader("Content-Disposition", "filename=Transactions.xml");
            // These headers ask browsers and proxies not to store or reuse the transaction data.
            response.setHeader("Cache-Control", "no-store, no-cache, no-transform, must-revalidate, private");
            response.setHeader("Expires", "0");
            response.setContentType("text/xml;charset=UTF-8");
            response.getOutputStream().write(ListToXmlGenerator.jaxbObjectToXML(TransactionApiList.class, transactionList).getBytes("UTF-8"));
        } else {
            log.error("TransactionApiAction: format error");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
            return null;
        }
        // Commits the written body, and the null returned next tells Struts there is no forward to
        // follow.
        response.flushBuffer();

        return null;
    }

    private static Date dateParser(String date, SimpleDateFormat df) throws ParseException {
        return df.parse(date);
    }

    /**
     * Checks the yyyy-MM-dd parts; on failure sends 400 and returns false.
     */
    private static boolean dateValidate(String[] array, HttpServletResponse response) throws IOException {
        // Fewer than three parts fails, and any fourth or later part is not examined.
        if (array.length > 2) {
            // The year is checked only for length, so "abcd" passes here and is left to
            // SimpleDateFormat, which rejects it with a ParseException.
            if (array[0].length() != 4) {
                log.error("TransactionApiAction: year validation error");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
                return false;
            }
            // The month must be one or two characters that parse to 1..12. "1" and "12" pass,
            // "013" and "13" fail, and "ab" throws NumberFormatException to the caller.
            if (array[1].length() > 2 || array[1].length() < 1 || Integer.parseInt(array[1]) > 12 || Integer.parseInt(array[1]) < 1) {
                log.error("TransactionApiAction: month validation error");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
                return false;
            }
            // The day follows the same rule with the range 1..31, without regard to how many days
            // the given month has.
            if (array[2].length() > 2 || array[2].length() < 1 || Integer.parseInt(array[2]) > 31 || Integer.parseInt(array[2]) < 1) {
                log.error("TransactionApiAction: day validation error");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
                return false;
            }
        } else {
            log.error("TransactionApiAction: date validation error");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
            return false;
        }
        return true;
    }
}
