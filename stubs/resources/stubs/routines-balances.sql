-- Stand-in for the Oracle server: stored routines of the balances jobs (run from routines.sql).
CREATE ALIAS PWS.GET_INVOICE_NUM FOR "stubs.oracle.routines.Balances.getInvoiceNum";
