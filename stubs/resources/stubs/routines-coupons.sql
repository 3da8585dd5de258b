-- Stand-in for the Oracle server: stored routines of the coupons jobs (run from routines.sql).
CREATE ALIAS PWS.GET_CLIENT_PRICE FOR "stubs.oracle.routines.Coupons.getClientPrice";
CREATE ALIAS PWS.INS_VC_ORDER FOR "stubs.oracle.routines.Coupons.insVcOrder";
CREATE ALIAS PWS.SEND_COUPONS_ORDER FOR "stubs.oracle.routines.Coupons.sendCouponsOrder";
CREATE ALIAS PWS.INS_COUPON_CREATE_REQUEST FOR "stubs.oracle.routines.Coupons.insCouponCreateRequest";
CREATE ALIAS PWS.DEL_COUPONS_REQUEST FOR "stubs.oracle.routines.Coupons.delCouponsRequest";
CREATE ALIAS PWS.INS_COUPON_BLOCK_REQUEST FOR "stubs.oracle.routines.Coupons.insCouponBlockRequest";
CREATE ALIAS PWS.INS_COUPON_RESENDS_REQUEST FOR "stubs.oracle.routines.Coupons.insCouponResendsRequest";
CREATE ALIAS PWS.INS_GROUP_COUPON_BLOCK_REQUEST FOR "stubs.oracle.routines.Coupons.insGroupCouponBlockRequest";
CREATE ALIAS PWS.INS_GROUP_RESENDS_REQUEST FOR "stubs.oracle.routines.Coupons.insGroupResendsRequest";
CREATE ALIAS PWS.CHECK_SUM_LIMIT FOR "stubs.oracle.routines.Coupons.checkSumLimit";
CREATE ALIAS PWS.CHECK_COUNT_LIMIT FOR "stubs.oracle.routines.Coupons.checkCountLimit";
CREATE ALIAS PWS.CHECK_ACC_FOR_VC FOR "stubs.oracle.routines.Coupons.checkAccForVc";
CREATE ALIAS PWS.INS_VC_HOLDER FOR "stubs.oracle.routines.Coupons.insVcHolder";
CREATE ALIAS PWS.RESERVE_SECURITY_NUMBER FOR "stubs.oracle.routines.Coupons.reserveSecurityNumber";
CREATE ALIAS PWS.CHECK_FREE_CODE FOR "stubs.oracle.routines.Coupons.checkFreeCode";
