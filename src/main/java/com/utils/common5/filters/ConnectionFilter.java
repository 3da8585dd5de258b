/*
 * Opens a database connection for the current thread around each request and closes it afterwards.
 * init reads the DataSource name and schema from the filter's init parameters and loads the query
 * repository once into PWSUtilities. doFilter then sets up the connection with those two values
 * before the request goes on, and closes it in a finally block, so the connection is released even
 * when a later filter or servlet throws.
 */
package com.utils.common5.filters;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.XMLQueryRepository;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the query repository once and opens the database connection of the current thread around
 * every request. Init params: jndiName (the DataSource under java:comp/env) and schema.
 */
public class ConnectionFilter implements Filter {

    private Log log = LogFactory.getLog(ConnectionFilter.class);

    private String jndiName;

    private String schema;

    public void init(FilterConfig filterConfig) throws ServletException {
        jndiName = filterConfig.getInitParameter("jndiName");
        schema = filterConfig.getInitParameter("schema");
        // Try-with-resources closes the stream once the repository is built. A read failure is
        // logged as fatal and rethrown as ServletException, and the container then does not put
        // the filter into service.
        try (InputStream is = filterConfig.getServletContext().getResourceAsStream("/WEB-INF/queries.xml")) {
            PWSUtilities.setQueryRepository(new XMLQueryRepository(is));
        } catch (IOException e) {
            log.fatal("Error while reading the query repository!", e);
            throw new ServletException(e);
        }
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws ServletException, IOException {
        DBMSUtilities.setUpConnection(jndiName, schema);
        try {
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            DBMSUtilities.closeConnection();
        }
    }

    public void destroy() {
    }
}
