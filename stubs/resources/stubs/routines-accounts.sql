-- Stand-in for the Oracle server: stored routines of the accounts jobs (run from routines.sql).
CREATE ALIAS PWS.GET_MAIL_TEMPLATE FOR "stubs.oracle.routines.Accounts.getMailTemplate";
CREATE ALIAS PWS.INS_MSG_FEEDBACK FOR "stubs.oracle.routines.Accounts.insMsgFeedback";
CREATE ALIAS PWS.INS_PR_TOKEN FOR "stubs.oracle.routines.Accounts.insPrToken";
