/*
 * Process-wide static holder for one QueryRepository: the value set last is returned to every
 * caller, and get returns null until set has run.
 */
package com.cyrarex.pws;

import com.utils.common5.dbms.QueryRepository;

public class PWSUtilities {
    private static QueryRepository queryRepository;

    public static QueryRepository getQueryRepository() {
        return queryRepository;
    }

    public static void setQueryRepository(QueryRepository queryRepository) {
        PWSUtilities.queryRepository = queryRepository;
    }

}
