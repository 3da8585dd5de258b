/*
 * Authenticates public-API calls whose body is a JSON object carrying a `token` field. The body is
 * parsed into a map, the token is passed through TokenEncoder.encodePasswordToMd5, and every JSON
 * entry is copied into request attributes for later handlers. Two ApiService checks follow in
 * order: checkAllowUseApi on the hash, then checkApiToken on the hash and the client's remote
 * address. A parse or other failure ends the request with 500, and a failed check or a
 * RepositoryException ends it with 401. Only a request that passes both checks reaches the rest of
 * the chain.
 */
package com.utils.common5.filters;

import com.fasterxml.jackson.core.JsonParseException;
import com.cyrarex.pws.api.ApiService;
import com.utils.common5.JsonToMapParser;
import com.utils.common5.TokenEncoder;
import com.utils.common5.dbms.RepositoryException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuthApiFilter implements Filter {

    public static final Logger log = Logger.getLogger(AuthApiFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws ServletException, IOException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;

        String hash = null;

        try {

            // getReader consumes the body, so later handlers cannot read it again; the attribute
            // copy below is how they get the fields.
            final Map<String, Object> map = JsonToMapParser.getJsonFromRequestBody(request.getReader());

            // A body without `token` makes map.get return null, and toString then throws; the
            // generic catch turns that into a 500.
            hash = TokenEncoder.encodePasswordToMd5(map.get("token").toString());

            for (Map.Entry<String, Object> entry : map.entrySet()) {
                request.setAttribute(entry.getKey(), entry.getValue());
            }

        } catch (JsonParseException e) {
            log.warn(e.getMessage(), e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            e.printStackTrace();
            return;
        }

        // A new ApiService is created for every request.
        final ApiService apiService = new ApiService();
        boolean isAllowUseApi = false;

        // hash stays null only if the encoder returned null; both checks are then skipped and the
        // request is refused with 401.
        if (hash != null) {
            try {
                // A repository failure leaves the flag false, so the client sees 401 rather than
                // 500.
                isAllowUseApi = apiService.checkAllowUseApi(hash);
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
        }
        if (!isAllowUseApi) {
            log.error("Authorization error in public-api: insufficient rights");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }


        boolean isTokenValid = false;
        if (hash != null) {
            try {
                isTokenValid = apiService.checkApiToken(hash, request.getRemoteAddr());
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
        }
        if (!isTokenValid) {
            log.error("Authorization error in public-api: token invalid");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // Forwards the original request, which now carries the JSON fields as attributes.
        filterChain.doFilter(request, response);
    }

    public void destroy() {
    }
}
