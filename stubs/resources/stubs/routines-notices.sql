-- Stand-in for the Oracle server: stored routines of the notices jobs (run from routines.sql).
CREATE ALIAS PWS.INS_FLEET_MANAGER FOR "stubs.oracle.routines.Notices.insFleetManager";
CREATE ALIAS PWS.INSERT_CLIENT_NOTICES FOR "stubs.oracle.routines.Notices.insertClientNotices";
CREATE ALIAS PWS.SUBSCRIBE_FOR_NOTICE FOR "stubs.oracle.routines.Notices.subscribeForNotice";
CREATE ALIAS PWS.INSERT_CLIENT_PROPERTY FOR "stubs.oracle.routines.Notices.insertClientProperty";
