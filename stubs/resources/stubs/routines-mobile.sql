-- Stand-in for the Oracle server: stored routines of the mobile jobs (run from routines.sql).
CREATE ALIAS PWS.ADD_MOBILE_USER FOR "stubs.oracle.routines.Mobile.addMobileUser";
CREATE ALIAS PWS.GET_API_KEY FOR "stubs.oracle.routines.Mobile.getApiKey";
CREATE ALIAS PWS.GENERATE_API_KEY FOR "stubs.oracle.routines.Mobile.generateApiKey";
CREATE ALIAS PWS.REUSE_API_KEY FOR "stubs.oracle.routines.Mobile.reuseApiKey";
CREATE ALIAS PWS.DELETE_API_KEY FOR "stubs.oracle.routines.Mobile.deleteApiKey";
CREATE ALIAS PWS.CHECK_ALLOW_USE_API FOR "stubs.oracle.routines.Mobile.checkAllowUseApi";
CREATE ALIAS PWS.CHECK_API_TOKEN FOR "stubs.oracle.routines.Mobile.checkApiToken";
CREATE ALIAS PWS.GET_API_DECIMAL_COUNT_CONFIG FOR "stubs.oracle.routines.Mobile.getApiDecimalCountConfig";
CREATE ALIAS PWS.GET_TRANS_BY_API FOR "stubs.oracle.routines.Mobile.getTransByApi";
