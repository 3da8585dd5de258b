package com.utils.common5.tags;

import com.cyrarex.pws.PWSUser;
import com.utils.common5.ADate;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.taglib.TagUtils;
import org.apache.struts.taglib.html.BaseFieldTag;

/**
 * JSP tag that renders a date as three selects (day, month, year), optionally followed by time
 * fields. Every control shares the name "_$date" + property, so the submitted values arrive in
 * document order: day, month, year, then hour, minute and (when editable) second.
 */
public class ADropDateTag extends BaseFieldTag {

    private Log log = LogFactory.getLog(ADropDateTag.class);
    // Установленность свойства simpleRendering в true, приведёт к тому, что
    // все возможные значения будут добавлены как потомки тега select
    private boolean simpleRendering;

    private boolean showTime = false;
    private boolean readOnlyTime = false;
    private String minYear;
    private String maxYear;
    private int day;
    private int month;
    private int year;
    private String hour;
    private String minute;
    private String second;
    /**
     * Index 0 holds January; filled per request by setLocMonths before the month list is rendered.
     */
    private String[] localeMonths = new String[12];

    /**
     * Starting with value null makes doStartTag look the date up from the bean unless the page set
     * one explicitly.
     */
    public ADropDateTag() {
        value = null;
    }

    public int doStartTag() throws JspException {
        StringBuffer sb = new StringBuffer();
        StringBuffer scriptSb = new StringBuffer();
        if (value == null) {
            // Only a String bean property is accepted here; any other type fails the cast.
            value = (String) TagUtils.getInstance().lookup(pageContext, name, property, null);
        }
        if (value == null) {
            // With no value from the page or the bean, the current date is shown.
            value = new ADate().toString();
        }
        log.debug("DropDateValue=" + value);
        // With showTime the text must carry seconds to parse; otherwise only the date part is
        // expected.
        ADate date = new ADate(value, showTime ? ADate.Type.DATETIME_SECOND : ADate.Type.DATE);
        log.debug("!!!@@@!!!!!private void parseIllegalDate(String value)" + value);
        if (date.getDate() == null) {
            // A null date means the text did not match the expected format, so it is split by hand
            // instead.
            parseIllegalDate(value);
        } else {
            parseLegalDate(date);
        }
        if (!simpleRendering) {// Если свойство simpleRendering==false, тогда на стороне клиента
            // создаётся динамическое выпадающее меню
            sb.append("<select name=\"");
            // The three selects are left empty; fillDropDateValues fills them on the client, and
            // their order day, month, year is what the [0], [1], [2] indexes below rely on.
            sb.append(getDateProperty("_$date"));
            sb.append("\" class=\"f_11\">\n");
            sb.append("</select>");
            sb.append("<select name=\"");
            sb.append(getDateProperty("_$date"));
            // Changing month or year refills the day list, since the number of days depends on
            // both.
            sb.append("\" class=\"f_11\" onchange=\"fillDropDateDays('");
            sb.append(property);
            sb.append("','self')\">\n");
            sb.append("</select>");
            sb.append("<select name=\"");
            sb.append(getDateProperty("_$date"));
            sb.append("\" class=\"f_11\" onchange=\"fillDropDateDays('");
            sb.append(property);
            sb.append("','self')\">\n");
            sb.append("</select>");
            // JavaScript код для инициализации dropDate значений
            scriptSb.append("fillDropDateValues('");
            scriptSb.append(property);
            scriptSb.append("', ");
            scriptSb.append(date.getDay());
            scriptSb.append(", ");
            scriptSb.append(date.getMonth());
            scriptSb.append(", ");
            scriptSb.append(date.getYear());
            scriptSb.append(");\n");
            // Month and year are set before the day so that the day list already fits that month
            // when the day is chosen.
            scriptSb.append("document.getElementsByName('" + getDateProperty("_$date") + "')[1].value=" + date.getMonth() + ";");
            scriptSb.append("document.getElementsByName('" + getDateProperty("_$date") + "')[2].value=" + date.getYear() + ";");
            scriptSb.append("document.getElementsByName('" + getDateProperty("_$date") + "')[0].value=" + date.getDay() + ";");
            sb.append("<script type=\"text/javascript\">\n");
            sb.append(scriptSb);
            sb.append("\n</script>\n");
        } else {// иначе - на стороне сервера
            sb.append("<select name=\"");
            sb.append(getDateProperty("_$date"));
            sb.append("\" class=\"f_11\">\n");
            // Цикл генерирует выпадающее меню, содержащее числовое
            // представление номера дня месяца
            for (int i = 1; i < 32; i++) {
                sb.append("<option value=\"");
                sb.append(i);
                sb.append("\"");
                if (day == i) {
                    sb.append(" selected=\"selected\" ");
                }
                sb.append(">\n");
                // Only the label is zero padded; the option value stays unpadded, e.g. 7 shows as
                // "07" with value "7".
                String value = new DecimalFormat("00").format(i);//if <10 then 0i else i
                sb.append(value);
                sb.append("\n</option>\n");
            }
            sb.append("</select>\n");
            sb.append("<select name=\"");
            sb.append(getDateProperty("_$date"));
            sb.append("\" class=\"f_11\">\n");
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            try {
                // A failed translation lookup is printed and skipped, leaving the earlier or null
                // names in localeMonths.
                setLocMonths(); //выставляем переводы названий месяцев
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Цикл генерирует выпадающее меню, содержащее название месяца на
            // текущем языке.
            for (int i = 1; i < 13; i++) {
                sb.append("<option value=\"");
                sb.append(i);
                sb.append("\"");
                if (month == i) {
                    sb.append(" selected=\"selected\" ");
                }
                sb.append(">\n");
                sb.append(localeMonths[i - 1]);
                sb.append("\n</option>\n");
            }
            sb.append("</select>\n");
            sb.append("<select name=\"");
            sb.append(getDateProperty("_$date"));
            sb.append("\" class=\"f_11\">\n");
            // Определяются года, относительно которых будет сгенерирован список
            // годов. Если границы не заданы - список будет состоять из
            // текущего года и двух предыдущих.
            if (minYear == null) {
                // Once defaulted, the value stays on the field for later uses of this tag
                // instance.
                minYear = "-2";
            }
            if (maxYear == null) {
                maxYear = "0";
            }
            // минимальный год списка
            int minYearI = Calendar.getInstance().get(Calendar.YEAR) + Integer.parseInt(minYear);
            // максимальный год списка
            int maxYearI = Calendar.getInstance().get(Calendar.YEAR) + Integer.parseInt(maxYear);
            // Цикл генерирует выпадающее меню, содержащее список годов
            for (int i = minYearI; i <= maxYearI; i++) {
                sb.append("<option value=\"");
                sb.append(i);
                sb.append("\"");
                if (year == i) {
                    sb.append(" selected=\"selected\" ");
                }
                sb.append(">\n");
                sb.append(i);
                sb.append("\n</option>\n");
            }
            sb.append("</select>\n");
            // Если установлено, что дата и время хранятся в одном свойстве -
            // обрабатываем часы
            if (showTime) {
                sb.append(" ");
                if (!readOnlyTime) {
                    // Поле часов
                    sb.append("<input type=\"text\" class=\"text w_16 f_11 color_3 ff_t\" maxlength=\"2\" name=\"");
                    sb.append(getDateProperty("_$date"));
                    sb.append("\" value=\"");
                    sb.append(TagUtils.getInstance().filter(hour));
                    sb.append("\"/>:\n");
                    // Поле минут
                    sb.append("<input type=\"text\" class=\"text w_16 f_11 color_3 ff_t\" maxlength=\"2\" name=\"");
                    sb.append(getDateProperty("_$date"));
                    sb.append("\" value=\"");
                    sb.append(TagUtils.getInstance().filter(minute));
                    sb.append("\"/>:\n");
                    // Поле секунд
                    sb.append("<input type=\"text\" class=\"text w_16 f_11 color_3 ff_t\" maxlength=\"2\" name=\"");
                    sb.append(getDateProperty("_$date"));
                    sb.append("\" value=\"");
                    sb.append(TagUtils.getInstance().filter(second));
                    sb.append("\"/>\n");
                } else {
                    // In read-only mode the time is shown as text and only hour and minute travel
                    // back, as hidden fields; seconds are not submitted.
                    sb.append(date.getDate() != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getDate())
                            : TagUtils.getInstance().filter(hour + ":" + minute));
                    // Поле часов
                    sb.append("<input type=\"hidden\" name=\"");
                    sb.append(getDateProperty("_$date"));
                    sb.append("\" value=\"");
                    sb.append(TagUtils.getInstance().filter(hour));
                    sb.append("\"/>\n");
                    // Поле минут
                    sb.append("<input type=\"hidden\" name=\"");
                    sb.append(getDateProperty("_$date"));
                    sb.append("\" value=\"");
                    sb.append(TagUtils.getInstance().filter(minute));
                    sb.append("\"/>\n");
                }
            }
        }
        // выведем результаты на страницу
        TagUtils.getInstance().write(pageContext, sb.toString());
        // Cleared so that a reused tag instance looks the value up again on the next use instead
        // of keeping this one.
        value = null;
        return SKIP_BODY;
    }

    private void parseLegalDate(ADate date) {
        day = date.getDay();
        month = date.getMonth();
        year = date.getYear();
        hour = date.getHourString();
        minute = date.getMinuteString();
        second = date.getSecondString();
    }

    /**
     * Парсинг даты не по формату
     */
    private void parseIllegalDate(String value) {
        int firstDot = value.indexOf('.');
        int secondDot = value.indexOf('.', firstDot + 1);
        int space = value.indexOf(' ');
        int firstDoubleDot = value.indexOf(':');
        int secondDoubleDot = value.indexOf(':', firstDoubleDot + 1);
        try {
            day = Integer.parseInt(value.substring(0, firstDot));
            month = Integer.parseInt(value.substring(firstDot + 1, secondDot));
            // Without showTime the year runs to the end of the text.
            year = Integer.parseInt(value.substring(secondDot + 1, showTime ? space : value.length()));
            hour = showTime ? value.substring(space + 1, firstDoubleDot) : "00";
            minute = showTime ? value.substring(firstDoubleDot + 1, secondDoubleDot) : "00";
            second = showTime ? value.substring(secondDoubleDot + 1, value.length()) : "00";
        } catch (Exception e) {
            GregorianCalendar now = new GregorianCalendar();
            day = now.get(Calendar.DATE);
            // Calendar.MONTH начинается с 0, а номера месяцев в списке - с 1
            month = now.get(Calendar.MONTH) + 1;
            year = now.get(Calendar.YEAR);
            // The time parts are taken again here and can throw, since their delimiters may be
            // missing; in that case they fall back to "00".
            try {
                hour = showTime ? value.substring(space + 1, firstDoubleDot) : "00";
                minute = showTime ? value.substring(firstDoubleDot + 1, secondDoubleDot) : "00";
                second = showTime ? value.substring(secondDoubleDot + 1, value.length()) : "00";
            } catch (Exception ex) {
                hour = "00";
                minute = "00";
                second = "00";
            }
        }
    }

    private String getDateProperty(String param) {
        // Prefix first, e.g. "_$date" + "birth" gives "_$datebirth".
        return param + property;
    }

    /**
     * Getter for property simpleRendering.
     * @return Value of property simpleRendering.
     */
    public boolean isSimpleRendering() {
        return simpleRendering;
    }

    /**
     * Setter for property simpleRendering.
     * @param simpleRendering New value of property simpleRendering.
     */
    public void setSimpleRendering(boolean simpleRendering) {
        this.simpleRendering = simpleRendering;
    }

    /**
     * Getter for property showTime.
     * @return Value of property showTime.
     */
    public boolean isShowTime() {
        return showTime;
    }

    /**
     * Setter for property showTime.
     * @param showTime New value of property showTime.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Getter for property readOnlyTime.
     * @return Value of property readOnlyTime.
     */
    public boolean isReadOnlyTime() {
        return readOnlyTime;
    }

    /**
     * Setter for property readOnlyTime.
     * @param readOnlyTime New value of property readOnlyTime.
     */
    public void setReadOnlyTime(boolean readOnlyTime) {
        this.readOnlyTime = readOnlyTime;
    }

    /**
     * Getter for property minYear.
     * @return Value of property minYear.
     */
    public String getMinYear() {
        return minYear;
    }

    /**
     * Setter for property minYear.
     * @param minYear New value of property minYear.
     */
    public void setMinYear(String minYear) {
        this.minYear = minYear;
    }

    /**
     * Getter for property maxYear.
     * @return Value of property maxYear.
     */
    public String getMaxYear() {
        return maxYear;
    }

    /**
     * Setter for property maxYear.
     * @param maxYear New value of property maxYear.
     */
    public void setMaxYear(String maxYear) {
        this.maxYear = maxYear;
    }

    public PWSUser getUser(HttpServletRequest req) {
        // Assumes the container principal is a PWSUser; any other principal fails the cast, and no
        // principal gives null.
        return (PWSUser) req.getUserPrincipal();
    }

    /** Заполняет названия месяцев переводами для текущего пользователя. */
    public void setLocMonths() throws Exception {
        // The Russian month names are keys for getTransText; the result is the user's translation.
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
        localeMonths[0] = getUser(req).getTransText("Январь");//January
        localeMonths[1] = getUser(req).getTransText("Февраль");//February
        localeMonths[2] = getUser(req).getTransText("Март");//March
        localeMonths[3] = getUser(req).getTransText("Апрель");//April
        localeMonths[4] = getUser(req).getTransText("Май");//May
        localeMonths[5] = getUser(req).getTransText("Июнь");//June
        localeMonths[6] = getUser(req).getTransText("Июль");//July
        localeMonths[7] = getUser(req).getTransText("Август");//August
        localeMonths[8] = getUser(req).getTransText("Сентябрь");//September 
        localeMonths[9] = getUser(req).getTransText("Октябрь");//October 
        localeMonths[10] = getUser(req).getTransText("Ноябрь");//November 
        localeMonths[11] = getUser(req).getTransText("Декабрь");//December 
    }
}
