/*
 * Wraps requests so that a value sent as several parameters named "_$date" plus a name is joined
 * into one value under the plain name. A request with `_$datefrom` = 1, 2, 3 reads as `from` =
 * "1.2.3"; with six values, 1 to 6, it reads as "1.2.3 4:5:6". getParameter and getParameterValues
 * prefer the prefixed form whenever it is present. getParameterMap and getParameterNames expose
 * both the prefixed keys and the derived plain names.
 */
package com.utils.common5.filters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request wrapper
 * returning correct date parameters
 */
public class DateRequestFilter implements Filter {

    private Log log = LogFactory.getLog(DateRequestFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest servletReq, ServletResponse servletRes, FilterChain filterChain) throws ServletException, IOException {
        HttpServletRequest req = (HttpServletRequest) servletReq;
        HttpServletResponse res = (HttpServletResponse) servletRes;
        filterChain.doFilter(new DateRequest(req), res);
    }

    public void destroy() {

    }

    /**
     * http servlet wrapper which re-set date parameters
     */
    private static class DateRequest extends HttpServletRequestWrapper {

        private Log log = LogFactory.getLog(DateRequest.class);

        DateRequest(HttpServletRequest httpServletRequest) {
            super(httpServletRequest);
        }

        public String getParameter(String s) {
            if (super.getParameter("_$date" + s) == null) {
                return super.getParameter(s);
            } else {
                // The prefixed parameter takes precedence, so a plain `from` sent alongside
                // `_$datefrom` is hidden.
                return getDateParameter(s);
            }
        }

        /**
         * Needs at least three values; once there are more than three, it reads indices 3 to 5, so
         * a fourth value requires a fifth and a sixth. Values past the sixth are ignored.
         */
        private String getDateParameter(String s) {
            String[] paramValues = super.getParameterValues("_$date" + s);
            String value = paramValues[0] + "." + paramValues[1] + "." + paramValues[2];
            if (paramValues.length > 3) {
                value = value + " " + paramValues[3] + ":" + paramValues[4] + ":" + paramValues[5];
            }
            return value;

        }

        /**
         * Starts from a copy of the parent map, so the prefixed keys stay present next to the
         * added plain keys, and the container's map is not modified.
         */
        public Map getParameterMap() {
            Map parentMap = super.getParameterMap();
            Map newMap = new HashMap();
            newMap.putAll(parentMap);
            for (Iterator it = parentMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.startsWith("_$date")) {
                    // 6 is the length of "_$date"; for example, "_$datefrom" yields "from".
                    String dateKey = key.substring(6);
                    newMap.put(dateKey, new String[]{getDateParameter(dateKey)});
                }
            }
            return newMap;
        }

        public String[] getParameterValues(String s) {
            String[] value;
            if (super.getParameterValues("_$date" + s) == null) {
                value = super.getParameterValues(s);
            } else {
                value = new String[]{getDateParameter(s)};
            }
            return value;
        }

        public Enumeration getParameterNames() {
            return new DateEnumeration();
        }

        /**
         * Lists the parent's names first, recording the stripped form of each prefixed name as it
         * passes, and then lists those stripped names. A plain name sent next to its prefixed form
         * therefore appears twice.
         */
        private class DateEnumeration implements java.util.Enumeration {

            private Enumeration parentEnum;
            private List dateNames = new ArrayList();
            private int i = 0;
            private boolean parentEnumEnded = false;


            public DateEnumeration() {
                parentEnum = DateRequest.super.getParameterNames();
            }

            public boolean hasMoreElements() {
                // The switch to the derived names happens only here, so callers must call
                // hasMoreElements before each nextElement. Calling nextElement after the parent is
                // exhausted, without this check first, asks the parent for another element.
                parentEnumEnded = !parentEnum.hasMoreElements();
                if (!parentEnumEnded) {
                    return true;
                } else {
                    return i < dateNames.size();
                }
            }

            public Object nextElement() {
                if (!parentEnumEnded) {
                    String nextObject = (String) parentEnum.nextElement();
                    if (nextObject.startsWith("_$date")) {
                        dateNames.add(nextObject.substring(6));
                    }
                    return nextObject;
                } else {
                    if (i < dateNames.size()) {
                        // The derived names are complete only after every parent name has been
                        // returned, because they are collected during that pass.
                        return (String) dateNames.get(i++);
                    } else {
                        throw new NoSuchElementException();
                    }
                }
            }
        }


    }

}
