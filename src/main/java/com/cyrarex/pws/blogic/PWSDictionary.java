/*
 * Builds the id/name option lists used for selection: transaction types, request states, services,
 * accounts, cards, points of sale, languages, feedback types and card states. Most methods run a
 * named query from the PWSUtilities repository, keyed by the user's client, emitter or language
 * id. Each row becomes a PWSDictionaryEntry through one of four private builders. They differ in
 * whether the name is translated, passed through getUTFText, or suffixed with an add_value amount.
 * Card lists come from PWSUser's card getters instead of a query. Many results then get a leading
 * placeholder entry with id "-1000", so callers must expect it at index 0.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PWSDictionary {

  public static List<PWSDictionaryEntry> getTransactionTypes(PWSUser user) throws Exception {
    // Group mode queries by language id and keeps names as stored. Otherwise the query is keyed by
    // emitter id, and each name is translated for the user.
    if (user.isUseTrnTypeGroup()) {
      return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("trnTypeGroups"),
          new QueryParams(user.getlang_id()),
          new PWSDictionary.PWSDictionaryBuilderWithUserNoTrans(),
          user);
    } else {
      return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("transactionTypes"),
          new QueryParams(user.getEmtId()),
          new PWSDictionary.PWSDictionaryBuilderWithUser(),
          user);
    }
  }

  /**
   * A fixed list with ids "0" to "3", where only the names are translated. Its order matches the
   * numeric ids.
   */
  public static List<PWSDictionaryEntry> getrequestStates(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> r = new ArrayList<PWSDictionaryEntry>();
    r.add(new PWSDictionaryEntry("0", user.getTransText("Создана"), ""));
    r.add(new PWSDictionaryEntry("1", user.getTransText("Отправлена"), ""));
    r.add(new PWSDictionaryEntry("2", user.getTransText("Принята"), ""));
    r.add(new PWSDictionaryEntry("3", user.getTransText("Отклонена"), ""));
    return r;
  }

  /**
   * Queried by client id. The "all" placeholder goes first, so an unfiltered choice is possible.
   */
  public static List<PWSDictionaryEntry> getServices(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("services"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilder());
    addAllOption(user, pwsDictionaryEntries);
    return pwsDictionaryEntries;
  }

  /**
   * Same query as getServices, but it starts with the "select" placeholder, for single-choice
   * forms.
   */
  public static List<PWSDictionaryEntry> getOnceServices(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("services"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilder());
    addSelectOption(user, pwsDictionaryEntries);
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getServicesOnCard(PWSUser user, String card) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("servicesOnCard"),
        new QueryParams(card),
        new PWSDictionary.PWSDictionaryBuilder());
    addSelectOption(user, pwsDictionaryEntries);
    return pwsDictionaryEntries;
  }

  /**
   * Delegates with no placeholder and a builder whose divisor is 1. Dividing by 1 leaves the
   * add_value amount unchanged, keeping its scale.
   */
  public static List<PWSDictionaryEntry> getOnceAccounts(PWSUser user, String card, String changeType, boolean withSelectOption) throws Exception {
    return getOnceAccounts(user, card, changeType, false, new PWSDictionary.PWSDictionaryBuilder_with_add_value());
  }

  public static List<PWSDictionaryEntry> getOnceAccounts(PWSUser user, String card, String changeType, boolean withSelectOption,
      ObjectBuilder<PWSDictionaryEntry> builder) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries;
    // Only changeType "1" uses accounts_for_dr, keyed by card and client. Any other value,
    // including an unknown one, falls to accounts_for_dd, keyed by card alone. A null changeType
    // throws NullPointerException here.
    if (changeType.equals("1")) {
      pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("accounts_for_dr"),
          new QueryParams(card, user.getClientId()),
          builder);
    } else {
      pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("accounts_for_dd"),
          new QueryParams(card),
          builder);
    }
    if (withSelectOption) {
      addSelectOption(user, pwsDictionaryEntries);
    }
    return pwsDictionaryEntries;
  }

  /**
   * Returns the accounts that every given card has, each amount divided by the card count unless
   * disabled. The varargs give the placeholder flag first and the divide flag second.
   */
  public static List<PWSDictionaryEntry> getAccountsForCards(PWSUser user, String[] cards, String changeType,
      boolean... withSelectOptionAndWithDivide) throws Exception {

    boolean withSelectOption = true;
    boolean withDivide = true;

    // Case 2 falls through into case 1, so two flags set both values and one flag sets only the
    // placeholder flag. With no flags the method returns null. Three or more leave both defaults
    // true.
    switch (withSelectOptionAndWithDivide.length) {
    case 0:
      return null;
    case 2:
      withDivide = withSelectOptionAndWithDivide[1];
    case 1:
      withSelectOption = withSelectOptionAndWithDivide[0];
    }

    // One builder serves every card, so each row's amount is divided by the total card count. With
    // 3 cards, add_value "100.00" becomes 33.33. With 4 cards, "10" becomes 2, because 2.5 rounds
    // half-down at scale 0.
    ObjectBuilder<PWSDictionaryEntry> builder = new PWSDictionary.PWSDictionaryBuilder_with_add_value(cards.length, withDivide);
    // Orders and de-duplicates by the id parsed as an integer. An id that is not a whole number
    // throws NumberFormatException while adding.
    Set<PWSDictionaryEntry> pwsDictionaryEntriesSet = new TreeSet<PWSDictionaryEntry>(new Comparator<PWSDictionaryEntry>() {
      @Override
      public int compare(PWSDictionaryEntry o1, PWSDictionaryEntry o2) {
        Integer i1 = Integer.valueOf(o1.getId());
        Integer i2 = Integer.valueOf(o2.getId());
        return i1.compareTo(i2);
      }
    });
    boolean firstCard = true;

    for (String card: cards) {
      List<PWSDictionaryEntry> accountsOnCard = getOnceAccounts(user, card, changeType, false, builder);
      if (firstCard) {
        // The first card seeds the set, and each later card narrows it.
        pwsDictionaryEntriesSet.addAll(accountsOnCard);
        firstCard = false;
      } else {
        // Keeps only entries that the next card's list contains, by that list's equality check.
        // Because names carry the divided amount, a match needs the same amount too.
        pwsDictionaryEntriesSet.retainAll(accountsOnCard);
      }
      // Once the intersection is empty it cannot grow again, so the remaining cards are not
      // queried.
      if (pwsDictionaryEntriesSet.isEmpty()) {
        break;
      }
    }

    // With an empty cards array the loop never runs, and the result is empty apart from any
    // placeholder.
    List<PWSDictionaryEntry> pwsDictionaryEntries = new ArrayList<PWSDictionaryEntry>(pwsDictionaryEntriesSet);
    if (withSelectOption) {
      addSelectOption(user, pwsDictionaryEntries);
    }
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getOnceAccountsOIL(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("accounts_for_oil"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilder());
    addSelectOption(user, pwsDictionaryEntries);
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getLangs(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("langs"),
        new QueryParams(),
        new PWSDictionary.PWSDictionaryBuilderWithUserNoTrans(),
        user);

    return pwsDictionaryEntries;
  }

  /**
   * Uses the unfiltered card list from getCards(false), with the card id as both id and name.
   */
  public static List<PWSDictionaryEntry> getCards(PWSUser user) throws Exception {
    List<PWSCard> cards = user.getCards(false);
    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(), card.getId(), ""));
    addAllOption(user, cardsDic);
    return cardsDic;
  }

  public static List<PWSDictionaryEntry> getCardsWithHolder(PWSUser user) throws Exception {
    List<PWSCard> cards = user.getCards(true);
    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(),
          card.getId() + (card.getCardholderName() == null ? "" :" (" + card.getCardholderName() + ")"),
          card.getCardholderName()));
    addAllOption(user, cardsDic);
    return cardsDic;
  }

  public static List<PWSDictionaryEntry> getWorkCardsWithHolder(PWSUser user) throws Exception {
    List<PWSCard> cards = user.getWorkCards();
    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(),
          card.getId() + (card.getCardholderName() == null ? "" :" (" + card.getCardholderName() + ")"),
          card.getCardholderName()));
    addAllOption(user, cardsDic);
    return cardsDic;
  }

  /**
   * Built from work cards, as in getWorkCardsWithHolder, but without holder names and with the
   * "select" placeholder.
   */
  public static List<PWSDictionaryEntry> getOnceCards(PWSUser user) throws Exception {
    List<PWSCard> cards = user.getWorkCards();

    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(), card.getId(), ""));
    addSelectOption(user, cardsDic);
    return cardsDic;
  }

  public static List<PWSDictionaryEntry> getOnceCardsWithHolder(PWSUser user, boolean withSelectOption) throws Exception {
    List<PWSCard> cards = user.getWorkCards();

    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(),
          card.getId() + (card.getCardholderName() == null ? "" :" (" + card.getCardholderName() + ")"),
          card.getCardholderName()));
    if (withSelectOption)
      addSelectOption(user, cardsDic);
    return cardsDic;
  }

  /**
   * Unlike its siblings, withSelectOption here adds the "all" placeholder.
   */
  public static List<PWSDictionaryEntry> getBlockedByUserCardsWithHolder(PWSUser user, boolean withSelectOption) throws Exception {
    List<PWSCard> cards = user.getBlockedByUserCards();
    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(),
          card.getId() + (card.getCardholderName() == null ? "" :" (" + card.getCardholderName() + ")"),
          card.getCardholderName()));
    if (withSelectOption)
      addAllOption(user, cardsDic);
    return cardsDic;
  }

  public static List<PWSDictionaryEntry> getOnceCardsWithHolderElectrPurse(PWSUser user, boolean withSelectOption) throws Exception {
    List<PWSCard> cards = user.getWorkCardsWithElectrPurse();

    List<PWSDictionaryEntry> cardsDic = new ArrayList<PWSDictionaryEntry>();
    for (PWSCard card : cards)
      cardsDic.add(new PWSDictionaryEntry(card.getId(),
          card.getId() + (card.getCardholderName() == null ? "" :" (" + card.getCardholderName() + ")"),
          card.getCardholderName()));
    if (withSelectOption)
      addSelectOption(user, cardsDic);
    return cardsDic;
  }

  /**
   * Points of sale for the user's client, led by the "all" placeholder.
   */
  public static List<PWSDictionaryEntry> getPos(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("pos"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilder());
    addAllOption(user, pwsDictionaryEntries);
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getFeedbackTypeMsg(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("types_feedback_msg"),
        new QueryParams(user.getlang_id()),
        new PWSDictionary.PWSDictionaryBuilderWithUserNoTrans(),
        user);
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getCardState(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("card_state"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilderWithUserNoTrans(),
        user);
    return pwsDictionaryEntries;
  }

  public static List<PWSDictionaryEntry> getServiceOnClient(PWSUser user) throws Exception {
    List<PWSDictionaryEntry> pwsDictionaryEntries =
        DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("services_on_client"),
        new QueryParams(user.getClientId()),
        new PWSDictionary.PWSDictionaryBuilderWithUserNoTrans(),
        user);
    return pwsDictionaryEntries;
  }

  /**
   * Returns the name of the emitter's currency. Any exception from the query or the builder is
   * swallowed, and the method returns an empty string.
   */
  public static String getNameCurrency(PWSUser user) {

    try{
    PWSDictionaryEntry pwsDictionaryEntries;

      pwsDictionaryEntries =
          DBMSUtilities.buildObject(PWSUtilities.getQueryRepository().getQuery("name_currency"),
          new QueryParams(user.getEmtId()),
          new PWSDictionary.PWSDictionaryBuilder());

    return pwsDictionaryEntries.getName();
    }
    catch(Exception e){}
  return ""; }

  /**
   * Same query and error handling as getNameCurrency, but it returns the entry's id instead of its
   * name.
   */
  public static String getCurrencyId(PWSUser user) {
    try{
    PWSDictionaryEntry pwsDictionaryEntries;

    pwsDictionaryEntries =
        DBMSUtilities.buildObject(PWSUtilities.getQueryRepository().getQuery("name_currency"),
        new QueryParams(user.getEmtId()),
        new PWSDictionary.PWSDictionaryBuilder());

    return pwsDictionaryEntries.getId();
    }
    catch(Exception e){}
  return ""; }

  /**
   * Plain mapping of the id and name columns, with an empty third value.
   */
  private static class PWSDictionaryBuilder implements ObjectBuilder<PWSDictionaryEntry> {
    public PWSDictionaryEntry buildObject(ResultSet rs) throws SQLException, RepositoryException {
      return new PWSDictionaryEntry(rs.getString("id"), rs.getString("name"), "");
    }
  }

  /**
   * Appends the add_value column to the name and also stores it as the entry's value. With the
   * defaults, count 1 and divide on, the amount passes through unchanged.
   */
  private static class PWSDictionaryBuilder_with_add_value implements ObjectBuilder<PWSDictionaryEntry> {

    private int cardsCount = 1;
    private boolean isToDivide = true;

    public PWSDictionaryBuilder_with_add_value() {
    }

    public PWSDictionaryBuilder_with_add_value(int cardsCount) {
      this.cardsCount = cardsCount;
    }

    public PWSDictionaryBuilder_with_add_value(int cardsCount, boolean isToDivide) {
      this.cardsCount = cardsCount;
      this.isToDivide = isToDivide;
    }

    public PWSDictionaryEntry buildObject(ResultSet rs) throws SQLException, RepositoryException {
      // add_value is parsed from its string form. A NULL or non-numeric column throws here,
      // failing the whole list.
      BigDecimal value = new BigDecimal(rs.getString("add_value"));
      if (isToDivide) {
        // The result keeps the scale of add_value, and the tie rounds toward zero. A cardsCount of
        // 0 would throw ArithmeticException.
        value = value.divide(BigDecimal.valueOf(cardsCount), RoundingMode.HALF_DOWN);
      }
      return new PWSDictionaryEntry(rs.getString("id"), rs.getString("name") + " (" + value.toString() + ")", value.toString());

    }
  }

  /**
   * Translates the name column for the user through getTransText.
   */
  private static class PWSDictionaryBuilderWithUser implements ObjectBuilderWithUser<PWSDictionaryEntry> {
    public PWSDictionaryEntry buildObject(ResultSet rs, PWSUser user) throws Exception {
      return new PWSDictionaryEntry(rs.getString("id"), user.getTransText(rs.getString("name")), "");
    }
  }

  /**
   * Leaves the name untranslated, passing it only through getUTFText, for data already stored in
   * the user's language.
   */
  private static class PWSDictionaryBuilderWithUserNoTrans implements ObjectBuilderWithUser<PWSDictionaryEntry> {
    public PWSDictionaryEntry buildObject(ResultSet rs, PWSUser user) throws Exception {
      return new PWSDictionaryEntry(rs.getString("id"), PWSUser.getUTFText(rs.getString("name"), 0), "");
    }
  }

  /**
   * Inserts at index 0, so the list must be mutable. The id "-1000" is shared with
   * addSelectOption, so callers cannot tell the two placeholders apart by id.
   */
  public static void addAllOption(PWSUser user, List<PWSDictionaryEntry> list) throws Exception {
    list.add(0, new PWSDictionaryEntry("-1000", user.getTransText("Все"), ""));
  }

  /**
   * Same insertion and placeholder id as addAllOption, with a different translated label.
   */
  public static void addSelectOption(PWSUser user, List<PWSDictionaryEntry> list) throws Exception {
    list.add(0, new PWSDictionaryEntry("-1000", user.getTransText("Выбор..."), ""));
  }

}
