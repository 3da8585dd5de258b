-- Stand-in for the Oracle server: the stored routines of package PWS, each an H2 alias in
-- schema PWS of a Java static method in stubs.oracle.routines (convention: see
-- stubs.oracle.StandInStatement). Adding a routine = a static method + one line here or in
-- the routines-<area>.sql of its jobs, run from the end of this file.
CREATE ALIAS PWS.CHECK_PASSWORD_SECURITY FOR "stubs.oracle.routines.Passwords.checkPasswordSecurity";
CREATE ALIAS PWS.GENERATE_NEW_PASSWORD FOR "stubs.oracle.routines.Passwords.generateNewPassword";
CREATE ALIAS PWS.GET_PASSWORD_SECURITY_PARAMS FOR "stubs.oracle.routines.Passwords.getPasswordSecurityParams";
CREATE ALIAS PWS.CHANGE_PASSWORD FOR "stubs.oracle.routines.Passwords.changePassword";
CREATE ALIAS PWS.CHECK_LOGIN FOR "stubs.oracle.routines.Logins.checkLogin";
RUNSCRIPT FROM 'classpath:/stubs/routines-accounts.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-cardjobs.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-requests.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-balances.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-coupons.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-notices.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/routines-mobile.sql' CHARSET 'UTF-8';
