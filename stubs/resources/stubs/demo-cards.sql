-- Stand-in for the Oracle server: demo cards, purses, accounts, points of sale, prices and
-- transactions of the demo clients (run from demo-data.sql).

INSERT INTO pws_card_state (cardstate_number, cardstate_name) VALUES (1, 'Активна');
INSERT INTO pws_card_state (cardstate_number, cardstate_name) VALUES (3, 'Заблокирована');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (1, 'Постоянная скидка');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (2, 'Накопительная');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (3, 'Скидка прошлого месяца');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (4, 'Скидка от объема');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (5, 'Сменная');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (6, 'Текущая покупка');
INSERT INTO pws_lnr_type (lnr_types_id, lnr_types_shortname) VALUES (7, 'Накопительная по объему');

-- A loyalty (LNR) client with its login lnr / Lnr2026
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_lnr, is_subscribed, subscr_date_end)
    VALUES (4, 1, 'ООО "Лояльность"', 'loyal@mail.test', 1, 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (7, 4, 'lnr', LOWER(RAWTOHEX(STANDARD_HASH('Lnr2026', 'SHA256'))), 'loyal@mail.test');

-- Card holders; the demo login driver sees only Сидоров's cards
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (1, 1, 'Иванов Иван Иванович');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (2, 1, 'Сидоров Сергей Петрович');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (3, 4, 'Кузнецов Константин');
UPDATE pws_login SET card_holder_id = 2, wbl_access_type = 2 WHERE wbl_login = 'driver';

-- Cards
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, max_consumption, petroltank)
    VALUES ('7000000011', 1, 1, 1, 60, '70');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, max_consumption, petroltank)
    VALUES ('7000000029', 1, 1, 1, 45, '55');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('7000000037', 1, 2, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, blocked_by_user) VALUES ('7000000045', 1, 2, 3, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('7000000052', 1, NULL, 3);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, lnr_types_id, bonus_exists, bonus_size)
    VALUES ('7100000019', 4, 3, 1, 2, 1, 125.5);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number, lnr_types_id)
    VALUES ('7100000027', 4, 3, 1, 1);
INSERT INTO pws_card_bonus (card_number, lnr_types_id, current_bonus, max_bonus, old_bonus, discont_percent, expiry_date)
    VALUES ('7100000019', 2, 125.5, 1000, 80, 3, ADD_MONTHS(TRUNC(SYSDATE), 6));
INSERT INTO pws_card_bonus (card_number, lnr_types_id, current_bonus, max_bonus, old_bonus, discont_percent, expiry_date)
    VALUES ('7100000027', 1, 0, 0, 0, 2, ADD_MONTHS(TRUNC(SYSDATE), 6));

-- An RFID tag (vehicle) on the first card
INSERT INTO pws_mifare (card_serial_num, card_number, vehicle_number, vehicle_name, days, worktime)
    VALUES ('04A1B2C3D4', '7000000011', 'А123ВС77', 'ГАЗель', '1111100', '08:00-20:00');

-- Purses: quota_type 0 weekly, 1 daily, 2 monthly; quota_kind 0 common, 1 individual
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000011', 4, 'Лимитная', 120, 180, 300, 0, 1, 500);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000011', 1, 'Кошелек', 5000, NULL, NULL, NULL, NULL, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000029', 2, 'Лимитная', 80, 420, 500, 2, 1, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000029', 1, 'Кошелек', 1200, NULL, NULL, NULL, NULL, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000037', 3, 'Лимитная', 0, 200, 200, 1, 0, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance, balance_quota, quota, quota_type, quota_kind, max_quota)
    VALUES ('7000000037', 1, 'Кошелек', 300, NULL, NULL, NULL, NULL, 0);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7000000045', 4, 'Лимитная', 40);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('7100000019', 1, 'Кошелек', 0);

-- Accounts of the clients per service, with their barriers
INSERT INTO pws_account (wbc_id, service_id_web, balance, dl_inform_barrier, dl_alarm_barrier, ml_inform_barrier, ml_alarm_barrier, time_credit)
    VALUES (1, 4, 10000, 500, 100, 3000, 1000, 0);
INSERT INTO pws_account (wbc_id, service_id_web, balance, dl_inform_barrier, dl_alarm_barrier, ml_inform_barrier, ml_alarm_barrier, time_credit)
    VALUES (1, 2, 5000, 300, 100, 2000, 500, 0);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (1, 3, 2000);
INSERT INTO pws_account (wbc_id, service_id_web, balance, dl_inform_barrier, dl_alarm_barrier, ml_inform_barrier, ml_alarm_barrier, time_credit)
    VALUES (1, 1, 150000, 20000, 5000, 50000, 10000, 30);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (4, 1, 0);

-- Online (on-line served) card of client 1 and its limits; the client's own online limits
INSERT INTO pws_onl_card (card_num, onl_client_id, worktime, days_schedule, plate_num, card_type, odometer)
    VALUES ('7000000011', 'ONL1', '06:00-23:00', '1111111', 'А123ВС77', 1, 125400);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7000000011', 'Суточный', 5000, 5, 1200, 1);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7000000011', 'Недельный', 20000, 20, 4300, 4);
INSERT INTO pws_onl_card_kind_limit (card_num, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('7000000011', 'Месячный', 60000, 60, 15100, 12);
INSERT INTO pws_onl_card_srv_limit (card_num, service_id_web, is_ind_limit, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('7000000011', 4, 1, 60, 300, 1000, 20, 75, 280);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL1', 'Суточный', 50000, 50, 1200, 1);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL1', 'Недельный', 200000, 200, 4300, 4);
INSERT INTO pws_onl_client_limit (onl_client_id, kind_lim, sum_lim, count_lim, sum_cur, count_cur) VALUES ('ONL1', 'Месячный', 600000, 600, 15100, 12);
INSERT INTO pws_onl_client_srv_limit (onl_client_id, service_id_web, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('ONL1', 4, 600, 3000, 10000, 20, 75, 280);
INSERT INTO pws_onl_client_srv_limit (onl_client_id, service_id_web, daily_limit, weekly_limit, monthly_limit, daily_current, weekly_current, monthly_current)
    VALUES ('ONL1', 2, 400, 2000, 8000, 0, 40, 160);

-- Points of sale: 1 is the demo client's own; 3 is hidden; -1 = unknown
INSERT INTO pws_pos (pos_num_web, pos_number, emitent_id_web, owner_wbc_id, pos_name, pos_address, is_hidden) VALUES (1, 101, 1, 1, 'АЗС №1', 'г. Москва, ул. Ленина, 1', 0);
INSERT INTO pws_pos (pos_num_web, pos_number, emitent_id_web, owner_wbc_id, pos_name, pos_address, is_hidden) VALUES (2, 102, 1, NULL, 'АЗС №2', 'г. Подольск, Варшавское ш., 45', 0);
INSERT INTO pws_pos (pos_num_web, pos_number, emitent_id_web, owner_wbc_id, pos_name, pos_address, is_hidden) VALUES (3, 103, 1, NULL, 'АЗС №3 (трасса М-4)', 'М-4, 72 км', 1);
INSERT INTO pws_pos (pos_num_web, pos_number, emitent_id_web, owner_wbc_id, pos_name, pos_address, is_hidden) VALUES (-1, 0, 1, NULL, 'Неизвестно', NULL, 0);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (1, 4, 52.10, TRUNC(SYSDATE) - 20);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (1, 2, 57.30, TRUNC(SYSDATE) - 20);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (1, 3, 63.40, TRUNC(SYSDATE) - 5);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (2, 4, 52.50, TRUNC(SYSDATE) - 12);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (2, 2, 57.90, TRUNC(SYSDATE) - 12);
INSERT INTO pws_pos_price (pos_num_web, service_id_web, price, date_begin) VALUES (3, 3, 64.10, TRUNC(SYSDATE) - 30);
INSERT INTO pws_client_price (wbc_id, service_id_web, price) VALUES (1, 4, 51.00);
INSERT INTO pws_client_price (wbc_id, service_id_web, price) VALUES (1, 2, 56.20);
INSERT INTO pws_client_price (wbc_id, service_id_web, price) VALUES (1, 3, 62.00);

-- Transaction types and their groups
INSERT INTO pws_trntype_group (group_id, lang_id, name) VALUES (1, 25, 'Обслуживание');
INSERT INTO pws_trntype_group (group_id, lang_id, name) VALUES (2, 25, 'Финансовые операции');
INSERT INTO pws_trntype_group (group_id, lang_id, name) VALUES (1, 1, 'Service');
INSERT INTO pws_trntype_group (group_id, lang_id, name) VALUES (2, 1, 'Financial operations');
INSERT INTO pws_trntype (trntype_number, trntype_name, group_id) VALUES (1, 'Обслуживание', 1);
INSERT INTO pws_trntype (trntype_number, trntype_name, group_id) VALUES (2, 'Возврат', 1);
INSERT INTO pws_trntype (trntype_number, trntype_name, group_id, chtype) VALUES (3, 'Пополнение', 2, 1);
INSERT INTO pws_trntype (trntype_number, trntype_name, group_id, chtype) VALUES (4, 'Списание', 2, 2);
INSERT INTO pws_trntype (trntype_number, trntype_name, group_id) VALUES (5, 'Служебная', 2);
INSERT INTO pws_trntype_emitent (emitent_id_web, trntype_number, isvisible) VALUES (1, 5, 0);

-- Transactions of the last three months (client 1: cards, account operations; client 4: loyalty)
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, rfid_num, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, odometr)
    VALUES ('T0001', 1, 1, TRUNC(SYSDATE) - 80 + 0.375, '7000000011', '04A1B2C3D4', 5001, 1, 4, 4, 1, 'Лимитная', 40, 52.10, 51.00, 2084.00, 2040.00, 120100);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0002', 1, 1, TRUNC(SYSDATE) - 65 + 0.5, '7000000029', 5002, 2, 2, 2, 1, 'Лимитная', 35, 57.90, 56.20, 2026.50, 1967.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0003', 1, 1, TRUNC(SYSDATE) - 50 + 0.6, '7000000037', 5001, 1, 3, 3, 1, 'Лимитная', 60, 63.40, 62.00, 3804.00, 3720.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0004', 1, 1, TRUNC(SYSDATE) - 40 + 0.4, '7000000011', 5002, 2, 2, 1, 1, 'Кошелек', 30, 57.90, 56.20, 1737.00, 1686.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0005', 1, 1, TRUNC(SYSDATE) - 38 + 0.45, '7000000011', 5002, 2, 2, 1, 2, 'Кошелек', -5, 57.90, 56.20, -289.50, -281.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, trn_comm)
    VALUES ('T0006', 1, 1, TRUNC(SYSDATE) - 30 + 0.5, '7000000029', 0, -1, 1, 1, 3, 'Кошелек', 1000, 1, 1, 1000.00, 1000.00, 'Пополнение с лицевого счета');
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, rfid_num, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, odometr)
    VALUES ('T0007', 1, 1, TRUNC(SYSDATE) - 20 + 0.7, '7000000011', '04A1B2C3D4', 5001, 1, 4, 4, 1, 'Лимитная', 45, 52.10, 51.00, 2344.50, 2295.00, 124200);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0008', 1, 1, TRUNC(SYSDATE) - 12 + 0.55, '7000000037', 5003, 3, 3, 3, 1, 'Лимитная', 50, 64.10, 62.00, 3205.00, 3100.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0009', 1, 1, TRUNC(SYSDATE) - 5 + 0.35, '7000000029', 5002, 2, 2, 2, 1, 'Лимитная', 40, 57.90, 56.20, 2316.00, 2248.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0010', 1, 1, TRUNC(SYSDATE) - 3 + 0.65, '7000000011', 5001, 1, 4, 1, 1, 'Кошелек', 20, 52.10, 51.00, 1042.00, 1020.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, trn_comm)
    VALUES ('T0011', 1, 1, TRUNC(SYSDATE) - 2 + 0.5, NULL, 0, -1, 1, 1, 4, NULL, 500, 1, 1, 500.00, 500.00, 'Оплата услуг процессинга');
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0012', 1, 1, TRUNC(SYSDATE) - 2 + 0.6, '7000000011', 5001, 1, 4, 4, 5, 'Лимитная', 0, 0, 0, 0, 0);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0013', 1, 1, TRUNC(SYSDATE) - 1 + 0.4, '7000000011', 5001, 1, 1, 1, 1, 'Кошелек', 1, 350, 350, 350.00, 350.00);
INSERT INTO pws_transaction_ibs (trn_guid, gdscode, gdsname, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0013', '4601', 'Омывающая жидкость', 1, 250, 250, 250.00, 250.00);
INSERT INTO pws_transaction_ibs (trn_guid, gdscode, gdsname, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0013', '4702', 'Кофе', 2, 50, 50, 100.00, 100.00);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, lnr_discount, discount_type, trn_bonus, current_bonus, trn_rbonus, trn_cashpay)
    VALUES ('T0101', 4, 1, TRUNC(SYSDATE) - 25 + 0.5, '7100000019', 5001, 1, 4, 1, 1, NULL, 30, 52.10, 50.54, 1563.00, 1516.20, '3%', 'Накопительная', 15.6, 110.0, 0, 1516.20);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, lnr_discount, discount_type, trn_bonus, current_bonus, trn_rbonus, trn_cashpay)
    VALUES ('T0102', 4, 1, TRUNC(SYSDATE) - 6 + 0.5, '7100000019', 5002, 2, 2, 1, 1, NULL, 25, 57.90, 56.16, 1447.50, 1404.00, '3%', 'Накопительная', 15.5, 125.5, 0, 1404.00);
