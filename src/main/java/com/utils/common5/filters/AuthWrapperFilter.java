/*
 * Wraps every request so that getUserPrincipal and getRemoteUser come from an AUser kept in the
 * HTTP session under "userPrinipal", not from container authentication. The filter logs the
 * requested session id and URL, wraps the request, and passes the wrapper down the chain, so every
 * later filter and action reads the user through it. AAction and BaseAction cast this principal to
 * PWSUser.
 */
package com.utils.common5.filters;

import com.utils.common5.auth.AUser;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * Filter  makes request wrapper and add princiapal and user related information
 */
public class AuthWrapperFilter implements Filter {

    private static Log log = LogFactory.getLog(AuthWrapperFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException {
    }


    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws ServletException, IOException {
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse res = (HttpServletResponse) servletResponse;

        log.info("AuthRequestWrapper = " + req.getRequestedSessionId());
        log.info("AuthRequestWrapper = " + req.getRequestURL());

        // The wrapper has to be passed on instead of the original request; otherwise later
        // components would see the container's principal.
        AuthRequestWrapper authReq = new AuthRequestWrapper(req);
        filterChain.doFilter(authReq, res);
    }

    public void destroy() {

    }

    /**
     * returning the principal stored in the session
     */
    private static class AuthRequestWrapper extends HttpServletRequestWrapper {

        public AuthRequestWrapper(HttpServletRequest httpServletRequest) {
            super(httpServletRequest);
        }

        /**
         * Returns null when the session holds no user under that key.
         */
        public Principal getUserPrincipal() {
            return getWebUser();
        }

        public String getRemoteUser() {
            AUser user = getWebUser();
            // The remote user is the AUser's name, or null when there is no session user.
            return user == null ? null : user.getName();
        }

        /**
         * getSession(true) creates a session if none exists, so even asking for the principal on
         * an anonymous request starts a session. The key "userPrinipal" must match, spelling
         * included, the key the user was stored under.
         */
        private AUser getWebUser() {
            HttpSession session = getSession(true);
            AUser user = (AUser) session.getAttribute("userPrinipal");
            return user;
        }


    }


}
