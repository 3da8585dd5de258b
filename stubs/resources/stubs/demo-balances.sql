-- Stand-in for the Oracle server: demo data of the balances jobs (run from demo-data.sql).

-- Requests on card purses of client 1 within the current month, for the card balances report:
-- accepted replenishments and debits, and ones not yet realised (states 0-2)
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_of_answer, request_state_id, send_oc)
    VALUES (500, 1, 1, 1, '7000000011', 1, 1000, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.4, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.5, 3, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_of_answer, request_state_id, send_oc)
    VALUES (501, 2, 1, 1, '7000000011', 1, 200, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.6, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.7, 5, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, request_state_id, send_oc)
    VALUES (502, 1, 1, 1, '7000000011', 1, 300, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.8, 0, 0);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, request_state_id, send_oc)
    VALUES (503, 2, 1, 1, '7000000029', 2, 15, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.8, 1, 1);
INSERT INTO pws_dr_request (dr_request_id, chtype, wbc_id, wbl_id, card_number, service_id_web, amount, date_of, date_of_answer, request_state_id, send_oc)
    VALUES (504, 1, 1, 1, '7000000029', 2, 50, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.3, (TRUNC(SYSDATE) - EXTRACT(DAY FROM SYSDATE) + 1) + 0.35, 3, 1);

-- Invoice requisites: client 1's own company (firm_id = wbc_id) with its contract; the processing
-- centre (the emitent's firm) receives the payment; another payer and consignee
INSERT INTO pws_company (firm_id, name, address, inn, kpp, account, bank_name, bik, corr_account, phone, fax,
        director, accountant_general, contract_num, contract_date, emitent_firm_id, payer_firm_id, consignee_firm_id)
    VALUES (1, 'ООО "Автопарк"', '115088, г. Москва, ул. Шарикоподшипниковская, 11', '7723456789', '772301001',
        '40702810900000012345', 'ПАО "Банк"', '044525225', '30101810400000000225', '+7 495 111-22-33', '+7 495 111-22-34',
        'Петров П. П.', 'Смирнова А. А.', 'Д-17/2024', DATE '2024-03-01', 501, 502, 503);
INSERT INTO pws_company (firm_id, name, address, inn, kpp, account, bank_name, bik, corr_account, phone, fax,
        director, accountant_general)
    VALUES (501, 'ООО "Процессинговый центр"', '125009, г. Москва, Тверская ул., 7', '7701234567', '770101001',
        '40702810500000054321', 'АО "Расчетный банк"', '044525593', '30101810200000000593', '+7 495 200-00-01',
        '+7 495 200-00-02', 'Кузьмин К. К.', 'Орлова О. О.');
INSERT INTO pws_company (firm_id, name, address, inn, kpp)
    VALUES (502, 'АО "Автопарк-Холдинг"', '115088, г. Москва, ул. Угрешская, 2', '7723000111', '772301002');
INSERT INTO pws_company (firm_id, name, address, inn, kpp)
    VALUES (503, 'ООО "Автопарк-Склад"', '142100, г. Подольск, ул. Лобачева, 13', '5036000222', '503601001');

-- A client whose requisites are incomplete (no KPP, no contract), with a login allowed to invoice
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (500, 1, 'ИП Новиков', 'novikov@mail.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_company (firm_id, name, address, inn, emitent_firm_id)
    VALUES (500, 'ИП Новиков', 'г. Москва, ул. Мира, 3', '770400123456', 501);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email, wbl_allow_invoice)
    VALUES (500, 500, 'novikov', LOWER(RAWTOHEX(STANDARD_HASH('Novikov2026', 'SHA256'))), 'novikov@mail.test', 1);
