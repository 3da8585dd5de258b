-- Stand-in for the Oracle server: Oracle built-in functions that H2's Oracle mode lacks, as H2
-- aliases in schema PWS (stubs.oracle.OracleFunctions). Run before db/schema.sql.
CREATE ALIAS PWS.TO_NUMBER FOR "stubs.oracle.OracleFunctions.toNumber";
CREATE ALIAS PWS.EMPTY_BLOB FOR "stubs.oracle.OracleFunctions.emptyBlob";
CREATE ALIAS PWS.STANDARD_HASH FOR "stubs.oracle.OracleFunctions.standardHash";
