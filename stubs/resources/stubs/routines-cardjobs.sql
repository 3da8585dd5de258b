-- Stand-in for the Oracle server: stored routines of the cardjobs jobs (run from routines.sql).
CREATE ALIAS PWS.INS_LOST_CARD_REQ FOR "stubs.oracle.routines.Cardjobs.insLostCardReq";
CREATE ALIAS PWS.INS_CH_CARD_HOLDER_REQ FOR "stubs.oracle.routines.Cardjobs.insChCardHolderReq";
