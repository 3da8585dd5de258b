-- Stand-in for the Oracle server: demo data of the coupons jobs (run from demo-data.sql).
-- Client 1 may issue coupons: both coupon types, PIN3 active (expiring in 5 days, so the order
-- page warns), a one-time code table valid for 60 days, and the per-coupon / per-delivery caps.
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_CAN_CREATE_FP', '1');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_CAN_CREATE_PSOP', '1');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_PIN_STATE', '0');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_PIN_EXP_DATE', TO_CHAR(TRUNC(SYSDATE) + 5, 'DD.MM.YYYY'));
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_CODE_TABLE_NUM', '7');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_CODE_EXP_DATE', TO_CHAR(TRUNC(SYSDATE) + 60, 'DD.MM.YYYY'));
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_MAX_ONE_CPN_VAL', '100');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_MAX_ONE_CPN_SUM', '5000');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_MAX_VALIDITY_DAYS', '30');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_MAX_SMS_SEND_CNT', '5');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'VC_MAX_EMAIL_SEND_CNT', '20');

-- Table 7 of one-time codes of client 1 (number: code); number 1 already used.
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 1, '4027', 2);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 2, '7391', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 3, '1858', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 4, '6604', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 5, '2945', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 6, '8132', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 7, '5570', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 8, '3419', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 9, '9086', 0);
INSERT INTO pws_vc_security_code (wbc_id, code_number, code, state) VALUES (1, 10, '1263', 0);

-- Coupon recipients of login demo
INSERT INTO pws_vc_holder (vc_holder_id, wbl_id, name_holder, phone_number, email) VALUES (601, 1, 'Иванов Иван', '+79161234567', 'ivanov@example.com');
INSERT INTO pws_vc_holder (vc_holder_id, wbl_id, name_holder, phone_number, email) VALUES (602, 1, 'Петрова Анна', NULL, 'petrova@example.com');

-- An order sent 20 days ago with three requests, accepted: fixed price (АИ-92), units (АИ-95),
-- currency (ДТ); and the coupons issued for them in several states.
INSERT INTO pws_vc_order (vc_order_id, wbc_id, wbl_id, is_ordered, date_create, date_order, code_number)
    VALUES (601, 1, 1, 1, SYSDATE - 20, SYSDATE - 20, 1);
INSERT INTO pws_vc_group (group_coupons_id, wbc_id, wbl_id, service_id_web, type_vc_limit_id, nominal, price, life_time, date_expiration,
        declared_amount, name_holder, phone_number, email, send_to_phone, send_to_email)
    VALUES ('G601', 1, 1, 4, 3, 20, 51.00, 30, TRUNC(SYSDATE) + 10, 3, 'Иванов Иван', '+79161234567', NULL, 1, 0);
INSERT INTO pws_vc_group (group_coupons_id, wbc_id, wbl_id, service_id_web, type_vc_limit_id, nominal, price, life_time, date_expiration,
        declared_amount, name_holder, phone_number, email, send_to_phone, send_to_email)
    VALUES ('G602', 1, 1, 2, 2, 10, NULL, 15, TRUNC(SYSDATE) - 5, 2, 'Петрова Анна', NULL, 'petrova@example.com', 0, 1);
INSERT INTO pws_vc_group (group_coupons_id, wbc_id, wbl_id, service_id_web, type_vc_limit_id, nominal, price, life_time, date_expiration,
        declared_amount, name_holder, phone_number, email, send_to_phone, send_to_email)
    VALUES ('G603', 1, 1, 3, 1, 1000, NULL, 30, TRUNC(SYSDATE) + 10, 2, 'Иванов Иван', '+79161234567', 'ivanov@example.com', 1, 1);
INSERT INTO pws_vc_create_request (vc_request_id, vc_order_id, wbc_id, wbl_id, group_coupons_id, request_state_id, date_create_request, date_of_answer)
    VALUES (601, 601, 1, 1, 'G601', 3, SYSDATE - 20, SYSDATE - 20);
INSERT INTO pws_vc_create_request (vc_request_id, vc_order_id, wbc_id, wbl_id, group_coupons_id, request_state_id, date_create_request, date_of_answer)
    VALUES (602, 601, 1, 1, 'G602', 3, SYSDATE - 20, SYSDATE - 20);
INSERT INTO pws_vc_create_request (vc_request_id, vc_order_id, wbc_id, wbl_id, group_coupons_id, request_state_id, date_create_request, date_of_answer)
    VALUES (603, 601, 1, 1, 'G603', 3, SYSDATE - 20, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C601', 'G601', '100000601', 0, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C602', 'G601', '100000602', 0, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create, date_service, card_number, sum_service, price)
    VALUES ('C603', 'G601', '100000603', 3, SYSDATE - 20, SYSDATE - 7, '7000000011', 1020.00, 51.00);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C604', 'G602', '100000604', 0, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C605', 'G602', '100000605', 6, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C606', 'G603', '100000606', 1, SYSDATE - 20);
INSERT INTO pws_virtual_coupon (vc_guid, group_coupons_id, vc_number, vc_state_id, date_create) VALUES ('C607', 'G603', '100000607', 0, SYSDATE - 20);

-- Client 600 may not issue coupons: no coupon type allowed, PIN3 blocked and out of date, no
-- one-time code table, and only a fuel account (no currency account). Login nocoupons / Nocoupon2026.
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (600, 1, 'ООО "Без талонов"', 'office@nocoupons.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (600, 600, 'nocoupons', LOWER(RAWTOHEX(STANDARD_HASH('Nocoupon2026', 'SHA256'))), 'office@nocoupons.test');
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (600, 4, 500);
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (600, 'VC_CAN_CREATE_FP', '0');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (600, 'VC_CAN_CREATE_PSOP', '0');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (600, 'VC_PIN_STATE', '1');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (600, 'VC_PIN_EXP_DATE', TO_CHAR(TRUNC(SYSDATE) - 3, 'DD.MM.YYYY'));

-- The loyalty client 4 does not issue coupons either (its order page lists the reasons).
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (4, 'VC_CAN_CREATE_FP', '0');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (4, 'VC_CAN_CREATE_PSOP', '0');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (4, 'VC_PIN_STATE', '1');
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (4, 'VC_PIN_EXP_DATE', TO_CHAR(TRUNC(SYSDATE) - 30, 'DD.MM.YYYY'));
