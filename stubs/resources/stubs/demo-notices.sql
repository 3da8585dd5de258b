-- Stand-in for the Oracle server: demo data of the notices jobs (run from demo-data.sql).

-- Notice types by receiver (1 fleet managers, 2 card holders, 3 coupon holders), all offered by emitent 1
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (701, 1, 'Блокировка карты');
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (702, 1, 'Низкий остаток на счете');
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (711, 2, 'Обслуживание по карте');
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (712, 2, 'Пополнение кошелька карты');
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (721, 3, 'Выпуск электронного талона');
INSERT INTO pws_notice_type (id_type_notice, type_reciever_id, notice_description) VALUES (722, 3, 'Погашение электронного талона');
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 701, 1);
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 702, 1);
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 711, 1);
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 712, 1);
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 721, 1);
INSERT INTO pws_notice_emitent (emitent_id_web, id_type_notice, is_enabled) VALUES (1, 722, 1);

-- Client 1 has confirmed the SMS notices: a fleet manager, a holder phone, subscriptions
INSERT INTO pws_client_property (wbc_id, property_id, prop_value) VALUES (1, 'CONFIRM_SEND_NOTICE', '1');
INSERT INTO pws_client_notice (wbc_id, id_type_notice, is_subscribed) VALUES (1, 701, 1);
INSERT INTO pws_client_notice (wbc_id, id_type_notice, is_subscribed) VALUES (1, 711, 1);
INSERT INTO pws_fleet_manager (fleet_manager_id, wbc_id, name_manager, phone) VALUES (700, 1, 'Смирнова Ольга', '+79161234567');
UPDATE pws_card SET notice_phone = '+79037654321' WHERE card_number = '7000000011';

-- A client that has not confirmed the SMS notices and has no API rights, login vektor / Vektor2026
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (700, 1, 'ООО "Вектор"', 'office@vektor.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (700, 700, 'vektor', LOWER(RAWTOHEX(STANDARD_HASH('Vektor2026', 'SHA256'))), 'office@vektor.test');
INSERT INTO pws_card_holder (card_holder_id, wbc_id, card_holder_name) VALUES (700, 700, 'Орлов Олег');
INSERT INTO pws_card (card_number, wbc_id, card_holder_id, cardstate_number) VALUES ('7000000706', 700, 700, 1);
