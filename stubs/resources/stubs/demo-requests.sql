-- Stand-in for the Oracle server: demo data of the requests jobs (run from demo-data.sql).
-- A client of its own (login reqs / Reqs2026, all request rights) with cards, purses, accounts, an
-- online card and a history of top-up/debit, purse-limit and online-limit requests of this month,
-- so the requests pages show data and what they create stays apart from the other demo clients.

INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end, onl_client_id)
    VALUES (300, 1, 'ООО "Топливный заказ"', 'office@fuelorder.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12), 'ONL300');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email,
        wbl_allow_create_dr, wbl_allow_create_dd, wbl_allow_create_oil, wbl_allow_ch_onl_lim)
    VALUES (300, 300, 'reqs', LOWER(RAWTOHEX(STANDARD_HASH('Reqs2026', 'SHA256'))), 'reqs@fuelorder.test', 1, 1, 1, 1);
-- the same client choosing cards in popups, dates without time
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email,
        wbl_allow_create_dr, wbl_allow_create_dd, wbl_allow_create_oil, wbl_allow_ch_onl_lim, wbl_popup_card_selection, wbl_hide_time)
    VALUES (301, 300, 'reqspop', LOWER(RAWTOHEX(STANDARD_HASH('Reqspop2026', 'SHA256'))), 'reqspop@fuelorder.test', 1, 1, 1, 1, 1, 1);

INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (300, 300, 'Петров Пётр Петрович');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (301, 300, 'Смирнова Анна Сергеевна');
-- discounts are added up when a card is read (PWSCard), so they are 0 rather than empty
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, prmes_discount, popravka_discount) VALUES ('7300000013', 300, 300, 1, 0, 0);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, prmes_discount, popravka_discount) VALUES ('7300000021', 300, 300, 1, 0, 0);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, prmes_discount, popravka_discount) VALUES ('7300000039', 300, 301, 1, 0, 0);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, prmes_discount, popravka_discount) VALUES ('7300000047', 300, 301, 3, 0, 0);

-- Purses: quota_type 0 weekly, 1 daily, 2 monthly; quota_kind 0 common, 1 individual;
-- services 1 Рубли (currency), 2 АИ-95 (electronic), 3 ДТ (not electronic), 4 АИ-92
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7300000013', 4, 'Лимитная', 100, 300, 400, 0, 1, 600);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7300000013', 3, 'Лимитная', 50, 150, 200, 1, 0, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7300000013', 1, 'Кошелек', 8000);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7300000021', 2, 'Лимитная', 60, 240, 300, 2, 1, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7300000021', 1, 'Кошелек', 2500);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7300000039', 4, 'Лимитная', 20, 130, 150, 1, 1, 300);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7300000039', 1, 'Кошелек', 1000);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7300000047', 1, 'Кошелек', 10);

INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (300, 4, 3000);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (300, 2, 2000);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (300, 3, 1000);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (300, 1, 100000);

-- The online card and its limits (by count and sum per period, per purse; the client's own limits)
INSERT INTO pws_onl_card (card_num, onl_client_id, worktime, days_schedule, plate_num, card_type, odometer)
    VALUES ('7300000013', 'ONL300', '00:00-24:00', '1111100', 'В300ОР77', 1, 48200);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7300000013', 'Суточный', 3000, 3, 500, 1);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7300000013', 'Недельный', 15000, 15, 2100, 3);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7300000013', 'Месячный', 50000, 50, 7300, 9);
INSERT INTO pws_onl_card_srv_limit (card_num, service_id_web, is_ind_limit, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('7300000013', 4, 1, 50, 250, 900, 10, 60, 210);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL300', 'Суточный', 30000, 30, 500, 1);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL300', 'Недельный', 150000, 150, 2100, 3);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL300', 'Месячный', 500000, 500, 7300, 9);
INSERT INTO pws_onl_client_srv_limit (onl_client_id, service_id_web, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('ONL300', 3, 100, 500, 2000, 0, 30, 90);
INSERT INTO pws_onl_client_srv_limit (onl_client_id, service_id_web, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('ONL300', 1, 5000, 20000, 60000, 500, 2100, 7300);

INSERT INTO pws_cancel_cause (cancel_cause_id, cancel_cause_name) VALUES (300, 'Недостаточно средств на счете клиента');
INSERT INTO pws_cancel_cause (cancel_cause_id, cancel_cause_name) VALUES (301, 'Превышен лимит клиента');

-- Request history of this month (states: 0 created, 1-2 sent, 3/5 accepted, 4/6 rejected);
-- chtype 1 top-up, 2 debit. Dates count from the first day of the month.
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_begin, date_of_answer, request_state_id, send_oc)
    VALUES (300, 1, 300, 300, '7300000013', 1, 1500, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.4,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.5, 5, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_of_answer, request_state_id, cancel_cause_id, send_oc)
    VALUES (301, 1, 300, 300, '7300000021', 1, 700, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.45,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.55, 4, 300, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, request_state_id, send_oc)
    VALUES (302, 2, 300, 300, '7300000039', 1, 200, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.6, 1, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_begin, date_of_answer, request_state_id, send_oc)
    VALUES (303, 1, 300, 300, '7300000013', 4, 40, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.65,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.7, 3, 1);

INSERT INTO pws_oil_request (oil_request_id, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_begin, date_of_answer, request_state_id, send_oc)
    VALUES (300, 300, 300, '7300000013', 4, 450, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.4,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 2, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.5, 3, 1);
-- sent and not yet answered: a new request on this purse waits for it
INSERT INTO pws_oil_request (oil_request_id, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_begin, request_state_id, send_oc)
    VALUES (301, 300, 300, '7300000021', 2, 250, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.45,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 2, 1, 1);
INSERT INTO pws_oil_request (oil_request_id, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_begin, date_of_answer, request_state_id, cancel_cause_id, send_oc)
    VALUES (302, 300, 300, '7300000039', 4, 280, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.6,
            TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 2, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.7, 6, 301, 1);

INSERT INTO pws_onl_limit_request (request_id, wbc_id, card_num, limit_type_id, service_id_web, daily_limit, weekly_limit, monthly_limit, is_ind_limit, send_oc, request_state_id, date_create)
    VALUES (300, 300, '7300000013', 2, 0, 2500, 12000, 45000, 0, 1, 3, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.4);
INSERT INTO pws_onl_limit_request (request_id, wbc_id, card_num, limit_type_id, service_id_web, daily_limit, weekly_limit, monthly_limit, is_ind_limit, send_oc, request_state_id, cancel_cause_id, date_create)
    VALUES (301, 300, '7300000013', 3, 4, 70, 300, 1200, 1, 1, 4, 301, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.5);
