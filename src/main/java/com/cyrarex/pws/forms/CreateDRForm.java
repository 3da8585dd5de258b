/*
 * Validates a Struts form that submits per-card amounts for one service, either as one value
 * applied to every selected card or as card/amount pairs read from an uploaded text file. validate
 * runs its checks only when the submit parameter is "1" and sendAll is absent. It builds a list of
 * card/amount pairs, then runs a fixed chain of checks through the PWSUser. It stops at the first
 * failing check by adding an ActionMessage and throwing a plain Exception, which the last catch
 * swallows. parseDRReqFile supplies the pairs in file mode, getCardIds supplies them in manual
 * mode, and setCardIds fills the list that getCardIds reads.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.InvalidDRRequestFormatException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;
import com.utils.common5.dbms.RepositoryException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.util.Pair;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Dynamic properties read here are changeType, uploadDRFromFile, drListFile, valueDR, isCurr,
 * serviceId and cardIdList.
 */
public class CreateDRForm extends DynaActionForm {
    private Log log = LogFactory.getLog(getClass());

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        PWSUser user = (PWSUser) request.getUserPrincipal();
        String changeType = (String) get("changeType");

        ActionErrors errors = new ActionErrors();
        String sendAll = request.getParameter("sendAll");
        // The null check keeps a missing Boolean property from failing on unboxing.
        boolean uploadFromFile = get("uploadDRFromFile") != null && (Boolean) get("uploadDRFromFile");
        boolean isSubmit = false;

        if (request.getParameter("submit") != null) {
            isSubmit = request.getParameter("submit").equals("1");
        }

        if (sendAll != null) {
            return null;
        }

        if (!isSubmit) {
            return null;
        }

        try {
            List<Pair<String, BigDecimal>> requests = new ArrayList<>();
            if (uploadFromFile) {
                FormFile file = (FormFile) get("drListFile");
                // An empty upload is reported at once, so the file is never parsed.
                if (file.getFileSize() == 0) {
                    errors.add("drListFile",
                            new ActionMessage("errorFormsArg0",
                                    user.getTransText("Обязательное поле")));
                    return errors;
                }
                // The content type must equal "text/plain" exactly; any other value, including one
                // with parameters appended, is rejected.
                if (!"text/plain".equals(file.getContentType())) {
                    errors.add("drListFile",
                            new ActionMessage("errorFormsArg0",
                                    user.getTransText("Поддерживаются только текстовые файлы")));
                    return errors;
                }
                requests = parseDRReqFile(user);
            } else {
                String valueDRStr = getString("valueDR");
                // Replacing the comma lets "12,5" parse as 12.5.
                valueDRStr = valueDRStr.replace(",", ".");
                // An empty value leaves requests empty, and the later cardIds.length check then
                // reports a required-field error on cardId.
                if (!valueDRStr.equals("")) {
                    BigDecimal value = new BigDecimal(valueDRStr);
                    if (getString("isCurr").equals("1")) {
                        // Truncating to the user's decimal count must not change the value. With 2
                        // decimals, 10.125 becomes 10.12 and the comparison fails, while 10.1
                        // against 10.10 passes because compareTo ignores scale.
                        BigDecimal valueFmt = new BigDecimal(valueDRStr).setScale(user.getCostDecimalCount(), RoundingMode.DOWN);
                        if (value.compareTo(valueFmt) != 0) {
                            throw new NumberFormatException();
                        }
                    } else {
                        BigDecimal valueFmt = new BigDecimal(valueDRStr).setScale(user.getAmountDecimalCount(), RoundingMode.DOWN);
                        if (value.compareTo(valueFmt) != 0) {
                            throw new NumberFormatException();
                        }
                    }
                    // Negative values and non-numeric text, which makes the BigDecimal constructor
                    // throw, both end in the NumberFormatException catch.
                    if (value.doubleValue() < 0) {
                        throw new NumberFormatException();
                    }

                    // Every selected card gets the same value.
                    String[] cardIds = getCardIds();
                    for (String card : cardIds) {
                        requests.add(new Pair<>(card, value));
                    }
                }
            }


            // In file mode a card may appear on several lines: it is then checked once per line,
            // and every line counts toward the sum. For example, lines "A 5" and "A 7" give
            // sumValue 12.
            String[] cardIds = requests.stream().map(pair -> pair.getKey()).toArray(String[]::new);
            BigDecimal sumValue =
                    requests.stream().map(pair -> pair.getValue()).reduce(BigDecimal.ZERO, (a, b) -> a.add(b));

            // This is reported under cardId even in file mode.
            if (cardIds.length == 0) {
                errors.add("cardId",
                           new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
                throw new Exception();
            }
            // A TreeSet keeps each invalid card once, sorted, for the message text.
            Set<String> invalidCards = new TreeSet<>();
            for (String card : cardIds) {
                if (!PWSCard.checkCard(card, user.getWorkCards())) {
                    invalidCards.add(card);
                }
            }
            if (!invalidCards.isEmpty()) {
                String msg = user.getTransText("Неверный номер карты");
                errors.add("result",
                           new ActionMessage("errorFormsArg0",  msg + " " + invalidCards.toString()));
                throw new Exception();
            }

            // A serviceId of "-1000" is reported as a missing required field; getCardIds drops the
            // same value from the card list.
            if (getString("serviceId").equals("-1000")) {
                errors.add("serviceId",
                        new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
                throw new Exception();
            }
            // A total of zero, such as every amount being 0, counts as a missing value.
            if (sumValue.compareTo(BigDecimal.ZERO) == 0) {
                errors.add("valueDR",
                        new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
                throw new Exception();
            }

            //проверка наличия кошелька на карте
            invalidCards = new TreeSet<>();
            // In file mode card-list errors go under "result"; in manual mode they go under
            // serviceId.
            for (String card : cardIds) {
                if (!user.checkPurseOnCard(card, getString("serviceId"))) {
                    invalidCards.add(card);
                }
            }
            if (!invalidCards.isEmpty()) {
                errors.add(uploadFromFile ? "result" : "serviceId",
                        new ActionMessage("errorFormsArg0",
                                user.getTransText("Заданный кошелек на карте отсутствует") + " " + invalidCards.toString()));
                throw new Exception();
            }
            //проверка что кошелек ЭП
            invalidCards = new TreeSet<>();
            for (String card : cardIds) {
                if (!user.checkPurseIsEP(card, getString("serviceId"))) {
                    invalidCards.add(card);
                }
            }
            if (!invalidCards.isEmpty()) {
                errors.add(uploadFromFile ? "result" : "serviceId",
                           new ActionMessage("errorFormsArg0",
                                             user.getTransText("Заданный кошелек на карте не является электронным") + " " + invalidCards.toString()));
                throw new Exception();
            }

            // These checks apply only when changeType is "1". Each pair gets an upper bound chosen
            // by the isCurr flag in that card's purse limit.
            Set<String> invalidCardsCurrency = new TreeSet<>();
            Set<String> invalidCardsService = new TreeSet<>();
            if (changeType.equals("1")) {
                for (Pair<String, BigDecimal> req : requests) {
                    // isCurr is the text between the end of "isCurr=" (its start index plus 7) and
                    // the start of "schemeName=". For example, "isCurr=1schemeName=x" yields "1".
                    String purseLimit = user.getPurseLimit(req.getKey(), getString("serviceId"));
                    String isCurr = purseLimit
                            .substring(purseLimit.indexOf("isCurr=") + 7, purseLimit.indexOf("schemeName="));
                    if (isCurr.equals("1")) {
                        // The bounds are compared as doubles: 2000000 when isCurr is "1",
                        // otherwise 20000000.
                        if (req.getValue().doubleValue() > 2000000) {
                            invalidCardsCurrency.add(req.getKey());
                        }
                    } else {
                        if (req.getValue().doubleValue() > 20000000) {
                            invalidCardsService.add(req.getKey());
                        }
                    }
                }
                // Both limit messages can appear, separated by CRLF. Card lists are appended only
                // in file mode.
                if (!invalidCardsCurrency.isEmpty() || !invalidCardsService.isEmpty()) {
                    StringBuilder msg = new StringBuilder("");
                    if (!invalidCardsCurrency.isEmpty()) {
                        msg.append(user.getTransText("ОП валютного кошелька не может превышать 2 000 000"));
                        if (uploadFromFile) {
                            msg.append(" " + invalidCardsCurrency.toString());
                        }
                    }
                    if (!invalidCardsService.isEmpty()) {
                        if (!msg.toString().isEmpty()) {
                            msg.append("\r\n");
                        }
                        msg.append(user.getTransText("ОП кошелька услуги не может превышать 20 000 000"));
                        if (uploadFromFile) {
                            msg.append(" " + invalidCardsService.toString());
                        }
                    }
                    errors.add(uploadFromFile ? "result" : "serviceId",
                               new ActionMessage("errorFormsArg0", msg));
                    throw new Exception();
                }
            }

            // For changeType "1", one account check covers the whole total. For any other type,
            // each card's purse is checked against its own amount.
            if (changeType.equals("1")) {
                if (!user.checkRestOnAcc(getString("serviceId"), sumValue.doubleValue())) {
                    errors.add(uploadFromFile ? "result" : "valueDR",
                               new ActionMessage("errorFormsArg0",
                                                 user.getTransText("Недостаточно средств на счете")));
                    throw new Exception();
                }
            } else {
                invalidCards = new TreeSet<>();
                for (Pair<String, BigDecimal> req : requests) {
                    if (!user.checkRestOnAccDD(req.getKey(), getString("serviceId"), req.getValue().doubleValue())) {
                        invalidCards.add(req.getKey());
                    }
                }
                if (!invalidCards.isEmpty()) {
                    // This error always goes under valueDR and names no cards.
                    errors.add("valueDR",
                            new ActionMessage("errorFormsArg0", user.getTransText("Недостаточно средств на кошельке")));
                    throw new Exception();
                }
            }
        } catch (RepositoryException e) {
            // The repository message is logged and also shown to the user under "result".
            log.error(e.getMessage());
            log.trace(e);
            errors.add("result", new ActionMessage("errorFormsArg0", e.getMessage()));
        } catch (NumberFormatException e) {
            // Only the manual branch can reach this, because parseDRReqFile wraps its own number
            // errors. The raw valueDR text is echoed back.
            String errMsg = user.getTransText("Неверное значение ОИ:") + " " + getString("valueDR");
            errors.add("valueDR", new ActionMessage("errorFormsArg0", errMsg));
        } catch (InvalidDRRequestFormatException e) {
            // The message carries the offending file line.
            errors.add("result", new ActionMessage("errorFormsArg0", e.getMessage()));
        } catch (Exception e) {
            // ошибка уже добавлена в errors перед выбросом
        }
        // Reached after every catch, so any error added before a throw is returned.
        return errors;
    }

    /**
     * An empty string maps to an empty array, because "".split(",") would yield one empty element.
     * For example, "A,B" becomes [A, B].
     */
    public void setCardIds(String cardsForFilter) {
        set("cardIdList", cardsForFilter.isEmpty() ? new String[0] : cardsForFilter.split(","));
    }

    /**
     * Entries equal to "-1000" are dropped, so they never become requests.
     */
    public String[] getCardIds() {
        return Arrays.stream(getStrings("cardIdList")).filter(cardId -> !cardId.equals("-1000"))
                .toArray(String[]::new);
    }

    /**
     * Парсит файл с запросами на создание ОИ
     * Формат содержимого: номер_карты сумма
     *                     ...
     *                     номер_карты сумма
     *
     * @param user Пользователь
     * @return Список запросов на ОИ
     */
    public List<Pair<String, BigDecimal>> parseDRReqFile(PWSUser user) throws IOException, InvalidDRRequestFormatException {
        FormFile file = (FormFile) get("drListFile");
        List<Pair<String, BigDecimal>> drRequests = new ArrayList<>();
        // The bytes are decoded as UTF-8 whatever the declared charset.
        String fileContent = new String(file.getFileData(), StandardCharsets.UTF_8);
        // Stripping the byte order mark keeps it from prefixing the first card number.
        fileContent = fileContent.replace("\uFEFF", "");
        // Lines split on LF or CRLF, and blank or whitespace-only lines are skipped.
        List<String> drLines = Arrays.stream(fileContent.split("\\r?\\n"))
                .filter(line -> !line.trim().isEmpty())
                .collect(Collectors.toList());
        for(String drLine : drLines) {
            // A line needs exactly two whitespace-separated tokens. Leading whitespace produces an
            // empty first token, so " A 5" gives three parts and is rejected.
            String[] parts = drLine.split("\\s+");
            if (parts.length != 2) {
                throw new InvalidDRRequestFormatException(user.getTransText("Некорректный формат ОП:") + " " + drLine);
            }
            try {
                String cardNumber = parts[0];
                BigDecimal sum = new BigDecimal(parts[1].replace(",", "."));
                // One scale, chosen by the form's isCurr, applies to every line.
                int scale = "1".equals(getString("isCurr")) ? user.getCostDecimalCount() : user.getAmountDecimalCount();
                // This is the same truncation rule as the manual branch. For example, with scale
                // 2, "1,005" fails and "-1" fails on its sign.
                if (sum.compareTo(sum.setScale(scale, RoundingMode.DOWN)) != 0 || sum.signum() < 0) {
                    throw new InvalidDRRequestFormatException(user.getTransText("Некорректный формат ОП:") + " " + drLine);
                }
                drRequests.add(new Pair<>(cardNumber, sum));
            } catch (Exception e) {
                // Any failure, including a bad number or the throw above, is rethrown as one
                // exception that names the line.
                throw new InvalidDRRequestFormatException(user.getTransText("Некорректный формат ОП:") + " " + drLine);
            }
        }
        // Pairs keep file order, and duplicates are kept.
        return drRequests;
    }
}
