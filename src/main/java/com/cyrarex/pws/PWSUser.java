/*
 * Represents the portal user held in the session, either a guest or a login whose password check
 * ran against the database. The nested authenticator runs check_login in its own transaction.
 * loadUser then reads get_user_data, and readUserData turns its integer columns into flags, enums
 * and decimal settings. Card, file and settings lists are loaded on first use and kept until a
 * clear method, setter or refresh replaces them; purse checks query the database on every call.
 * Writes use the connection from DBMSUtilities.currentConnection with auto-commit off, roll back
 * through rollback on SQLException and restore auto-commit in endTransaction.
 */
package com.cyrarex.pws;

import com.cyrarex.pws.blogic.FilePathConfig;
import com.cyrarex.pws.blogic.FileToDownload;
import com.cyrarex.pws.blogic.News;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.PWSAccount;
import com.cyrarex.pws.blogic.PWSCard;
import com.cyrarex.pws.blogic.PWSCardStat;
import com.cyrarex.pws.blogic.PWSCardUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSLnrCardUser;
import com.cyrarex.pws.blogic.PWSPoS;
import com.cyrarex.pws.blogic.RequestListOnlLimitCard;
import com.cyrarex.pws.blogic.SettingsMail;
import com.cyrarex.pws.blogic.SettingsMailPR;
import com.cyrarex.pws.blogic.StoreTranslations;
import com.cyrarex.pws.blogic.TaskToSend;
import com.cyrarex.pws.mappers.ClientPropertyMapper;
import com.cyrarex.pws.mappers.SettingsPWSMapper;
import com.utils.common5.auth.AUser;
import com.utils.common5.auth.AbstractAUser;
import com.utils.common5.auth.AuthException;
import com.utils.common5.auth.Authenticator;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * The portal user kept in the session (attribute "userPrinipal"). A user is built only by
 * authenticate: empty credentials give a guest, a known login gives the login's data, logged in
 * only when the password was accepted. Lists read from the database are cached here and dropped
 * by the clear methods.
 */
public class PWSUser extends AbstractAUser {

    /**
     * State of the client behind the login: BLOCKED when the client or the login is blocked,
     * ACTIVE_SUBSCR when the client is subscribed, ACTIVE otherwise.
     */
    public enum State {
        ACTIVE,
        ACTIVE_SUBSCR,
        BLOCKED
    }

    /**
     * Access of a login bound to a card holder. FULL (a login of the whole client) adds no
     * restriction.
     */
    public enum AccessType {
        FULL,
        CARDS_AND_ACCOUNT,
        CARDS_ONLY
    }

    //данные логина и клиента (запрос get_user_data)
    private String login;
    private String email;
    private String clientId;
    private String emtId;
    private String cardholderId;
    private String onlClientId;
    private AccessType accessType;
    private State state;
    private boolean subscribeOutOfDate;
    private boolean tempPassword;
    private Date tempLoginBlockToDate;
    private int failedLogins;
    private boolean lnr;
    private boolean bonus;
    private boolean allowUseApi;
    private boolean allowCreateDR;
    private boolean allowCreateDD;
    private boolean allowCreateOIL;
    private boolean allowChangeHolder;
    private boolean allowLostCard;
    private boolean allowUnblockCard;
    private boolean allowCreateChOnlLim;
    private boolean allowCreateInvoice;
    private boolean popupCardSelection;
    private boolean hideTime;
    private String reportOrderBy;
    private String drOrderBy;
    private boolean showHiddenPosTrn;
    private boolean showMaxConsumption;
    private boolean showOdometr;
    private boolean showPetrolTank;
    private boolean useTrnTypeGroup;
    private boolean hasActiveDiscount;
    private int canSendOCImm;
    /**
     * Holds the price, amount and cost decimal counts from readUserData; the amount, cost and
     * price number patterns, and so the formatting in getPurseLimit, come from it.
     */
    private ClientConfig clientConfig;
    /**
     * Kept apart from clientConfig; read from the currency_dec column and returned as it is.
     */
    private int currencyDecimalCount;

    /**
     * Set by processAuth from the check_login result, or by setLoggedIn; never set to true for a
     * guest, so it stays false.
     */
    private boolean loggedIn;
    /**
     * Kept as text but must hold an integer, because setLanguage passes it to Integer.parseInt.
     */
    private String langId;
    /**
     * Rebuilt on every setLanguage call, so getTransText always uses the current language.
     */
    private StoreTranslations translations;
    /**
     * Created on the first findPWSProperty call; both constructors make that call for LANG_ID, so
     * it exists once a user is built.
     */
    private SettingsPWSMapper settingsPWS;
    /**
     * Created with the user, but findAll is called only in processAuth after the password was
     * accepted, with the client id of the login.
     */
    private ClientPropertyMapper clientPropertyMapper = new ClientPropertyMapper();
    private SettingsMail settingsMail;
    private SettingsMailPR settingsMailPR;
    private TaskToSend taskToSend;
    private RequestListOnlLimitCard requestListOnlLimitCard;
    /**
     * Stays null until loadTelematicsLink runs; after that it is the link or an empty string.
     */
    private String telematicsLink;
    private String helpFilePath;

    //списки карт
    private List<PWSCard> cards;
    /**
     * Separate cache for getCards(true); clearCards drops it together with the plain card list.
     */
    private List<PWSCard> cardsWithVCCard;
    private List<PWSCard> workCards;
    private List<PWSCard> blockedByUserCards;
    private List<PWSCard> workCardsWithElectrPurse;
    /**
     * Null means no filter is set; getFilteredCards then loads all card purses of the user into
     * it.
     */
    private List<PWSCardUser> filteredCards;
    private List<PWSCard> cardsForFilter;
    private List<PWSCard> selectedCardsForFilter;
    private List<OnlCard> onlCards;
    // "" = все карты
    private String cardsForFilterRepTrn = "";
    private String cardsForFilterRequestDR = "";
    private String cardsForFilterRequestOIL = "";
    /**
     * Loaded from clientId on the first getPoses call; setPoses may replace it with any list, and
     * getPoses returns that list until it is set back to null.
     */
    private List<PWSPoS> poses;
    private List<PWSPoS> filterPoses;
    /**
     * Filled on the first getFilesToDownload call and dropped only by refresh.
     */
    private List<FileToDownload> filesToDownload;

    /**
     * Guest user: not logged in, default language from LANG_ID.
     */
    private PWSUser() {
        super();
        // Integer.parseInt in setLanguage throws NumberFormatException when LANG_ID is null or not
        // numeric, so building any user fails without a numeric LANG_ID.
        setLanguage(findPWSProperty("LANG_ID"));
    }

    /**
     * The id is the login id from check_login; getId returns it to every per-login query here,
     * such as checkPassword and changePassword.
     */
    private PWSUser(String id, String name) {
        super(id, name);
        setLanguage(findPWSProperty("LANG_ID"));
    }

    /**
     * Empty login and password give a guest. Otherwise the login is checked by the database, which
     * also counts failed attempts and sets a temporary block; a known login gives its user, logged
     * in only when the password was accepted. An unknown login throws AuthException.
     */
    public static PWSUser authenticate(HttpServletRequest req, String login, String password)
            throws AuthException, RepositoryException {
        // processAuth below only ever creates PWSUser objects, which this cast relies on.
        return (PWSUser) new PWSAuthenticator().authenticate(req, login, password);
    }

    /**
     * Plugs the portal's check into Authenticator: processAuth gets the login, the password and
     * the remote address, which is used only in the log lines.
     */
    private static class PWSAuthenticator extends Authenticator {

        private static Log log = LogFactory.getLog(PWSAuthenticator.class);

        @Override
        protected AUser processAuth(String login, String password, String remoteAddress)
                throws AuthException, RepositoryException {
            // Login and password must not be null, since isEmpty is called on both; when only one
            // of them is empty the check still goes on to check_login.
            if (login.isEmpty() && password.isEmpty()) {
                return new PWSUser();
            }
            Connection con = DBMSUtilities.currentConnection();
            CallableStatement cst = null;
            String loginId;
            boolean accepted;
            try {
                // check_login runs in an explicit transaction that is committed before the out
                // parameters are read, so its database-side changes are kept whether or not the
                // password was accepted.
                con.setAutoCommit(false);
                cst = con.prepareCall(getQuery("check_login").getQueryText());
                cst.setString(1, login);
                cst.setString(2, password);
                // Out parameter 3 carries the login id and is SQL NULL for an unknown login; out
                // parameter 4 is the acceptance flag, where only 1 means accepted.
                cst.registerOutParameter(3, Types.INTEGER);
                cst.registerOutParameter(4, Types.INTEGER);
                cst.execute();
                con.commit();
                int id = cst.getInt(3);
                // wasNull must follow getInt(3) at once, because getInt returns 0 for SQL NULL;
                // without it an unknown login would look like login id "0".
                loginId = cst.wasNull() ? null : String.valueOf(id);
                accepted = cst.getInt(4) == 1;
            } catch (SQLException e) {
                // rollback undoes the transaction and builds the RepositoryException thrown here;
                // the finally block still closes the statement and restores auto-commit.
                throw rollback(con, e);
            } finally {
                DBMSUtilities.cleanUp(cst);
                // Runs on success and on failure; if restoring auto-commit throws, Java lets that
                // RepositoryException replace any exception already in flight.
                endTransaction(con);
            }
            if (loginId == null) {
                throw new AuthException("Unknown login");
            }

            // Called only after the commit and after auto-commit was restored; loadUser throws
            // AuthException when get_user_data has no row for the id.
            PWSUser user = loadUser(loginId);
            user.loggedIn = accepted;
            if (accepted) {
                // Client properties are read only for an accepted login, so findClientProperty and
                // everything built on it, such as getDaysLeftForPin3, assume a logged-in user.
                user.clientPropertyMapper.findAll(user.clientId);
                log.info("User logged in: login id = " + loginId + ", IP = " + remoteAddress);
            } else {
                log.info("Failed login: login id = " + loginId + ", IP = " + remoteAddress);
            }
            return user;
        }
    }

    /**
     * Every statement in this class takes its SQL text from the named query in the repository
     * given by PWSUtilities.
     */
    private static Query getQuery(String name) {
        return PWSUtilities.getQueryRepository().getQuery(name);
    }

    /**
     * Rolls back the transaction of a statement that failed; returns the exception to throw.
     */
    private static RepositoryException rollback(Connection con, SQLException e) {
        // The message is logged before the rollback, so it is recorded even when the rollback
        // itself fails.
        LogFactory.getLog(PWSUser.class).error(e.getMessage());
        try {
            // When the rollback fails, its exception becomes the cause, but the message still
            // carries the original error's text and SQL state.
            con.rollback();
        } catch (SQLException e1) {
            return new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
        }
        return new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
    }

    /**
     * Gives the request's connection back its auto-commit after an explicit transaction.
     */
    private static void endTransaction(Connection con) throws RepositoryException {
        try {
            // Runs after both commit and rollback, so the shared connection goes back with
            // auto-commit on whatever the statement did.
            con.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Builds the user of a login from the login and client record.
     */
    private static PWSUser loadUser(String loginId) throws AuthException, RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("get_user_data").getQueryText());
            pst.setString(1, loginId);
            rs = pst.executeQuery();
            // check_login already found the login, so a missing row here is reported as
            // AuthException rather than as a database error.
            if (!rs.next()) {
                throw new AuthException("No data for login id " + loginId);
            }
            // The display name goes through getUTFText with isDblAPos 0, the same call
            // findPurseOnCard uses for schema_name.
            PWSUser user = new PWSUser(loginId, getUTFText(rs.getString("wbc_name"), 0));
            user.readUserData(rs);
            return user;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Reads the login and client record again, e.g. after the subscription changed.
     */
    private void loadUserData() throws RepositoryException {
        // Unlike loadUser, a missing row leaves every field as it was instead of throwing.
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("get_user_data").getQueryText());
            pst.setString(1, getId());
            rs = pst.executeQuery();
            if (rs.next()) {
                readUserData(rs);
            }
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Every flag column counts as true only when it equals 1; 0, any other number and SQL NULL
     * (read as 0 by getInt) all give false. For example, wbl_allow_create_dr holding 2 gives
     * allowCreateDR false.
     */
    private void readUserData(ResultSet rs) throws SQLException {
        login = rs.getString("wbl_login");
        email = rs.getString("email");
        clientId = rs.getString("wbc_id");
        emtId = rs.getString("emitent_id_web");
        cardholderId = rs.getString("card_holder_id");
        onlClientId = rs.getString("onl_client_id");
        // access_type 1 gives CARDS_AND_ACCOUNT and 2 gives CARDS_ONLY; 0, NULL and any other
        // value fall to FULL.
        switch (rs.getInt("access_type")) {
            case 1:
                accessType = AccessType.CARDS_AND_ACCOUNT;
                break;
            case 2:
                accessType = AccessType.CARDS_ONLY;
                break;
            default:
                accessType = AccessType.FULL;
        }
        // user_state 2 gives BLOCKED and 1 gives ACTIVE_SUBSCR; 0, NULL and any other value give
        // ACTIVE.
        switch (rs.getInt("user_state")) {
            case 2:
                state = State.BLOCKED;
                break;
            case 1:
                state = State.ACTIVE_SUBSCR;
                break;
            default:
                state = State.ACTIVE;
        }
        subscribeOutOfDate = rs.getInt("subscr_out_of_date") == 1;
        tempPassword = rs.getInt("wbl_is_temp_password") == 1;
        // A NULL block_to keeps the field null, which getTempLoginBlockToDate reports as not
        // blocked; otherwise the Timestamp is copied to a plain Date through its millisecond
        // value.
        Timestamp blockTo = rs.getTimestamp("block_to");
        tempLoginBlockToDate = (blockTo == null) ? null : new Date(blockTo.getTime());
        failedLogins = rs.getInt("wbl_failed_logins");
        lnr = rs.getInt("is_lnr") == 1;
        bonus = rs.getInt("is_bonus") == 1;
        allowUseApi = rs.getInt("allow_use_api") == 1;
        allowCreateDR = rs.getInt("wbl_allow_create_dr") == 1;
        allowCreateDD = rs.getInt("wbl_allow_create_dd") == 1;
        allowCreateOIL = rs.getInt("wbl_allow_create_oil") == 1;
        allowChangeHolder = rs.getInt("wbl_allow_change_holder") == 1;
        allowLostCard = rs.getInt("wbl_allow_lost_card") == 1;
        allowUnblockCard = rs.getInt("wbl_allow_unblock_card") == 1;
        allowCreateChOnlLim = rs.getInt("wbl_allow_ch_onl_lim") == 1;
        allowCreateInvoice = rs.getInt("wbl_allow_invoice") == 1;
        popupCardSelection = rs.getInt("wbl_popup_card_selection") == 1;
        hideTime = rs.getInt("wbl_hide_time") == 1;
        reportOrderBy = rs.getString("wbl_report_order_by");
        drOrderBy = rs.getString("wbl_dr_order_by");
        showHiddenPosTrn = rs.getInt("show_hidden_pos_trn") == 1;
        showMaxConsumption = rs.getInt("show_max_consumption") == 1;
        showOdometr = rs.getInt("show_odometr") == 1;
        showPetrolTank = rs.getInt("show_petrol_tank") == 1;
        useTrnTypeGroup = rs.getInt("use_trn_type_group") == 1;
        hasActiveDiscount = rs.getInt("has_active_discount") == 1;
        canSendOCImm = rs.getInt("can_send_oc_imm");
        // The ClientConfig arguments are in the order price, amount, cost.
        clientConfig = new ClientConfig(rs.getInt("price_dec"), rs.getInt("amount_dec"), rs.getInt("cost_dec"));
        currencyDecimalCount = rs.getInt("currency_dec");
    }

    /**
     * The portal's rights are the isAllow* flags of the login; no named permissions exist.
     */
    @Override
    protected Map<String, UserPermission> getPermissions() throws RepositoryException {
        // A new empty map on each call, so no named permission is ever granted through
        // AbstractAUser.
        return new HashMap<String, UserPermission>();
    }

    // ================================= логин и сессия

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Overrides what check_login decided; the only other writer is processAuth.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Reflects the last readUserData, so it changes only after a reload such as the one subscribe
     * and unSubscribe do.
     */
    public State getState() {
        return state;
    }

    public boolean isSubscribeOutOfDate() {
        return subscribeOutOfDate;
    }

    /**
     * Writes 1 to the client's subscription through set_client_subscribe, then reloads the login
     * data.
     */
    public void subscribe() throws RepositoryException {
        setSubscribed(1);
    }

    public void unSubscribe() throws RepositoryException {
        setSubscribed(0);
    }

    /**
     * The value is written for clientId, not for the login, so every login of the same client sees
     * the change.
     */
    private void setSubscribed(int subscribed) throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        try {
            con.setAutoCommit(false);
            pst = con.prepareStatement(getQuery("set_client_subscribe").getQueryText());
            pst.setInt(1, subscribed);
            pst.setString(2, clientId);
            pst.executeUpdate();
            // On SQLException the rollback exception is thrown before the reload, so the fields
            // keep their old values; the reload runs only after commit and endTransaction.
            con.commit();
        } catch (SQLException e) {
            throw rollback(con, e);
        } finally {
            DBMSUtilities.cleanUp(pst);
            endTransaction(con);
        }
        // the state is read back from the data
        loadUserData();
    }

    public boolean isTempPassword() {
        return tempPassword;
    }

    /**
     * End of the temporary block after too many failed logins; null when the login is not
     * blocked.
     */
    public Date getTempLoginBlockToDate() {
        return tempLoginBlockToDate;
    }

    /**
     * True when the failed logins in a row reached LOGIN_ALERT_FAILED.
     */
    public boolean isAlertFailedLogins() {
        // failedLogins is the count as of the last load, which for a new login is read after
        // check_login committed. For example, LOGIN_ALERT_FAILED "3" with wbl_failed_logins 3
        // gives true and with 2 gives false; a non-numeric setting throws NumberFormatException.
        String alertCount = findPWSProperty("LOGIN_ALERT_FAILED");
        return alertCount != null && failedLogins >= Integer.parseInt(alertCount);
    }

    public boolean isUseFeedback() {
        return getSettingsMail().getUseFeedback();
    }

    /**
     * Only reads: it changes neither loggedIn nor the failed-login count.
     */
    public boolean checkPassword(String password) throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("check_password").getQueryText());
            pst.setString(1, getId());
            pst.setString(2, password);
            rs = pst.executeQuery();
            // True only when a row comes back and its first column is greater than 0; no row gives
            // false.
            return rs.next() && rs.getInt(1) > 0;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Stores the new password through the changePassword call; isTemp 1 marks it temporary.
     */
    public void changePassword(String newPassword, int isTemp) throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        CallableStatement cst = null;
        try {
            con.setAutoCommit(false);
            cst = con.prepareCall(getQuery("changePassword").getText());
            cst.setString(1, getId());
            cst.setString(2, newPassword);
            cst.setInt(3, isTemp);
            cst.execute();
            con.commit();
            // Set only after the commit succeeded; when the call fails, tempPassword keeps its old
            // value.
            tempPassword = (isTemp == 1);
        } catch (SQLException e) {
            throw rollback(con, e);
        } finally {
            DBMSUtilities.cleanUp(cst);
            endTransaction(con);
        }
    }

    public boolean isAdvPassSecurEnable() {
        // Only the exact text "1" turns it on; null or any other value gives false.
        return "1".equals(findPWSProperty("ADV_PASS_SECURITY"));
    }

    public boolean isUsePasswordRecovery() {
        return getSettingsMailPR().getUsePasswordRecovery();
    }

    public SettingsMail getSettingsMail() {
        // Created lazily for the current language; setLanguage sets it back to null so the next
        // call builds it again.
        if (settingsMail == null) {
            settingsMail = new SettingsMail(this);
        }
        return settingsMail;
    }

    public SettingsMailPR getSettingsMailPR() {
        if (settingsMailPR == null) {
            settingsMailPR = new SettingsMailPR(this);
        }
        return settingsMailPR;
    }

    // ================================= язык и тексты

    /**
     * Switches the language; the mail settings hold templates of the old language and are read
     * again on next use.
     */
    public void setLanguage(String langId) {
        this.langId = langId;
        // Integer.parseInt throws NumberFormatException for a non-numeric langId.
        translations = new StoreTranslations(Integer.parseInt(langId));
        settingsMail = null;
        settingsMailPR = null;
    }

    public String getlang_id() {
        return langId;
    }

    public String getTransText(String text) {
        // isDblAPos 0 is the default form of the translation.
        return translations.getTranslation(text, 0);
    }

    public String getTransText(String text, int isDblAPos) {
        return translations.getTranslation(text, isDblAPos);
    }

    public static String getUTFText(String text, Integer isDblAPos) throws RepositoryException {
        return BLObject.getUTFText(text, isDblAPos);
    }

    public static String setUTFText(String text) {
        return TaskToSend.setUTFText(text);
    }

    // ================================= настройки

    public String findPWSProperty(String key) {
        // Created on first use and shared by all later property lookups of this user.
        if (settingsPWS == null) {
            settingsPWS = new SettingsPWSMapper();
        }
        return settingsPWS.getProperty(key);
    }

    /**
     * Client property loaded at login; null when the client has none.
     */
    public String findClientProperty(String id) throws RepositoryException {
        return clientPropertyMapper.findById(id);
    }

    public void updateClientPropertyMap(String id, String value) {
        clientPropertyMapper.updateMap(id, value);
    }

    public boolean getConfirmSendNotice() throws RepositoryException {
        // Only the exact value "1" counts; a missing property (null) gives false.
        return "1".equals(findClientProperty("CONFIRM_SEND_NOTICE"));
    }

    // ================================= клиент и права

    public String getClientId() {
        return clientId;
    }

    public String getEmtId() {
        return emtId;
    }

    /**
     * Card holder of a login limited to own cards; "0" for a login of the whole client.
     */
    public String getCardholderId() {
        return cardholderId;
    }

    /**
     * "no_client" when the client has no online-limits client.
     */
    public String getOnlClientId() {
        return onlClientId;
    }

    public boolean accessOwnCardsOnly() {
        // Any value other than "0", null included, counts as own cards only. For example,
        // card_holder_id "125" gives true, while "0" gives false and so full client access.
        return !"0".equals(cardholderId);
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public boolean isClientAccess() {
        // Always the opposite of accessOwnCardsOnly, so a null cardholderId also gives false here.
        return !accessOwnCardsOnly();
    }

    public boolean isLnr() {
        return lnr;
    }

    public boolean isBonus() {
        return bonus;
    }

    public boolean isAllowUseApi() {
        return allowUseApi;
    }

    public boolean isAllowChangeHolder() {
        return allowChangeHolder;
    }

    public boolean isAllowLostCard() {
        return allowLostCard;
    }

    public boolean isAllowUnblockCard() {
        return allowUnblockCard;
    }

    public boolean isallowcreatedr() {
        return allowCreateDR;
    }

    public boolean isAllowCreateDD() {
        return allowCreateDD;
    }

    public boolean isallowcreateoil() {
        return allowCreateOIL;
    }

    public boolean isAllowCreateChOnlLim() {
        return allowCreateChOnlLim;
    }

    public boolean isAllowCreateAllowInvoice() {
        return allowCreateInvoice;
    }

    // ================================= настройки интерфейса и форматы

    public boolean isHideTime() {
        return hideTime;
    }

    public boolean isPopupCardSelection() {
        return popupCardSelection;
    }

    public boolean isShowHiddenPosTrn() {
        return showHiddenPosTrn;
    }

    public boolean isShowMaxConsumption() {
        return showMaxConsumption;
    }

    public boolean isShowOdometr() {
        return showOdometr;
    }

    public boolean isShowPetrolTank() {
        return showPetrolTank;
    }

    public boolean isUseTrnTypeGroup() {
        return useTrnTypeGroup;
    }

    public boolean getHasActiveDiscount() {
        return hasActiveDiscount;
    }

    /**
     * 0 = the form's sendOC flag decides, 1 = never send at once, 2 = always send at once.
     */
    public int getCanSendOCImm() {
        return canSendOCImm;
    }

    public String getDrOrderBy() {
        return drOrderBy;
    }

    public String getReportOrderBy() {
        return reportOrderBy;
    }

    public void loadTelematicsLink() throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("get_telematics_link").getQueryText());
            pst.setString(1, clientId);
            rs = pst.executeQuery();
            // Reset before reading, so a missing row or a NULL column leaves "" and never the link
            // of an earlier call.
            telematicsLink = "";
            if (rs.next() && rs.getString("telematics_link") != null) {
                telematicsLink = rs.getString("telematics_link");
            }
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Link template with %CAR_NUMBER% and %TIME%, as read by loadTelematicsLink.
     */
    public String getTelematicsLink() {
        return telematicsLink;
    }

    public String getHelpFilePath() {
        return helpFilePath;
    }

    public void setHelpFilePath(String helpFilePath) {
        this.helpFilePath = helpFilePath;
    }

    public int getAmountDecimalCount() {
        // clientConfig is set only by readUserData, so this and the other pattern getters need a
        // user loaded from a login; for a guest it is null.
        return clientConfig.getAmountDecimalCount();
    }

    public int getCostDecimalCount() {
        return clientConfig.getCostDecimalCount();
    }

    public int getCurrencyDecimalCount() {
        return currencyDecimalCount;
    }

    public String getAmountNumberPattern() {
        return clientConfig.getAmountNumberPattern();
    }

    public String getCostNumberPattern() {
        return clientConfig.getCostNumberPattern();
    }

    public String getPriceNumberPattern() {
        return clientConfig.getPriceNumberPattern();
    }

    public int getDaysLeftForPin3() throws RepositoryException {
        // The property must exist: daysLeft calls length on the value and throws
        // NullPointerException for null.
        return daysLeft(findClientProperty("VC_PIN_EXP_DATE"));
    }

    public int getDaysLeftForSecurityCode() throws RepositoryException {
        return daysLeft(findClientProperty("VC_CODE_EXP_DATE"));
    }

    /**
     * Whole days from today to the expiry date (dd.MM.yyyy, time optional), which is itself still
     * valid.
     */
    private static int daysLeft(String expDateStr) {
        // A 10-character date-only value gets midnight added, so one pattern parses both forms; a
        // value of any other length must already hold the time.
        if (expDateStr.length() == 10) expDateStr += " 00:00:00";
        DateTime expDate = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss").parseDateTime(expDateStr);
        // Both ends are LocalDates, so the time of day is dropped: an expiry date equal to today
        // gives 0, tomorrow gives 1 and yesterday gives -1.
        return Days.daysBetween(new LocalDate(), expDate.toLocalDate()).getDays();
    }

    // ================================= объекты пользователя

    public TaskToSend getTaskToSend() {
        // Built once per user with this user as its owner and reused until the session ends.
        if (taskToSend == null) {
            taskToSend = new TaskToSend(this);
        }
        return taskToSend;
    }

    public RequestListOnlLimitCard getRequestListOnlLimitCard() {
        if (requestListOnlLimitCard == null) {
            requestListOnlLimitCard = new RequestListOnlLimitCard(this);
        }
        return requestListOnlLimitCard;
    }

    public List<News> getNews() {
        // Not cached: each call asks News for a new list.
        return News.getNews(this);
    }

    /**
     * Files of the client's directory under fileStorageDirectory; kept until refresh.
     */
    public List<FileToDownload> getFilesToDownload(String fileStorageDirectory) {
        if (filesToDownload == null) {
            // The path flag is true only when USE_EMITENT_PATH is exactly "1".
            // fileStorageDirectory matters only on the first call, since later calls return the
            // cached list whatever directory they pass.
            FilePathConfig pathConfig = new FilePathConfig(fileStorageDirectory, clientId, emtId,
                    "1".equals(findPWSProperty("USE_EMITENT_PATH")));
            filesToDownload = FileToDownload.getFilesToDownload(pathConfig.getClientFilePath());
        }
        return filesToDownload;
    }

    /**
     * Drops the cached file list, e.g. after a new invoice was written.
     */
    public void refresh() {
        // Only the file list is dropped; card lists and other caches stay.
        filesToDownload = null;
    }

    // ================================= карты

    /**
     * Card holder parameter of the card queries: null gives all cards of the client.
     */
    private String getOwnCardholderId() {
        // For example, cardholderId "0" gives null and so all cards of the client, while "125"
        // limits the query to that holder's cards.
        return accessOwnCardsOnly() ? cardholderId : null;
    }

    /**
     * Two caches keyed by the flag; each variant is loaded once with the holder restriction and
     * kept until clearCards.
     */
    public List<PWSCard> getCards(boolean withVCCard) throws Exception {
        if (withVCCard) {
            if (cardsWithVCCard == null) {
                cardsWithVCCard = PWSCard.getCards(this, getOwnCardholderId(), true);
            }
            return cardsWithVCCard;
        }
        if (cards == null) {
            cards = PWSCard.getCards(this, getOwnCardholderId(), false);
        }
        return cards;
    }

    public List<PWSCard> getWorkCards() throws Exception {
        if (workCards == null) {
            workCards = PWSCard.getWorkCards(this, getOwnCardholderId());
        }
        return workCards;
    }

    public List<PWSCard> getBlockedByUserCards() throws Exception {
        if (blockedByUserCards == null) {
            blockedByUserCards = PWSCard.getBlockedByUserCards(this, getOwnCardholderId());
        }
        return blockedByUserCards;
    }

    public List<PWSCard> getWorkCardsWithElectrPurse() throws Exception {
        if (workCardsWithElectrPurse == null) {
            workCardsWithElectrPurse = PWSCard.getWorkCardsWithElectrPurse(this, getOwnCardholderId());
        }
        return workCardsWithElectrPurse;
    }

    public void clearCards() {
        // Only the two getCards caches are dropped; working, blocked and electronic purse lists
        // each have their own clear method and must be cleared separately.
        cards = null;
        cardsWithVCCard = null;
    }

    public void clearWorkCards() {
        workCards = null;
    }

    public void clearBlockedByUserCards() {
        blockedByUserCards = null;
    }

    public void clearWorkCardsWithElectrPurse() {
        workCardsWithElectrPurse = null;
    }

    public void clearFilteredCards() {
        filteredCards = null;
    }

    /**
     * One of the user's cards; null when the user has no such card.
     */
    public PWSCard getCard(String cardNumber) throws Exception {
        // Searches the list that includes the VC card, loading it if needed, so a holder-limited
        // login finds only its own cards.
        return BLObject.findById(getCards(true), cardNumber);
    }

    public List<PWSCardStat> getCardstats() throws Exception {
        // Not cached: each call reads the card statistics again with the same holder restriction.
        return PWSCardStat.getCardstats(this, getOwnCardholderId());
    }

    public void setFilteredCards(Query filteredQuery, QueryParams params) throws Exception {
        // Replaces the list with the filter result; getFilteredCards returns it until
        // clearFilteredCards or another call here.
        filteredCards = PWSCardUser.getCardUser(this, filteredQuery, params);
    }

    /**
     * The list of the last filter; all card purses of the user while no filter is set.
     */
    public List<PWSCardUser> getFilteredCards() throws Exception {
        if (filteredCards == null) {
            filteredCards = PWSCardUser.getAllCardUser(this);
        }
        return filteredCards;
    }

    public List<PWSLnrCardUser> getLnrCards() throws Exception {
        // Not cached: each call reads all card users again.
        return PWSLnrCardUser.getAllLnrCardUser(this);
    }

    public void setCardsForFilter(Query filteredQuery, QueryParams params) throws Exception {
        // getCardsForFilter has no loader, so it returns null until this has been called.
        cardsForFilter = PWSCard.getCardsList(this, filteredQuery, params);
    }

    public List<PWSCard> getCardsForFilter() {
        return cardsForFilter;
    }

    public void setSelectedCardsForFilter(Query filteredQuery, QueryParams params) throws Exception {
        // Kept apart from cardsForFilter, so the offered and the chosen cards of a filter can
        // differ.
        selectedCardsForFilter = PWSCard.getCardsList(this, filteredQuery, params);
    }

    public List<PWSCard> getSelectedCardsForFilter() {
        return selectedCardsForFilter;
    }

    public String getCardsForFilterRepTrn() {
        return cardsForFilterRepTrn;
    }

    public void setCardsForFilterRepTrn(String cardsForFilterRepTrn) {
        this.cardsForFilterRepTrn = cardsForFilterRepTrn;
    }

    public String getCardsForFilterRequestDR() {
        return cardsForFilterRequestDR;
    }

    public void setCardsForFilterRequestDR(String cardsForFilterRequestDR) {
        this.cardsForFilterRequestDR = cardsForFilterRequestDR;
    }

    public String getCardsForFilterRequestOIL() {
        return cardsForFilterRequestOIL;
    }

    public void setCardsForFilterRequestOIL(String cardsForFilterRequestOIL) {
        this.cardsForFilterRequestOIL = cardsForFilterRequestOIL;
    }

    public List<OnlCard> getOnlCard() throws Exception {
        if (onlCards == null) {
            // Loaded once; there is no clear method, so the list stays for the rest of the
            // session.
            onlCards = OnlCard.getOnlCards(this);
        }
        return onlCards;
    }

    /**
     * The user's online card with this number; null when there is none or the list cannot be
     * read.
     */
    public OnlCard findOnlCard(String cardNumber) {
        try {
            for (OnlCard onlCard : getOnlCard()) {
                // The first card with an equal number wins; a null cardNumber never matches.
                if (onlCard.getCardNum().equals(cardNumber)) {
                    return onlCard;
                }
            }
        } catch (Exception e) {
            // Read errors are logged and end in null, so callers cannot tell a failed read from a
            // missing card.
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Points of sale of the client; the list is replaced by the filtered one through setPoses.
     */
    public List<PWSPoS> getPoses() throws RepositoryException {
        if (poses == null) {
            poses = PWSPoS.getPoSes(clientId);
        }
        return poses;
    }

    public void setPoses(List<PWSPoS> poses) {
        this.poses = poses;
    }

    public List<PWSPoS> getFilterPoses() {
        return filterPoses;
    }

    public void setFilterPoses(List<PWSPoS> filterPoses) {
        this.filterPoses = filterPoses;
    }

    // ================================= счета, кошельки, лимиты

    public List<PWSAccount> getAccounts() throws RepositoryException {
        // Not cached: every call, including each checkRestOnAcc, reads the accounts again.
        return PWSAccount.getAccounts(clientId);
    }

    public List<PWSDictionaryEntry> getOnceAccounts(String cardId, String changeType, boolean withSelectOption)
            throws Exception {
        return PWSDictionary.getOnceAccounts(this, cardId, changeType, withSelectOption);
    }

    /**
     * Accounts common to all the cards, with their values as they are.
     */
    public List<PWSDictionaryEntry> getAccountsForCards(String[] cards, String changeType, boolean withSelectOption)
            throws Exception {
        return PWSDictionary.getAccountsForCards(this, cards, changeType, withSelectOption, false);
    }

    /**
     * Accounts common to all the cards for a request, each value divided by the card count (the
     * share of one card).
     */
    public List<PWSDictionaryEntry> getAccountsForCardsRequest(String[] cards, String changeType, boolean withSelectOption)
            throws Exception {
        return PWSDictionary.getAccountsForCards(this, cards, changeType, withSelectOption, true);
    }

    public Map<String, List<PWSDictionaryEntry>> getCardAccounts(String[] cards, String changeType, boolean withSelectOption)
            throws Exception {
        // A LinkedHashMap keeps the order of the cards array; a repeated card number keeps its
        // first position but gets the accounts of its last query.
        Map<String, List<PWSDictionaryEntry>> cardAccounts = new LinkedHashMap<String, List<PWSDictionaryEntry>>();
        for (String card : cards) {
            cardAccounts.put(card, getOnceAccounts(card, changeType, withSelectOption));
        }
        return cardAccounts;
    }

    /**
     * 1 when the service is a currency service, else 0.
     */
    public int getIsCurrency(String serviceId) throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("service_is_currency").getQueryText());
            pst.setString(1, serviceId);
            rs = pst.executeQuery();
            // No row, NULL or any value other than 1 gives 0.
            return (rs.next() && rs.getInt("is_currency") == 1) ? 1 : 0;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Purse of a card of the client, read fresh from the database.
     */
    private static class PurseOnCard {
        /**
         * Each field comes straight from one get_purse_on_card column; quota, balance and maxQuota
         * stay null when the column is NULL.
         */
        private BigDecimal quota;
        private int quotaType;
        private int quotaKind;
        private int isCurrency;
        private int isElectrPurse;
        private String schemaName;
        private BigDecimal balance;
        private BigDecimal maxQuota;
        private String schemeType;
    }

    /**
     * Null when the card of the client has no purse of the service.
     */
    private PurseOnCard findPurseOnCard(String cardId, String serviceId) throws RepositoryException {
        Connection con = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = con.prepareStatement(getQuery("get_purse_on_card").getQueryText());
            pst.setString(1, cardId);
            pst.setString(2, serviceId);
            // The third parameter is the user's clientId, so the query is bound to the user's
            // client.
            pst.setString(3, clientId);
            rs = pst.executeQuery();
            // Only the first row is used; no row means the card has no purse of the service.
            if (!rs.next()) {
                return null;
            }
            PurseOnCard purse = new PurseOnCard();
            purse.quota = rs.getBigDecimal("quota");
            purse.quotaType = rs.getInt("quota_type");
            purse.quotaKind = rs.getInt("quota_kind");
            purse.isCurrency = rs.getInt("is_currency");
            purse.isElectrPurse = rs.getInt("is_electr_purse");
            // schema_name goes through getUTFText like the user's display name.
            purse.schemaName = getUTFText(rs.getString("schema_name"), 0);
            purse.balance = rs.getBigDecimal("balance");
            purse.maxQuota = rs.getBigDecimal("max_quota");
            purse.schemeType = rs.getString("scheme_type");
            return purse;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    public boolean checkPurseOnCard(String cardId, String serviceId) throws RepositoryException {
        // Each check runs its own get_purse_on_card query; nothing from an earlier check is
        // reused.
        return findPurseOnCard(cardId, serviceId) != null;
    }

    public boolean checkPurseIsEP(String cardId, String serviceId) throws RepositoryException {
        PurseOnCard purse = findPurseOnCard(cardId, serviceId);
        // Only isElectrPurse 1 counts; no purse gives false.
        return purse != null && purse.isElectrPurse == 1;
    }

    /**
     * True when the client account of the service holds at least the sum.
     */
    public boolean checkRestOnAcc(String serviceId, double value) throws RepositoryException {
        // The first account with the service decides. For example, balance 100 and value 100 give
        // true, 99.5 gives false; no such account gives false.
        for (PWSAccount account : getAccounts()) {
            if (account.getServiceId().equals(serviceId)) {
                return account.getBalance() >= value;
            }
        }
        return false;
    }

    /**
     * True when the purse of the card holds at least the sum to debit.
     */
    public boolean checkRestOnAccDD(String cardId, String serviceId, double value) throws RepositoryException {
        PurseOnCard purse = findPurseOnCard(cardId, serviceId);
        // A missing purse or a NULL balance gives false; the BigDecimal is compared as a double.
        return purse != null && purse.balance != null && purse.balance.doubleValue() >= value;
    }

    /**
     * Highest limit that may be set on the purse; 0 means the limit may only be lowered (also
     * when the card has no such purse).
     */
    public BigDecimal getMaxLimit(String cardId, String serviceId) throws RepositoryException {
        PurseOnCard purse = findPurseOnCard(cardId, serviceId);
        // callers compare with new BigDecimal(0) by equals, which is scale-sensitive
        if (purse == null || purse.maxQuota == null || purse.maxQuota.signum() == 0) {
            // For example, a stored 0.00 has scale 2 and would not equal new BigDecimal(0), so
            // signum is tested and the scale-0 constant is returned instead.
            return BigDecimal.ZERO;
        }
        return purse.maxQuota;
    }

    /**
     * True when the new limit does not exceed the limit set on the purse.
     */
    public boolean checkLimitOnPrs(String cardId, String serviceId, double value) throws RepositoryException {
        PurseOnCard purse = findPurseOnCard(cardId, serviceId);
        // A value equal to the quota passes; a missing purse or NULL quota gives false.
        return purse != null && purse.quota != null && value <= purse.quota.doubleValue();
    }

    /**
     * Limit of the purse as "quota=..qtype=..qkind=..isCurr=..schemeName=..max_quota=..schemeType=..";
     * callers cut each value out between its key and the next one, so the order is fixed and the
     * plain quota comes before max_quota. Values are empty (isCurr 0) when the card has no such
     * purse.
     */
    public String getPurseLimit(String cardId, String serviceId) throws RepositoryException {
        PurseOnCard purse = findPurseOnCard(cardId, serviceId);
        String quota = "";
        String qtype = "";
        String qkind = "";
        int isCurr = 0;
        String schemeName = "";
        String maxQuota = "";
        String schemeType = "";
        if (purse != null) {
            isCurr = purse.isCurrency;
            // isCurrency 1 picks the cost pattern and any other value the amount pattern;
            // DecimalFormat uses the default locale's symbols.
            DecimalFormat format = new DecimalFormat(isCurr == 1 ? getCostNumberPattern() : getAmountNumberPattern());
            if (purse.quota != null) quota = format.format(purse.quota);
            // the same letters as the card list (CardUserDecorator)
            switch (purse.quotaType) {
                // A quotaType other than 0, 1 or 2 leaves qtype empty.
                case 0:
                    qtype = "Н";
                    break;
                case 1:
                    qtype = "С";
                    break;
                case 2:
                    qtype = "М";
                    break;
                default:
            }
            // Unlike qtype, the kind letter goes through getTransText; any quotaKind other than 0
            // or 1 leaves it empty.
            if (purse.quotaKind == 1) {
                qkind = getTransText("И");
            } else if (purse.quotaKind == 0) {
                qkind = getTransText("О");
            }
            if (purse.schemaName != null) schemeName = purse.schemaName;
            // Trailing zeros are stripped without the number pattern: 100.00 becomes 1E+2 after
            // stripping, and toPlainString turns it back into "100".
            if (purse.maxQuota != null) maxQuota = purse.maxQuota.stripTrailingZeros().toPlainString();
            if (purse.schemeType != null) schemeType = purse.schemeType;
        }
        // With no purse the result is
        // "quota=qtype=qkind=isCurr=0schemeName=max_quota=schemeType=", since each empty value
        // leaves its key next to the following one.
        return "quota=" + quota + "qtype=" + qtype + "qkind=" + qkind + "isCurr=" + isCurr
                + "schemeName=" + schemeName + "max_quota=" + maxQuota + "schemeType=" + schemeType;
    }
}
