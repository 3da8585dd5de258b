-- Stand-in for the Oracle server: stored routines of the requests jobs (run from routines.sql).
CREATE ALIAS PWS.CREATE_DR FOR "stubs.oracle.routines.Requests.createDr";
CREATE ALIAS PWS.CREATE_DD FOR "stubs.oracle.routines.Requests.createDd";
CREATE ALIAS PWS.CREATE_OIL FOR "stubs.oracle.routines.Requests.createOil";
-- also the dispatch of holder-change and block/unblock requests; kept if another area made it first
CREATE ALIAS IF NOT EXISTS PWS.SEND_DELAYED_TASKS FOR "stubs.oracle.routines.Requests.sendDelayedTasks";
CREATE ALIAS IF NOT EXISTS PWS.SEND_DELAYED_TASKS_OWN FOR "stubs.oracle.routines.Requests.sendDelayedTasksOwn";
CREATE ALIAS PWS.INS_ONL_CARD_LIM_REQUEST FOR "stubs.oracle.routines.Requests.insOnlCardLimRequest";
CREATE ALIAS PWS.DEL_ONL_CARD_LIM_REQUEST FOR "stubs.oracle.routines.Requests.delOnlCardLimRequest";
CREATE ALIAS PWS.SEND_ONL_CARD_LIM_REQUEST FOR "stubs.oracle.routines.Requests.sendOnlCardLimRequest";
