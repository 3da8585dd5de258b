-- Stand-in for the Oracle server: demo data of the transactions jobs (run from demo-data.sql).

-- A client that filters its transactions by type groups (use_trn_type_group = 1), with the login
-- groups / Groups2026: cards chosen in the popup, dates without the time, report ordered by date.
-- Its card numbers have ten digits, the longest the report's card-list check accepts.
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end, use_trn_type_group, show_odometr)
    VALUES (400, 1, 'ООО "Транзит"', 'office@tranzit.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12), 1, 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email, wbl_popup_card_selection, wbl_hide_time, wbl_report_order_by)
    VALUES (400, 400, 'groups', LOWER(RAWTOHEX(STANDARD_HASH('Groups2026', 'SHA256'))), 'office@tranzit.test', 1, 1, '2');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (400, 400, 'Орлов Олег Олегович');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('4000000401', 400, 400, 1);
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('4000000402', 400, 400, 1);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('4000000401', 4, 'Лимитная', 100);
INSERT INTO pws_purse (card_number, service_id_web, schema_name, balance) VALUES ('4000000402', 1, 'Кошелек', 800);
INSERT INTO pws_account (wbc_id, service_id_web, balance) VALUES (400, 1, 25000);

-- Its transactions this month: service (group 1), a refill and a debit (group 2) and the internal
-- type 5 (Служебная) of group 2 that emitent 1 hides (pws_trntype_emitent)
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, odometr)
    VALUES ('T0401', 400, 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.4, '4000000401', 5001, 1, 4, 4, 1, 'Лимитная', 30, 52.10, 51.00, 1563.00, 1530.00, 48100);
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, trn_comm)
    VALUES ('T0402', 400, 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.5, '4000000402', 0, -1, 1, 1, 3, 'Кошелек', 1000, 1, 1, 1000.00, 1000.00, 'Пополнение с лицевого счета');
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client, trn_comm)
    VALUES ('T0403', 400, 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.6, '4000000402', 0, -1, 1, 1, 4, 'Кошелек', 200, 1, 1, 200.00, 200.00, 'Списание на лицевой счет');
INSERT INTO pws_transaction (trn_guid, wbc_id, emitent_id_web, date_of, card_number, terminal_num, pos_num_web, service_id_web, currency_service_id, trntype_number, schema_name, amount, price_on_pos, price_client, cost_on_pos, cost_client)
    VALUES ('T0404', 400, 1, TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1.7, '4000000401', 5001, 1, 4, 4, 5, 'Лимитная', 0, 0, 0, 0, 0);
