/*
 * Returns 404 for direct requests to JSP servlet paths, except paths ending in `index.jsp` and
 * paths listed in the comma-separated `exclude` init parameter. The exclude list is checked first,
 * so a listed JSP always passes. init must run before doFilter, because the config it stores is
 * what supplies that list.
 */
package com.utils.common5.filters;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthCheckerFilter implements Filter {
    private FilterConfig filterConfig = null;
    private Log log = LogFactory.getLog(this.getClass());

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws ServletException, IOException {
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse res = (HttpServletResponse) servletResponse;
        String ext = null;
        String servletPath = req.getServletPath();

        try {
            // Takes the text after the last dot, so "/a/page.jsp" gives "jsp"; with no dot,
            // lastIndexOf returns -1 and the whole path is taken, for example "/home". If
            // substring throws, ext stays null and the path is not treated as a JSP.
            ext = servletPath.substring(servletPath.lastIndexOf(".") + 1, servletPath.length());
        } catch (Exception e) {
        }

        String exclude = this.filterConfig.getInitParameter("exclude");
        if (exclude != null) {
            StringTokenizer st = new StringTokenizer(exclude, ",");
            while (st.hasMoreElements()) {
                String token = st.nextToken();
                // Matching is on the whole trimmed path and ignores case, so an entry "
                // /login.jsp" lets "/LOGIN.jsp" through.
                if (servletPath.trim().equalsIgnoreCase(token.trim())) {
                    filterChain.doFilter(req, res);
                    return;
                }
            }
        }

        // block access to jsp pages by accessing URL directly
        if (("jsp".equalsIgnoreCase(ext)) && (!servletPath.endsWith("index.jsp"))) {
            // endsWith is case-sensitive and matches any suffix, so "/x/myindex.jsp" passes while
            // "/x/INDEX.jsp" gets 404.
            res.sendError(res.SC_NOT_FOUND);
        } else {
            filterChain.doFilter(req, res);
        }
    }

    public void destroy() {
    }
}
