-- Stand-in for the Oracle server: demo data of the accounts jobs (run from demo-data.sql).
-- Logins of the accounts jobs (all with password Acct2026): acct and acctb share their client's e-mail
-- (password recovery by e-mail gives one link per login), acctpw changes its password, acctsub
-- subscribes and downloads files; acctnomail has no e-mail, acctoff is blocked, accttest belongs to a
-- test client.
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_subscribed, subscr_date_end)
    VALUES (100, 1, 'ООО "Север"', 'sever@mail.test', 1, ADD_MONTHS(TRUNC(SYSDATE), 12));
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email) VALUES (101, 1, 'ИП Сидоров', NULL);
INSERT INTO pws_client (wbc_id, emitent_id_web, wbc_name, wbc_email, is_test) VALUES (102, 1, 'ООО "Проверка"', 'check@mail.test', 1);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (100, 100, 'acct', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), NULL);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (101, 100, 'acctb', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), NULL);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (102, 100, 'acctpw', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), 'acctpw@sever.test');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (103, 100, 'acctsub', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), 'acctsub@sever.test');
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (104, 101, 'acctnomail', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), NULL);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email, wbl_is_active)
    VALUES (105, 100, 'acctoff', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), 'acctoff@sever.test', 0);
INSERT INTO pws_login (wbl_id, wbc_id, wbl_login, wbl_password, wbl_email)
    VALUES (106, 102, 'accttest', LOWER(RAWTOHEX(STANDARD_HASH('Acct2026', 'SHA256'))), 'accttest@mail.test');

-- Feedback message types (-100 = failed-login alert, internal)
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (100, 25, 'Вопрос');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (101, 25, 'Предложение');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (102, 25, 'Жалоба');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (100, 1, 'Question');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (101, 1, 'Suggestion');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (102, 1, 'Complaint');
INSERT INTO pws_feedback_type (type_msg_id, lang_id, name) VALUES (-100, 25, 'Неудачные попытки входа');

-- Mail templates (UTF-8 BLOBs). Kind 1 feedback confirmation: 1 number, 2 name, 3 address of the
-- administrator, 4 text, 5 type, 6 login. Kind 2 new password: 1 login, 2 password, 3 owner.
-- Kind 3 recovery links: the part between <<< and >>> is repeated per login with 1 login, 2 (empty),
-- 3 owner, 4 link; the character before <<< and the one after >>> are dropped.
INSERT INTO pws_mail_template (lang_id, template_kind, subject, body) VALUES (25, 1,
    STRINGTOUTF8('Ваше обращение №%1$s принято'),
    STRINGTOUTF8('Здравствуйте, %2$s!

Ваше обращение №%1$s (%5$s) принято и будет рассмотрено. Ответ придёт с адреса %3$s.

Текст обращения:
%4$s

Логин: %6$s'));
INSERT INTO pws_mail_template (lang_id, template_kind, subject, body) VALUES (25, 2,
    STRINGTOUTF8('Новый пароль для входа в личный кабинет'),
    STRINGTOUTF8('Здравствуйте!

Для логина %1$s (%3$s) установлен временный пароль: %2$s
После входа в личный кабинет смените его на постоянный.'));
INSERT INTO pws_mail_template (lang_id, template_kind, subject, body) VALUES (25, 3,
    STRINGTOUTF8('Восстановление доступа к личному кабинету'),
    STRINGTOUTF8('Здравствуйте!

Получен запрос на восстановление доступа к личному кабинету. Чтобы получить новый пароль, перейдите по ссылке:

<<<Логин %1$s%2$s (%3$s): %4$s
>>>
Если вы не запрашивали восстановление доступа, не переходите по ссылкам.'));

-- Help topics by client type (1 fuel cards, 2 loyalty)
INSERT INTO pws_help (help_id, cln_type, emitent_id_web, lang_id, sort_order, pws_help_name, pws_help_desc)
    VALUES (100, 1, NULL, 25, 1, 'Пополнение карт', 'Раздел «Пополнение и списание»: выберите карту, услугу и сумму, затем отправьте заявку.');
INSERT INTO pws_help (help_id, cln_type, emitent_id_web, lang_id, sort_order, pws_help_name, pws_help_desc)
    VALUES (101, 1, 1, 25, 2, 'Блокировка карты', 'Раздел «Блокировка карт»: отметьте карты и укажите причину блокировки.');
INSERT INTO pws_help (help_id, cln_type, emitent_id_web, lang_id, sort_order, pws_help_name, pws_help_desc)
    VALUES (102, 2, NULL, 25, 1, 'Карты лояльности', 'Раздел «Карты лояльности» показывает баллы и операции по картам программы.');
