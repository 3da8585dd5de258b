-- Stand-in for the Oracle server: demo data of the cardjobs jobs (run from demo-data.sql).

-- A fleet client of its own (card numbers of up to 10 digits, as the card pickers accept), with a
-- login choosing cards from lists (cards / Cards2026) and one choosing them in popups, dates
-- without time (cardspop / Cardspop2026)
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (200, 1, 'ООО "Карточка"', 'office@kartochka.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email,
        wbl_allow_change_holder, wbl_allow_lost_card, wbl_allow_unblock_card)
    VALUES (200, 200, 'cards', LOWER(RAWTOHEX(STANDARD_HASH('Cards2026', 'SHA256'))), 'cards@kartochka.test', 1, 1, 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email,
        wbl_allow_change_holder, wbl_allow_lost_card, wbl_allow_unblock_card, wbl_popup_card_selection, wbl_hide_time)
    VALUES (201, 200, 'cardspop', LOWER(RAWTOHEX(STANDARD_HASH('Cardspop2026', 'SHA256'))), 'cardspop@kartochka.test', 1, 1, 1, 1, 1);
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (200, 200, 'Орлов Олег Олегович');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (201, 200, 'Белова Анна');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('2000000201', 200, 200, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('2000000202', 200, 200, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('2000000203', 200, 201, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('2000000204', 200, NULL, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, blocked_by_user) VALUES ('2000000205', 200, 201, 3, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, blocked_by_user) VALUES ('2000000206', 200, 200, 3, 1);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind)
    VALUES ('2000000201', 4, 'Лимитная', 50, 250, 300, 2, 1);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('2000000201', 1, 'Кошелек', 700);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind)
    VALUES ('2000000202', 3, 'Лимитная', 10, 90, 100, 1, 1);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('2000000203', 1, 'Кошелек', 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('2000000205', 4, 'Лимитная', 5);

-- Its block/unblock and holder-change requests of last month and this month, answered by the
-- processing centre (state 2 accepted, 3 rejected)
INSERT INTO pws_lost_card_request (lost_card_req_id, wbc_id, wbl_id, card_number, lost_card_req_type, lost_comment, date_create, state_id, send_oc)
    VALUES (200, 200, 200, '2000000205', 0, 'Утеряна водителем', (LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE), -1)) + 1) - 20, 2, 1);
INSERT INTO pws_lost_card_request (lost_card_req_id, wbc_id, wbl_id, card_number, lost_card_req_type, lost_comment, date_create, state_id, send_oc)
    VALUES (201, 200, 200, '2000000202', 0, 'Повреждена', (LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE), -1)) + 1) + 0.4, 3, 1);
INSERT INTO pws_ch_holder_request (ch_card_holder_req_id, wbc_id, wbl_id, card_number, new_card_holder_name, card_holder_name, date_create, state_id, send_oc)
    VALUES (202, 200, 200, '2000000201', 'Орлов Олег Олегович', 'Орлов Олег', (LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE), -1)) + 1) + 0.5, 2, 1);

-- A loyalty client of its own that shows the discount corrections of its previous-month discount
-- card (LnrCardsDecorator), with a login that may block cards (loyal / Loyal2026)
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_lnr, is_subscribed, subscr_date_end, has_active_discount)
    VALUES (201, 1, 'ООО "Бонус"', 'office@bonus.test', 1, 1, ADD_MONTHS(TRUNC(SYSDATE), 12), 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email, wbl_allow_lost_card)
    VALUES (202, 201, 'loyal', LOWER(RAWTOHEX(STANDARD_HASH('Loyal2026', 'SHA256'))), 'loyal@bonus.test', 1);
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (202, 201, 'Зайцев Захар');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, lnr_types_id, prmes_discount,
        popravka_bonus, popravka_discount, popravka_period)
    VALUES ('2100000201', 201, 202, 1, 3, 2.5, 10, 0.5, 'ноябрь 2026');
INSERT INTO pws_card_bonus (card_number, lnr_types_id, current_bonus, max_bonus, old_bonus, discont_percent, expiry_date)
    VALUES ('2100000201', 3, 40, 500, 90, 3, ADD_MONTHS(TRUNC(SYSDATE), 6));
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, lnr_types_id)
    VALUES ('2100000202', 201, 202, 1, 2);
INSERT INTO pws_card_bonus (card_number, lnr_types_id, current_bonus, max_bonus, old_bonus, discont_percent, expiry_date)
    VALUES ('2100000202', 2, 75.5, 1000, 60, 1, ADD_MONTHS(TRUNC(SYSDATE), 3));
