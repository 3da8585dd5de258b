-- Stand-in for the Oracle server: demo data of the processing centre's side (configuration,
-- languages, clients, logins, cards, ...), enough to run every job of the portal.
-- Demo logins (README): demo / Demo2026 (full rights), temp / Temp2026 (temporary password),
-- blocked / Block2026 (blocked client), expired / Expire2026 (subscription out of date),
-- locked / Locked2026 (temporary login block), driver / Driver2026 (a card holder's login),
-- lnr / Lnr2026 (a loyalty client; in demo-cards.sql).

-- Configuration -----------------------------------------------------------------------------------
INSERT INTO pws_config (param_name, param_val) VALUES ('LANG_ID', '25');
INSERT INTO pws_config (param_name, param_val) VALUES ('USE_EMITENT_PATH', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('ADV_PASS_SECURITY', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('PASS_MIN_LENGTH', '8');
INSERT INTO pws_config (param_name, param_val) VALUES ('PASS_NEED_DIGITS', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('PASS_NEED_UPPER', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('PASS_NEED_SPECIAL', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('PASS_NEED_LOWER', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('LOGIN_ALERT_FAILED', '3');
INSERT INTO pws_config (param_name, param_val) VALUES ('LOGIN_MAX_FAILED', '5');
INSERT INTO pws_config (param_name, param_val) VALUES ('LOGIN_BLOCK_MINUTES', '15');
INSERT INTO pws_config (param_name, param_val) VALUES ('USE_PASS_RECOVERY', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_PASSWORD_LENGTH', '10');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SMTP_SERVER', 'localhost');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SMTP_PORT', '2525');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_USE_AUTH', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SMTP_LOGIN', '');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SMTP_PASSWORD', '');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SMTP_USE_SSL', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SENDER_EMAIL', 'portal@fuelcard.test');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_SENDER_NAME', 'Личный кабинет');
INSERT INTO pws_config (param_name, param_val) VALUES ('PR_ORG_SENDER', 'Процессинговый центр');
INSERT INTO pws_config (param_name, param_val) VALUES ('USE_FEEDBACK', '1');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SMTP_SERVER', 'localhost');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SMTP_PORT', '2525');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_USE_AUTH', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SMTP_LOGIN', '');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SMTP_PASSWORD', '');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SMTP_USE_SSL', '0');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SENDER_EMAIL', 'portal@fuelcard.test');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SENDER_NAME', 'Личный кабинет');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_RECEIVER_EMAIL', 'admin@fuelcard.test');
INSERT INTO pws_config (param_name, param_val) VALUES ('FB_SEND_TO_MANAGER', '1');

-- Languages and translations (source texts are Russian, language 25) ---------------------------------
INSERT INTO pws_lang (lang_id, name) VALUES (25, 'Русский');
INSERT INTO pws_lang (lang_id, name) VALUES (1, 'English');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Личный кабинет клиента', 1, 'Client portal');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Вход в личный кабинет', 1, 'Log in to the client portal');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Язык', 1, 'Language');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Логин', 1, 'Login');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Пароль', 1, 'Password');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Войти', 1, 'Log in');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Забыли пароль?', 1, 'Forgot your password?');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Необходимо ввести логин.', 1, 'Please enter the login.');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Необходимо ввести пароль.', 1, 'Please enter the password.');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Неправильные логин/пароль.', 1, 'Wrong login or password.');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Главная', 1, 'Home');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Новости', 1, 'News');
INSERT INTO pws_translation (src_txt, lang_id, lang_txt) VALUES ('Выход', 1, 'Log out');

-- Emitent, services --------------------------------------------------------------------------------
INSERT INTO pws_service (service_id_web, service_id, service_name, service_mes, is_currency, is_electr_purse) VALUES (4, 10, 'АИ-92', 'л', 0, 1);
INSERT INTO pws_service (service_id_web, service_id, service_name, service_mes, is_currency, is_electr_purse) VALUES (2, 20, 'АИ-95', 'л', 0, 1);
INSERT INTO pws_service (service_id_web, service_id, service_name, service_mes, is_currency, is_electr_purse) VALUES (3, 30, 'ДТ', 'л', 0, 0);
INSERT INTO pws_service (service_id_web, service_id, service_name, service_mes, is_currency, is_electr_purse) VALUES (1, 90, 'Рубли', 'руб.', 1, 1);
INSERT INTO pws_emitent (emitent_id_web, emitent_num_owner, filial_num_owner, currency_service_id, billing_service_name, billing_prefix, billing_vat)
    VALUES (1, '0001', '01', 1, 'Оплата услуг по договору', 'ПЦ', 20);

-- Clients and logins -------------------------------------------------------------------------------
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end, onl_client_id, manager_email, contract_num, contract_date, allow_use_api)
    VALUES (1, 1, 'ООО "Автопарк"', 'office@avtopark.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12), 'ONL1', 'manager@fuelcard.test', 'Д-17/2024', DATE '2024-03-01', 1);
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, wbc_state)
    VALUES (2, 1, 'ИП Петров', 'petrov@mail.test', 1);
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (3, 1, 'ООО "Трасса"', 'trassa@mail.test', 1, TRUNC(SYSDATE) - 10);

INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email,
        wbl_allow_create_dr, wbl_allow_create_dd, wbl_allow_create_oil, wbl_allow_change_holder, wbl_allow_lost_card,
        wbl_allow_unblock_card, wbl_allow_ch_onl_lim, wbl_allow_invoice)
    VALUES (1, 1, 'demo', LOWER(RAWTOHEX(STANDARD_HASH('Demo2026', 'SHA256'))), 'demo@avtopark.test', 1, 1, 1, 1, 1, 1, 1, 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_is_temp_password, wbl_email)
    VALUES (2, 1, 'temp', LOWER(RAWTOHEX(STANDARD_HASH('Temp2026', 'SHA256'))), 1, 'temp@avtopark.test');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (3, 2, 'blocked', LOWER(RAWTOHEX(STANDARD_HASH('Block2026', 'SHA256'))), 'petrov@mail.test');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (4, 3, 'expired', LOWER(RAWTOHEX(STANDARD_HASH('Expire2026', 'SHA256'))), 'trassa@mail.test');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email, wbl_failed_logins, wbl_block_to)
    VALUES (5, 1, 'locked', LOWER(RAWTOHEX(STANDARD_HASH('Locked2026', 'SHA256'))), 'locked@avtopark.test', 5, SYSDATE + 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (6, 1, 'driver', LOWER(RAWTOHEX(STANDARD_HASH('Driver2026', 'SHA256'))), 'driver@avtopark.test');

-- News -----------------------------------------------------------------------------------------------
INSERT INTO pws_news (news_id, date_news, headline_news, body_news, wbc_id)
    VALUES (1, TRUNC(SYSDATE) - 3, 'Новые АЗС в сети', 'С понедельника карты принимаются ещё на пяти АЗС по трассе М-4.', NULL);
INSERT INTO pws_news (news_id, date_news, headline_news, body_news, wbc_id)
    VALUES (2, TRUNC(SYSDATE) - 1, 'Изменение договора', 'Уважаемый клиент, с первого числа следующего месяца вступают в силу новые условия договора.', 1);

-- Areas of the demo data, each in a file of its own
RUNSCRIPT FROM 'classpath:/stubs/demo-cards.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-accounts.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-cardjobs.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-requests.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-transactions.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-balances.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-coupons.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-notices.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:/stubs/demo-mobile.sql' CHARSET 'UTF-8';

-- The other clients may not issue coupons (the order page lists the reasons): no coupon type
-- allowed, PIN3 blocked and out of date.
INSERT INTO pws_client_property (wbc_id, property_id, prop_value)
    SELECT c.wbc_id, p.property_id, p.prop_value
      FROM pws_client c,
           (SELECT 'VC_CAN_CREATE_FP' property_id, '0' prop_value FROM dual
            UNION ALL SELECT 'VC_CAN_CREATE_PSOP', '0' FROM dual
            UNION ALL SELECT 'VC_PIN_STATE', '1' FROM dual
            UNION ALL SELECT 'VC_PIN_EXP_DATE', TO_CHAR(TRUNC(SYSDATE) - 1, 'DD.MM.YYYY') FROM dual) p
     WHERE NOT EXISTS (SELECT 1 FROM pws_client_property cp WHERE cp.wbc_id = c.wbc_id AND cp.property_id LIKE 'VC%');
