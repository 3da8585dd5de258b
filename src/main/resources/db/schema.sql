-- Schema of the portal (owner schema PWS): tables, views and sequences read and written by the
-- queries of WEB-INF/queries.xml. Oracle DDL. Ids are numbers from pws_seq unless stated.
-- Names of people, services and points of sale may hold \uXXXX escapes (see TaskToSend.setUTFText).
-- Booleans are NUMBER(1) 0/1. Card numbers are digit strings.

-- Reference data and configuration ------------------------------------------------------------

CREATE TABLE pws_config (
  param_name  VARCHAR2(64) NOT NULL,
  param_val   VARCHAR2(4000),
  CONSTRAINT pk_pws_config PRIMARY KEY (param_name)
);

CREATE TABLE pws_lang (
  lang_id  NUMBER(4) NOT NULL,
  name     VARCHAR2(64) NOT NULL,
  CONSTRAINT pk_pws_lang PRIMARY KEY (lang_id)
);

-- Translations of source (Russian, lang_id 25) texts.
CREATE TABLE pws_translation (
  src_txt   VARCHAR2(2000) NOT NULL,
  lang_id   NUMBER(4) NOT NULL,
  lang_txt  VARCHAR2(2000),
  CONSTRAINT pk_pws_translation PRIMARY KEY (src_txt, lang_id)
);

-- template_kind: 1 feedback acknowledgement, 2 new password, 3 password recovery link (UTF-8 text).
CREATE TABLE pws_mail_template (
  lang_id        NUMBER(4) NOT NULL,
  template_kind  NUMBER(1) NOT NULL,
  subject        BLOB,
  body           BLOB,
  CONSTRAINT pk_pws_mail_template PRIMARY KEY (lang_id, template_kind)
);

-- cln_type: 1 processing-centre client, 2 loyalty client, 3 bonus client. emitent_id_web NULL = all.
CREATE TABLE pws_help (
  help_id         NUMBER(12) NOT NULL,
  cln_type        NUMBER(1) NOT NULL,
  emitent_id_web  NUMBER(12),
  lang_id         NUMBER(4) NOT NULL,
  sort_order      NUMBER(12),
  pws_help_name   VARCHAR2(400),
  pws_help_desc   VARCHAR2(4000),
  CONSTRAINT pk_pws_help PRIMARY KEY (help_id)
);

-- wbc_id NULL = for every client, card_holder_id NULL = for every login of the client.
CREATE TABLE pws_news (
  news_id         NUMBER(12) NOT NULL,
  date_news       DATE NOT NULL,
  headline_news   VARCHAR2(400),
  body_news       VARCHAR2(4000),
  wbc_id          NUMBER(12),
  card_holder_id  NUMBER(12),
  CONSTRAINT pk_pws_news PRIMARY KEY (news_id)
);

-- type_msg_id -100 is the failed-login alert; it is never listed.
CREATE TABLE pws_feedback_type (
  type_msg_id  NUMBER(12) NOT NULL,
  lang_id      NUMBER(4) NOT NULL,
  name         VARCHAR2(200),
  CONSTRAINT pk_pws_feedback_type PRIMARY KEY (type_msg_id, lang_id)
);

CREATE TABLE pws_feedback_msg (
  msg_num       NUMBER(12) NOT NULL,
  date_create   DATE DEFAULT SYSDATE NOT NULL,
  ip_client     VARCHAR2(64),
  name_client   VARCHAR2(400),
  email_client  VARCHAR2(200),
  email_admin   VARCHAR2(200),
  type_msg_id   NUMBER(12),
  login_id      NUMBER(12),
  msg_blob      BLOB,
  CONSTRAINT pk_pws_feedback_msg PRIMARY KEY (msg_num)
);

CREATE TABLE pws_cancel_cause (
  cancel_cause_id    NUMBER(12) NOT NULL,
  cancel_cause_name  VARCHAR2(200),
  CONSTRAINT pk_pws_cancel_cause PRIMARY KEY (cancel_cause_id)
);

-- Services (purse types): fuels, goods and the currency (money) purse.
CREATE TABLE pws_service (
  service_id_web   NUMBER(12) NOT NULL,
  service_id       NUMBER(12) NOT NULL,
  service_name     VARCHAR2(200) NOT NULL,
  service_mes      VARCHAR2(20),
  is_currency      NUMBER(1) DEFAULT 0 NOT NULL,
  is_electr_purse  NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_service PRIMARY KEY (service_id_web)
);

-- Emitent (issuer of the cards); currency_service_id is its currency purse.
CREATE TABLE pws_emitent (
  emitent_id_web        NUMBER(12) NOT NULL,
  emitent_num_owner     VARCHAR2(10) NOT NULL,
  filial_num_owner      VARCHAR2(10) NOT NULL,
  currency_service_id   NUMBER(12),
  billing_service_name  VARCHAR2(400),
  billing_prefix        VARCHAR2(20),
  billing_vat           NUMBER(5,2) NOT NULL,
  CONSTRAINT pk_pws_emitent PRIMARY KEY (emitent_id_web)
);

-- Clients, logins, companies --------------------------------------------------------------------

-- wbc_state 1 = blocked (login refused). is_subscribed 1 = subscribed. subscr_date_end = last day of
-- the subscription term (NULL = no term). onl_client_id NULL = no online-limits client.
-- can_send_oc_imm: 0 the form decides, 1 never hand requests over at once, 2 always.
-- *_dec: decimals shown. telematics_link: URL template with %CAR_NUMBER% and %TIME%.
CREATE TABLE pws_client (
  wbc_id                NUMBER(12) NOT NULL,
  emitent_id_web        NUMBER(12) NOT NULL,
  wbc_name              VARCHAR2(400),
  wbc_email             VARCHAR2(200),
  wbc_petrol_id         VARCHAR2(20),
  wbc_petrol_type       VARCHAR2(20),
  wbc_petrol_type_ext   VARCHAR2(20),
  is_lnr                NUMBER(1) DEFAULT 0 NOT NULL,
  is_test               NUMBER(1) DEFAULT 0 NOT NULL,
  onl_client_id         VARCHAR2(20),
  manager_email         VARCHAR2(200),
  contract_num          VARCHAR2(50),
  contract_date         DATE,
  allow_use_api         NUMBER(1) DEFAULT 0 NOT NULL,
  api_price_dec         NUMBER(2) DEFAULT 2 NOT NULL,
  api_amount_dec        NUMBER(2) DEFAULT 2 NOT NULL,
  api_cost_dec          NUMBER(2) DEFAULT 2 NOT NULL,
  wbc_state             NUMBER(1) DEFAULT 0 NOT NULL,
  is_subscribed         NUMBER(1) DEFAULT 0 NOT NULL,
  subscr_date_end       DATE,
  is_bonus              NUMBER(1) DEFAULT 0 NOT NULL,
  show_hidden_pos_trn   NUMBER(1) DEFAULT 0 NOT NULL,
  show_max_consumption  NUMBER(1) DEFAULT 0 NOT NULL,
  show_odometr          NUMBER(1) DEFAULT 0 NOT NULL,
  show_petrol_tank      NUMBER(1) DEFAULT 0 NOT NULL,
  use_trn_type_group    NUMBER(1) DEFAULT 0 NOT NULL,
  has_active_discount   NUMBER(1) DEFAULT 0 NOT NULL,
  can_send_oc_imm       NUMBER(1) DEFAULT 0 NOT NULL,
  price_dec             NUMBER(2) DEFAULT 2 NOT NULL,
  amount_dec            NUMBER(2) DEFAULT 2 NOT NULL,
  cost_dec              NUMBER(2) DEFAULT 2 NOT NULL,
  currency_dec          NUMBER(2) DEFAULT 2 NOT NULL,
  telematics_link       VARCHAR2(1000),
  CONSTRAINT pk_pws_client PRIMARY KEY (wbc_id),
  CONSTRAINT fk_pws_client_emitent FOREIGN KEY (emitent_id_web) REFERENCES pws_emitent (emitent_id_web)
);

-- card_holder_id set = the login sees only that holder's cards; wbl_access_type then says which
-- transactions: 1 the holder's cards and the client's account operations, 2 the holder's cards only.
-- wbl_failed_logins / wbl_block_to: failed logins in a row and the temporary block they caused.
-- wbl_allow_*: rights (1 = allowed). wbl_report_order_by '1'..'5', wbl_dr_order_by '1'..'3': default
-- orders of the transaction and request reports. wbl_hide_time 1 = dates entered without time.
CREATE TABLE pws_login (
  wbl_id                    NUMBER(12) NOT NULL,
  wbc_id                    NUMBER(12) NOT NULL,
  wbl_login                 VARCHAR2(64) NOT NULL,
  wbl_password              VARCHAR2(128),
  wbl_is_temp_password      NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_is_active             NUMBER(1) DEFAULT 1 NOT NULL,
  wbl_email                 VARCHAR2(200),
  card_holder_id            NUMBER(12),
  lang_id                   NUMBER(4) DEFAULT 25 NOT NULL,
  wbl_access_type           NUMBER(1) DEFAULT 1 NOT NULL,
  wbl_failed_logins         NUMBER(4) DEFAULT 0 NOT NULL,
  wbl_block_to              DATE,
  wbl_allow_create_dr       NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_create_dd       NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_create_oil      NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_change_holder   NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_lost_card       NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_unblock_card    NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_ch_onl_lim      NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_allow_invoice         NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_popup_card_selection  NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_hide_time             NUMBER(1) DEFAULT 0 NOT NULL,
  wbl_report_order_by       VARCHAR2(1) DEFAULT '1' NOT NULL,
  wbl_dr_order_by           VARCHAR2(1) DEFAULT '1' NOT NULL,
  CONSTRAINT pk_pws_login PRIMARY KEY (wbl_id),
  CONSTRAINT uk_pws_login_login UNIQUE (wbl_login),
  CONSTRAINT fk_pws_login_client FOREIGN KEY (wbc_id) REFERENCES pws_client (wbc_id)
);

CREATE TABLE pws_client_property (
  wbc_id       NUMBER(12) NOT NULL,
  property_id  VARCHAR2(64) NOT NULL,
  prop_value   VARCHAR2(400),
  CONSTRAINT pk_pws_client_property PRIMARY KEY (wbc_id, property_id)
);

-- One-time password recovery tokens.
CREATE TABLE pws_pr_token (
  token        VARCHAR2(64) NOT NULL,
  wbl_id       NUMBER(12) NOT NULL,
  email        VARCHAR2(200),
  active       NUMBER(1) DEFAULT 1 NOT NULL,
  date_create  DATE DEFAULT SYSDATE NOT NULL,
  CONSTRAINT pk_pws_pr_token PRIMARY KEY (token)
);

-- Invoice requisites. A client's own company has firm_id = pws_client.wbc_id; NULL or 0 in
-- emitent/payer/consignee_firm_id = the own company takes that role.
CREATE TABLE pws_company (
  firm_id             NUMBER(12) NOT NULL,
  name                VARCHAR2(400),
  address             VARCHAR2(400),
  inn                 VARCHAR2(20),
  kpp                 VARCHAR2(20),
  account             VARCHAR2(30),
  bank_name           VARCHAR2(400),
  bik                 VARCHAR2(20),
  corr_account        VARCHAR2(30),
  phone               VARCHAR2(50),
  fax                 VARCHAR2(50),
  director            VARCHAR2(200),
  accountant_general  VARCHAR2(200),
  contract_num        VARCHAR2(50),
  contract_date       DATE,
  emitent_firm_id     NUMBER(12),
  payer_firm_id       NUMBER(12),
  consignee_firm_id   NUMBER(12),
  CONSTRAINT pk_pws_company PRIMARY KEY (firm_id)
);

-- Cards, purses, accounts ---------------------------------------------------------------------------

CREATE TABLE pws_card_holder (
  card_holder_id    NUMBER(12) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  card_holder_name  VARCHAR2(400),
  CONSTRAINT pk_pws_card_holder PRIMARY KEY (card_holder_id)
);

-- cardstate_number 3 = blocked; 0 and 99 are kept free (0 = no filter, 99 = blocked by the user).
CREATE TABLE pws_card_state (
  cardstate_number  NUMBER(12) NOT NULL,
  cardstate_name    VARCHAR2(100) NOT NULL,
  CONSTRAINT pk_pws_card_state PRIMARY KEY (cardstate_number)
);

-- 1 POST, 2 NAKOP, 3 PRMES, 4 OOSS, 5 SMEN, 6 TEKPOK, 7 NKPOU (PWSCard.LnrType).
CREATE TABLE pws_lnr_type (
  lnr_types_id         NUMBER(1) NOT NULL,
  lnr_types_shortname  VARCHAR2(100) NOT NULL,
  CONSTRAINT pk_pws_lnr_type PRIMARY KEY (lnr_types_id)
);

CREATE TABLE pws_card (
  card_number        VARCHAR2(20) NOT NULL,
  wbc_id             NUMBER(12) NOT NULL,
  card_holder_id     NUMBER(12),
  cardstate_number   NUMBER(12) NOT NULL,
  blocked_by_user    NUMBER(1) DEFAULT 0 NOT NULL,
  is_vc_card         NUMBER(1) DEFAULT 0 NOT NULL,
  lnr_types_id       NUMBER(1),
  max_consumption    NUMBER(18,3),
  petroltank         VARCHAR2(50),
  bonus_exists       NUMBER(1) DEFAULT 0 NOT NULL,
  bonus_size         NUMBER(18,3),
  bonus_quota        NUMBER(18,3),
  prmes_discount     NUMBER(18,3),
  popravka_bonus     NUMBER(18,3),
  popravka_discount  NUMBER(18,3),
  popravka_period    VARCHAR2(50),
  notice_phone       VARCHAR2(20),
  CONSTRAINT pk_pws_card PRIMARY KEY (card_number),
  CONSTRAINT fk_pws_card_client FOREIGN KEY (wbc_id) REFERENCES pws_client (wbc_id),
  CONSTRAINT fk_pws_card_state FOREIGN KEY (cardstate_number) REFERENCES pws_card_state (cardstate_number)
);

CREATE TABLE pws_card_bonus (
  card_number      VARCHAR2(20) NOT NULL,
  lnr_types_id     NUMBER(1) NOT NULL,
  current_bonus    NUMBER(18,3),
  max_bonus        NUMBER(18,3),
  old_bonus        NUMBER(18,3),
  discont_percent  NUMBER(18,3),
  expiry_date      DATE,
  CONSTRAINT pk_pws_card_bonus PRIMARY KEY (card_number, lnr_types_id)
);

-- RFID tags (vehicles) of a card; days = 7 chars Mon..Sun, '1' = allowed.
CREATE TABLE pws_mifare (
  card_serial_num  VARCHAR2(30) NOT NULL,
  card_number      VARCHAR2(20) NOT NULL,
  vehicle_number   VARCHAR2(20),
  vehicle_name     VARCHAR2(100),
  days             VARCHAR2(7),
  worktime         VARCHAR2(20),
  CONSTRAINT pk_pws_mifare PRIMARY KEY (card_serial_num)
);

-- quota_type: 0 weekly, 1 daily, 2 monthly; quota_kind: 0 common, 1 individual; max_quota = highest
-- limit the client may set (0 = may only lower it).
CREATE TABLE pws_purse (
  card_number     VARCHAR2(20) NOT NULL,
  service_id_web  NUMBER(12) NOT NULL,
  schema_name     VARCHAR2(100),
  balance         NUMBER(18,3) DEFAULT 0 NOT NULL,
  balance_quota   NUMBER(18,3),
  quota           NUMBER(18,3),
  quota_type      NUMBER(1),
  quota_kind      NUMBER(1),
  max_quota       NUMBER(18,2) DEFAULT 0 NOT NULL,
  scheme_type     VARCHAR2(50),
  CONSTRAINT pk_pws_purse PRIMARY KEY (card_number, service_id_web)
);

CREATE TABLE pws_account (
  wbc_id             NUMBER(12) NOT NULL,
  service_id_web     NUMBER(12) NOT NULL,
  balance            NUMBER(18,3) DEFAULT 0 NOT NULL,
  dl_inform_barrier  NUMBER(18,3),
  dl_alarm_barrier   NUMBER(18,3),
  ml_inform_barrier  NUMBER(18,3),
  ml_alarm_barrier   NUMBER(18,3),
  time_credit        NUMBER(18,3),
  CONSTRAINT pk_pws_account PRIMARY KEY (wbc_id, service_id_web)
);

-- Points of sale of an emitent; owner_wbc_id = the client's own station. pos_num_web -1 = unknown.
CREATE TABLE pws_pos (
  pos_num_web     NUMBER(12) NOT NULL,
  pos_number      NUMBER(12) NOT NULL,
  emitent_id_web  NUMBER(12) NOT NULL,
  owner_wbc_id    NUMBER(12),
  pos_name        VARCHAR2(200),
  pos_address     VARCHAR2(400),
  is_hidden       NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_pos PRIMARY KEY (pos_num_web)
);

CREATE TABLE pws_pos_price (
  pos_num_web     NUMBER(12) NOT NULL,
  service_id_web  NUMBER(12) NOT NULL,
  price           NUMBER(18,4) NOT NULL,
  date_begin      DATE NOT NULL,
  CONSTRAINT pk_pws_pos_price PRIMARY KEY (pos_num_web, service_id_web)
);

CREATE TABLE pws_client_price (
  wbc_id          NUMBER(12) NOT NULL,
  service_id_web  NUMBER(12) NOT NULL,
  price           NUMBER(18,4) NOT NULL,
  CONSTRAINT pk_pws_client_price PRIMARY KEY (wbc_id, service_id_web)
);

-- Transactions --------------------------------------------------------------------------------------

-- chtype: 1 tops a card purse up, 2 debits it (as pws_dr_request.chtype); NULL: a sale or its return.
CREATE TABLE pws_trntype (
  trntype_number  NUMBER(12) NOT NULL,
  trntype_name    VARCHAR2(100) NOT NULL,
  group_id        NUMBER(12),
  chtype          NUMBER(1),
  CONSTRAINT pk_pws_trntype PRIMARY KEY (trntype_number)
);

CREATE TABLE pws_trntype_group (
  group_id  NUMBER(12) NOT NULL,
  lang_id   NUMBER(4) NOT NULL,
  name      VARCHAR2(100) NOT NULL,
  CONSTRAINT pk_pws_trntype_group PRIMARY KEY (group_id, lang_id)
);

-- Visibility of a transaction type for an emitent (no row = visible).
CREATE TABLE pws_trntype_emitent (
  emitent_id_web  NUMBER(12) NOT NULL,
  trntype_number  NUMBER(12) NOT NULL,
  isvisible       NUMBER(1) DEFAULT 1 NOT NULL,
  CONSTRAINT pk_pws_trntype_emitent PRIMARY KEY (emitent_id_web, trntype_number)
);

-- service_id_web = the service (goods) sold; currency_service_id = the purse (or account) the
-- transaction was charged to: its amount for a quantity purse, cost_client for a currency purse.
-- card_number NULL = an account operation; terminal_num 0 = made by the processing centre.
CREATE TABLE pws_transaction (
  trn_guid             VARCHAR2(40) NOT NULL,
  wbc_id               NUMBER(12) NOT NULL,
  emitent_id_web       NUMBER(12) NOT NULL,
  date_of              DATE NOT NULL,
  card_number          VARCHAR2(20),
  rfid_num             VARCHAR2(30),
  terminal_num         NUMBER(12) DEFAULT 0 NOT NULL,
  pos_num_web          NUMBER(12) DEFAULT -1 NOT NULL,
  service_id_web       NUMBER(12) NOT NULL,
  currency_service_id  NUMBER(12),
  trntype_number       NUMBER(12) NOT NULL,
  schema_name          VARCHAR2(100),
  amount               NUMBER(18,3) DEFAULT 0 NOT NULL,
  price_on_pos         NUMBER(18,4) DEFAULT 0 NOT NULL,
  price_client         NUMBER(18,4) DEFAULT 0 NOT NULL,
  cost_on_pos          NUMBER(18,2) DEFAULT 0 NOT NULL,
  cost_client          NUMBER(18,2) DEFAULT 0 NOT NULL,
  lnr_discount         VARCHAR2(50),
  discount_type        VARCHAR2(50),
  trn_bonus            NUMBER(18,3),
  current_bonus        NUMBER(18,3),
  trn_rbonus           NUMBER(18,3),
  trn_cashpay          NUMBER(18,3),
  over_petroltank      NUMBER(18,3),
  odometr              NUMBER(18,3),
  trn_comm             VARCHAR2(400),
  CONSTRAINT pk_pws_transaction PRIMARY KEY (trn_guid)
);

-- Goods lines of a transaction (IBS).
CREATE TABLE pws_transaction_ibs (
  trn_guid      VARCHAR2(40) NOT NULL,
  gdscode       VARCHAR2(30) NOT NULL,
  gdsname       VARCHAR2(200),
  amount        NUMBER(18,3) DEFAULT 0 NOT NULL,
  price_on_pos  NUMBER(18,4) DEFAULT 0 NOT NULL,
  price_client  NUMBER(18,4) DEFAULT 0 NOT NULL,
  cost_on_pos   NUMBER(18,2) DEFAULT 0 NOT NULL,
  cost_client   NUMBER(18,2) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_transaction_ibs PRIMARY KEY (trn_guid, gdscode)
);

-- Requests of the client to the processing centre -------------------------------------------------
-- request_state_id / state_id: 0 created (send_oc 0) or queued (send_oc 1), 1-2 sent,
-- 3 and 5 accepted, 4 and 6 rejected. send_oc: 0 not yet handed over, 1 handed over.

-- chtype: 1 replenishment of a card purse, 2 debit of a card purse.
CREATE TABLE pws_dr_request (
  dr_request_id     NUMBER(12) NOT NULL,
  chtype            NUMBER(1) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  wbl_id            NUMBER(12),
  card_number       VARCHAR2(20) NOT NULL,
  service_id_web    NUMBER(12) NOT NULL,
  amount            NUMBER(18,3) NOT NULL,
  price             NUMBER(18,4),
  date_of           DATE DEFAULT SYSDATE NOT NULL,
  date_begin        DATE,
  date_end          DATE,
  date_of_answer    DATE,
  request_state_id  NUMBER(1) DEFAULT 0 NOT NULL,
  cancel_cause_id   NUMBER(12),
  send_oc           NUMBER(1) DEFAULT 0 NOT NULL,
  dr_group_id       VARCHAR2(40),
  dr_id_in_group    VARCHAR2(40),
  CONSTRAINT pk_pws_dr_request PRIMARY KEY (dr_request_id)
);

-- Payment of services by a card purse (OIL); date_begin = the date the payment is for.
CREATE TABLE pws_oil_request (
  oil_request_id    NUMBER(12) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  wbl_id            NUMBER(12),
  card_number       VARCHAR2(20) NOT NULL,
  service_id_web    NUMBER(12) NOT NULL,
  amount            NUMBER(18,3) NOT NULL,
  date_of           DATE DEFAULT SYSDATE NOT NULL,
  date_begin        DATE,
  date_end          DATE,
  date_of_answer    DATE,
  request_state_id  NUMBER(1) DEFAULT 0 NOT NULL,
  cancel_cause_id   NUMBER(12),
  send_oc           NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_oil_request PRIMARY KEY (oil_request_id)
);

CREATE TABLE pws_ch_holder_request (
  ch_card_holder_req_id  NUMBER(12) NOT NULL,
  wbc_id                 NUMBER(12) NOT NULL,
  wbl_id                 NUMBER(12),
  card_number            VARCHAR2(20) NOT NULL,
  new_card_holder_name   VARCHAR2(400),
  card_holder_name       VARCHAR2(400),
  date_create            DATE DEFAULT SYSDATE NOT NULL,
  state_id               NUMBER(1) DEFAULT 0 NOT NULL,
  send_oc                NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_ch_holder_request PRIMARY KEY (ch_card_holder_req_id)
);

-- lost_card_req_type: 0 block, 1 unblock.
CREATE TABLE pws_lost_card_request (
  lost_card_req_id    NUMBER(12) NOT NULL,
  wbc_id              NUMBER(12) NOT NULL,
  wbl_id              NUMBER(12),
  card_number         VARCHAR2(20) NOT NULL,
  lost_card_req_type  NUMBER(1) NOT NULL,
  lost_comment        VARCHAR2(400),
  date_create         DATE DEFAULT SYSDATE NOT NULL,
  state_id            NUMBER(1) DEFAULT 0 NOT NULL,
  send_oc             NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_lost_card_request PRIMARY KEY (lost_card_req_id)
);

-- Online limits -----------------------------------------------------------------------------------
-- kind_lim is exactly one of Суточный, Недельный, Месячный (TypeLim); NULL limit = no limit.

-- Cards served on-line; card_num is a pws_card.card_number. card_type: 1,2,3,4,6,9.
CREATE TABLE pws_onl_card (
  card_num       VARCHAR2(20) NOT NULL,
  onl_client_id  VARCHAR2(20) NOT NULL,
  worktime       VARCHAR2(20),
  days_schedule  VARCHAR2(7),
  plate_num      VARCHAR2(20),
  card_type      NUMBER(12),
  odometer       NUMBER(18,3),
  CONSTRAINT pk_pws_onl_card PRIMARY KEY (card_num)
);

CREATE TABLE pws_onl_card_kind_limit (
  card_num   VARCHAR2(20) NOT NULL,
  kind_lim   VARCHAR2(20) NOT NULL,
  sum_lim    NUMBER(18,2),
  count_lim  NUMBER(12),
  sum_cur    NUMBER(18,2) DEFAULT 0 NOT NULL,
  count_cur  NUMBER(12) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_onl_card_kind_limit PRIMARY KEY (card_num, kind_lim)
);

-- Individual limits of a card purse (is_ind_limit 1); purses without a row use the client's limit.
CREATE TABLE pws_onl_card_srv_limit (
  card_num         VARCHAR2(20) NOT NULL,
  service_id_web   NUMBER(12) NOT NULL,
  is_ind_limit     NUMBER(1) DEFAULT 1 NOT NULL,
  daily_limit      NUMBER(18,3),
  weekly_limit     NUMBER(18,3),
  monthly_limit    NUMBER(18,3),
  daily_current    NUMBER(18,3) DEFAULT 0 NOT NULL,
  weekly_current   NUMBER(18,3) DEFAULT 0 NOT NULL,
  monthly_current  NUMBER(18,3) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_onl_card_srv_limit PRIMARY KEY (card_num, service_id_web)
);

CREATE TABLE pws_onl_client_limit (
  onl_client_id  VARCHAR2(20) NOT NULL,
  kind_lim       VARCHAR2(20) NOT NULL,
  sum_lim        NUMBER(18,2),
  count_lim      NUMBER(12),
  sum_cur        NUMBER(18,2) DEFAULT 0 NOT NULL,
  count_cur      NUMBER(12) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_onl_client_limit PRIMARY KEY (onl_client_id, kind_lim)
);

CREATE TABLE pws_onl_client_srv_limit (
  onl_client_id    VARCHAR2(20) NOT NULL,
  service_id_web   NUMBER(12) NOT NULL,
  daily_limit      NUMBER(18,3),
  weekly_limit     NUMBER(18,3),
  monthly_limit    NUMBER(18,3),
  daily_current    NUMBER(18,3) DEFAULT 0 NOT NULL,
  weekly_current   NUMBER(18,3) DEFAULT 0 NOT NULL,
  monthly_current  NUMBER(18,3) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_onl_client_srv_limit PRIMARY KEY (onl_client_id, service_id_web)
);

-- limit_type_id: 1 count limits of the card, 2 sum limits of the card, 3 limits of a card purse.
CREATE TABLE pws_onl_limit_request (
  request_id        NUMBER(12) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  card_num          VARCHAR2(20) NOT NULL,
  limit_type_id     NUMBER(1) NOT NULL,
  service_id_web    NUMBER(12),
  daily_limit       NUMBER(18,3),
  weekly_limit      NUMBER(18,3),
  monthly_limit     NUMBER(18,3),
  is_ind_limit      NUMBER(1) DEFAULT 0 NOT NULL,
  send_oc           NUMBER(1) DEFAULT 0 NOT NULL,
  request_state_id  NUMBER(1) DEFAULT 0 NOT NULL,
  cancel_cause_id   NUMBER(12),
  date_create       DATE DEFAULT SYSDATE NOT NULL,
  CONSTRAINT pk_pws_onl_limit_request PRIMARY KEY (request_id)
);

-- Virtual coupons -----------------------------------------------------------------------------------

CREATE TABLE pws_vc_order (
  vc_order_id  NUMBER(12) NOT NULL,
  wbc_id       NUMBER(12) NOT NULL,
  wbl_id       NUMBER(12) NOT NULL,
  is_ordered   NUMBER(1) DEFAULT 0 NOT NULL,
  date_create  DATE DEFAULT SYSDATE NOT NULL,
  date_order   DATE,
  code_number  NUMBER(12),
  CONSTRAINT pk_pws_vc_order PRIMARY KEY (vc_order_id)
);

-- type_vc_limit_id 1 = nominal in units of service 1.
CREATE TABLE pws_vc_group (
  group_coupons_id  VARCHAR2(40) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  wbl_id            NUMBER(12) NOT NULL,
  service_id_web    NUMBER(12) NOT NULL,
  type_vc_limit_id  NUMBER(12) NOT NULL,
  nominal           NUMBER(18,3),
  price             NUMBER(18,4),
  life_time         NUMBER(12),
  date_expiration   DATE,
  declared_amount   NUMBER(12),
  name_holder       VARCHAR2(400),
  phone_number      VARCHAR2(20),
  email             VARCHAR2(200),
  send_to_phone     NUMBER(1) DEFAULT 0 NOT NULL,
  send_to_email     NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_vc_group PRIMARY KEY (group_coupons_id)
);

CREATE TABLE pws_vc_create_request (
  vc_request_id        NUMBER(12) NOT NULL,
  vc_order_id          NUMBER(12) NOT NULL,
  wbc_id               NUMBER(12) NOT NULL,
  wbl_id               NUMBER(12) NOT NULL,
  group_coupons_id     VARCHAR2(40) NOT NULL,
  request_state_id     NUMBER(1) DEFAULT 0 NOT NULL,
  cancel_cause_id      NUMBER(12),
  date_create_request  DATE DEFAULT SYSDATE NOT NULL,
  date_of_answer       DATE,
  CONSTRAINT pk_pws_vc_create_request PRIMARY KEY (vc_request_id)
);

-- vc_state_id: 0 in work (expired once the group's date_expiration has passed), 1/2/5 locked,
-- 3 used, 6 expired.
CREATE TABLE pws_virtual_coupon (
  vc_guid           VARCHAR2(40) NOT NULL,
  group_coupons_id  VARCHAR2(40) NOT NULL,
  vc_number         VARCHAR2(20),
  vc_state_id       NUMBER(1) DEFAULT 0 NOT NULL,
  date_create       DATE DEFAULT SYSDATE NOT NULL,
  date_service      DATE,
  card_number       VARCHAR2(20),
  sum_service       NUMBER(18,2),
  price             NUMBER(18,4),
  CONSTRAINT pk_pws_virtual_coupon PRIMARY KEY (vc_guid)
);

CREATE TABLE pws_vc_holder (
  vc_holder_id  NUMBER(12) NOT NULL,
  wbl_id        NUMBER(12) NOT NULL,
  name_holder   VARCHAR2(400),
  phone_number  VARCHAR2(20),
  email         VARCHAR2(200),
  CONSTRAINT pk_pws_vc_holder PRIMARY KEY (vc_holder_id)
);

-- state: 0 free, 1 reserved, 2 used.
CREATE TABLE pws_vc_security_code (
  wbc_id       NUMBER(12) NOT NULL,
  code_number  NUMBER(12) NOT NULL,
  code         VARCHAR2(20) NOT NULL,
  state        NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_vc_security_code PRIMARY KEY (wbc_id, code_number)
);

-- request_type: BLOCK, RESEND, GROUP_BLOCK, GROUP_RESEND.
CREATE TABLE pws_vc_action_request (
  request_id        NUMBER(12) NOT NULL,
  request_type      VARCHAR2(20) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  wbl_id            NUMBER(12) NOT NULL,
  vc_guid           VARCHAR2(40),
  group_coupons_id  VARCHAR2(40),
  code_number       NUMBER(12),
  date_create       DATE DEFAULT SYSDATE NOT NULL,
  CONSTRAINT pk_pws_vc_action_request PRIMARY KEY (request_id)
);

-- Notices, fleet managers, mobile users, API keys -------------------------------------------------

-- type_reciever_id: 1 fleet managers, 2 card holders, 3 coupon holders.
CREATE TABLE pws_notice_type (
  id_type_notice      NUMBER(12) NOT NULL,
  type_reciever_id    NUMBER(1) NOT NULL,
  notice_description  VARCHAR2(400),
  CONSTRAINT pk_pws_notice_type PRIMARY KEY (id_type_notice)
);

-- Notice types the emitent offers (no row = not offered).
CREATE TABLE pws_notice_emitent (
  emitent_id_web  NUMBER(12) NOT NULL,
  id_type_notice  NUMBER(12) NOT NULL,
  is_enabled      NUMBER(1) DEFAULT 1 NOT NULL,
  CONSTRAINT pk_pws_notice_emitent PRIMARY KEY (emitent_id_web, id_type_notice)
);

CREATE TABLE pws_client_notice (
  wbc_id          NUMBER(12) NOT NULL,
  id_type_notice  NUMBER(12) NOT NULL,
  is_subscribed   NUMBER(1) DEFAULT 0 NOT NULL,
  CONSTRAINT pk_pws_client_notice PRIMARY KEY (wbc_id, id_type_notice)
);

CREATE TABLE pws_fleet_manager (
  fleet_manager_id  NUMBER(12) NOT NULL,
  wbc_id            NUMBER(12) NOT NULL,
  name_manager      VARCHAR2(400),
  phone             VARCHAR2(20),
  CONSTRAINT pk_pws_fleet_manager PRIMARY KEY (fleet_manager_id)
);

CREATE TABLE pws_mobile_user (
  username     VARCHAR2(64) NOT NULL,
  card_number  VARCHAR2(20) NOT NULL,
  wbc_id       NUMBER(12) NOT NULL,
  password     VARCHAR2(128) NOT NULL,
  CONSTRAINT pk_pws_mobile_user PRIMARY KEY (username),
  CONSTRAINT uk_pws_mobile_user_card UNIQUE (card_number)
);

-- key_hash = lower-case hex MD5 of the key handed to the client.
CREATE TABLE pws_api_key (
  id_key        NUMBER(12) NOT NULL,
  wbc_id        NUMBER(12) NOT NULL,
  key_hash      VARCHAR2(32) NOT NULL,
  wbl_id        NUMBER(12),
  ip_address    VARCHAR2(64),
  date_create   DATE DEFAULT SYSDATE NOT NULL,
  is_active     NUMBER(1) DEFAULT 1 NOT NULL,
  date_close    DATE,
  wbl_id_close  NUMBER(12),
  ip_close      VARCHAR2(64),
  CONSTRAINT pk_pws_api_key PRIMARY KEY (id_key),
  CONSTRAINT uk_pws_api_key_hash UNIQUE (key_hash)
);

-- Views named by SQL text in the Java code -----------------------------------------------------------

-- One row per card with its holder, state, loyalty type and bonus.
CREATE VIEW v_pws_card AS
SELECT c.card_number,
       c.wbc_id,
       c.wbc_id AS client_id_web,
       c.card_holder_id,
       ch.card_holder_name,
       c.cardstate_number,
       cs.cardstate_name,
       c.blocked_by_user,
       c.is_vc_card,
       c.lnr_types_id,
       lt.lnr_types_shortname,
       b.current_bonus,
       b.max_bonus,
       b.old_bonus,
       b.discont_percent,
       b.expiry_date,
       c.max_consumption,
       c.petroltank,
       c.bonus_exists,
       c.bonus_size,
       c.bonus_quota,
       NVL(c.prmes_discount, 0) AS prmes_discount,
       c.popravka_bonus,
       NVL(c.popravka_discount, 0) AS popravka_discount,
       c.popravka_period,
       c.notice_phone AS phone,
       CASE WHEN EXISTS (SELECT 1 FROM pws_mifare m WHERE m.card_number = c.card_number)
            THEN 1 ELSE 0 END AS mifare_exists
  FROM pws_card c
  JOIN pws_card_state cs ON cs.cardstate_number = c.cardstate_number
  LEFT JOIN pws_card_holder ch ON ch.card_holder_id = c.card_holder_id
  LEFT JOIN pws_lnr_type lt ON lt.lnr_types_id = c.lnr_types_id
  LEFT JOIN pws_card_bonus b ON b.card_number = c.card_number AND b.lnr_types_id = c.lnr_types_id;

CREATE VIEW v_pws_trntype AS
SELECT t.trntype_number, t.trntype_name, t.group_id
  FROM pws_trntype t;

CREATE VIEW v_pws_trntype_emitent AS
SELECT te.emitent_id_web, te.trntype_number, te.isvisible
  FROM pws_trntype_emitent te;

-- Finished changes of a card purse for the card balances: replenishments (chtype 1) and debits
-- (chtype 2) by accepted requests (states 3 and 5, dated by the answer) and by transactions of a
-- top-up or debit type (in the purse's unit: cost_client for a currency purse).
CREATE VIEW v_pws_purse_change AS
SELECT r.card_number, r.service_id_web, r.chtype, r.amount, NVL(r.date_of_answer, r.date_of) AS date_of
  FROM pws_dr_request r
 WHERE r.request_state_id IN (3, 5)
UNION ALL
SELECT t.card_number, t.currency_service_id, tt.chtype,
       CASE WHEN s.is_currency = 1 THEN t.cost_client ELSE t.amount END, t.date_of
  FROM pws_transaction t
  JOIN pws_trntype tt ON tt.trntype_number = t.trntype_number
  JOIN pws_service s ON s.service_id_web = t.currency_service_id
 WHERE tt.chtype IS NOT NULL;

-- Sequences ---------------------------------------------------------------------------------------

CREATE SEQUENCE pws_seq START WITH 1000 INCREMENT BY 1;

CREATE SEQUENCE pws_invoice_seq START WITH 1 INCREMENT BY 1;
