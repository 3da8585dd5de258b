-- Stand-in for the Oracle server: demo data of the mobile jobs (run from demo-data.sql).

-- API decimals of client 1 (amounts with three decimals) and its API key for the public API:
-- DemoKeyDemoKeyDemoKeyDemoKeyDemo (kept as the MD5 hex of the key, as generate_api_key stores it)
UPDATE pws_client SET api_price_dec = 2, api_amount_dec = 3, api_cost_dec = 2 WHERE wbc_id = 1;
INSERT INTO pws_api_key (id_key, wbc_id, key_hash, wbl_id, ip_address, date_create, is_active)
    VALUES (700, 1, LOWER(RAWTOHEX(STANDARD_HASH('DemoKeyDemoKeyDemoKeyDemoKeyDemo', 'MD5'))), 1, '127.0.0.1', TRUNC(SYSDATE) - 30, 1);

-- A client with API rights and no key yet, login apikey / Apikey2026
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end, contract_num, contract_date, allow_use_api)
    VALUES (701, 1, 'ООО "Интеграция"', 'it@integr.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12), 'Д-701/2025', DATE '2025-02-10', 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (701, 701, 'apikey', LOWER(RAWTOHEX(STANDARD_HASH('Apikey2026', 'SHA256'))), 'it@integr.test');

-- Mobile-app user of Сидоров's card (the login is the card number)
INSERT INTO pws_mobile_user (username, card_number, wbc_id, password) VALUES ('7000000037', '7000000037', 1, 'Mobile2026');
