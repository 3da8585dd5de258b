/*
 * Takes a named query from the repository, clones it, clears the clone, and then appends SQL
 * condition text built from a list of criteria. Callers add criteria (plain comparisons, free
 * patterns, or groups with sub-criteria) and then call getFilterQuery, which renders each
 * criterion to a string and adds it to the query text. Values go into the SQL text as given, ? by
 * default, so the caller must bind any parameters in the same order. clearQuery resets both the
 * query and the list, so one object can build several filters in turn.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.Query;

import java.util.ArrayList;

public class FilterQuery {

    private Query cardFilterQuery;

    private ArrayList<Criterion> criterions;

    /**
     * Either a single condition or a group. When subCriterions is set, only the condition word and
     * the children are rendered, inside parentheses, and field, operator and value are ignored.
     */
    private class Criterion {

        private String field;
        private Operator operator;
        private String value;
        private String pattern;
        private String beforePattern;
        private CriterionCondition condition;
        private ArrayList<Criterion> subCriterions;

        /**
         * Group header: NULL_OP with an empty field and value ?. The children are added later
         * through FilterQuery.addSubCriterion.
         */
        public Criterion(CriterionCondition condition) {
            this.field = "";
            this.operator = Operator.NULL_OP;
            this.value = "?";
            this.pattern = "";
            this.condition = condition;
            this.beforePattern = "";
        }

        public Criterion(String field, Operator operator, String value, String beforePattern, CriterionCondition condition) {
            this.field = field;
            this.operator = operator;
            this.value = value;
            this.beforePattern = beforePattern;
            this.condition = condition;
        }

        public Criterion(String field, Operator operator, String value, String beforePattern) {
            this.field = field;
            this.operator = operator;
            this.value = value;
            this.beforePattern = beforePattern;
            this.condition = CriterionCondition.AND_COND;
        }

        public Criterion(Operator operator, String pattern) {
            this.field = "";
            this.operator = operator;
            this.value = "?";
            this.pattern = pattern;
            this.condition = CriterionCondition.AND_COND;
        }

        public void addSubCriterion(Criterion criterion) {
            if (subCriterions == null) {
                subCriterions = new ArrayList<Criterion>();
            }
            subCriterions.add(criterion);
        }

        public String getCriterionString(){
            return getCriterionString(false);
        }

        /**
         * USER_PATTERN returns its pattern alone, with no condition word. A group with AND whose
         * children are a EQ ? and then b LIKE ? with OR renders as AND ( a = ? OR UPPER(b) like
         * UPPER(?) ), with extra spaces. The first child omits its condition word and each later
         * child adds its own. getFilterQuery always passes false, so every top-level plain
         * criterion starts with its AND or OR.
         */
        public String getCriterionString(boolean isFirstCriterion) {
            if (operator == Operator.USER_PATTERN) {
                return getPattern();
            } else if (subCriterions == null) {
                if (isFirstCriterion){
                    return beforePattern + " " + String.format(operator.getPattern(), field, value);
                } else {
                    return beforePattern + " " + condition.getCondition() + String.format(operator.getPattern(), field, value);
                }
            } else {
                boolean isFirstRow = true;
                StringBuilder sb = new StringBuilder();
                sb.append(condition.getCondition()).append(" ( ");
                for (Criterion criterion : subCriterions) {
                    sb.append(criterion.getCriterionString(isFirstRow));
                    isFirstRow = false;
                }
                sb.append(" ) ");
                return sb.toString();
            }
        }

        public String getPattern() {
            return pattern;
        }
    }

    /**
     * The index is a string code for lookup, so getByIndex("1") gives OR_COND, and an unknown code
     * throws IllegalArgumentException. setCondition and setIndex change the shared enum constant
     * for every user of it.
     */
    public enum CriterionCondition {
        AND_COND("0", " AND "),
        OR_COND("1", " OR ");

        private String index;
        private String condition;

        CriterionCondition(String index, String condition) {
            this.index = index;
            this.condition = condition;
        }

        public String getCondition() {
            // An empty condition, possible only after setCondition(""), falls back to the AND
            // text.
            if (condition.isEmpty()) {
                return AND_COND.condition;
            } else {
                return condition;
            }
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public static CriterionCondition getByIndex(String index) {
            for (CriterionCondition condition : values()) {
                if (condition.getIndex().equals(index))
                    return condition;
            }
            throw new IllegalArgumentException("" + index);
        }
    }

    /**
     * Each operator holds a lookup code, a display symbol and a format pattern in which %1$s is
     * the field and %2$s is the value. For example, EQ with field amount and value ? gives amount
     * = ?. NULL_OP and USER_PATTERN have empty patterns. EXISTS uses only the field slot, so the
     * subquery text goes in field. IS_NULL puts the value text right after is null.
     */
    public enum Operator {
        NULL_OP("0", "", ""),
        EQ("1", "=", " %1$s = %2$s "),
        GT("2", ">", " %1$s > %2$s "),
        GT_EQ("3", ">=", " %1$s >= %2$s "),
        LT("4", "<", " %1$s < %2$s "),
        LT_EQ("5", "<=", " %1$s <= %2$s "),
        IN_LIST("6", "\u0432 \u0441\u043f\u0438\u0441\u043a\u0435", " %1$s in (%2$s) "),
        LIKE("7", "\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u0442", " UPPER(%1$s) like UPPER(%2$s) "),
        USER_PATTERN("8", "\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0439 \u0448\u0430\u0431\u043b\u043e\u043d", ""),
        IS_NULL("9", "\u043f\u0443\u0441\u0442\u043e\u0435 \u043f\u043e\u043b\u0435", " %1$s is null %2$s"),
        NOT_IN_LIST("10", "\u043d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", " %1$s not in (%2$s) "),
        EXISTS("11", "\u043f\u043e\u0434\u0437\u0430\u043f\u0440\u043e\u0441", " EXISTS (%1$s)");

        private String index;
        private String symbol;
        private String pattern;

        Operator(String index, String symbol, String pattern){
            this.index = index;
            this.symbol = symbol;
            this.pattern = pattern;
        }

        public String getSymbol(){
            return symbol;
        }

        public String getPattern() {
            return pattern;
        }

        public String getIndex() {
            return index;
        }

        public static Operator getByIndex(String index){
            for(Operator operator : Operator.values()){
                if (operator.getIndex().equals(index)) return operator;
            }
            throw new IllegalArgumentException("" + index);
        }
    }

    public FilterQuery(String queryName) throws CloneNotSupportedException {
        clearQuery(queryName);
    }

    public void addCriterion(CriterionCondition condition) {
        criterions.add(new Criterion(condition));
    }

    public void addCriterion(String field, Operator operator, String value) {
        criterions.add(new Criterion(field, operator, value, ""));
    }

    public void addCriterion(String field, Operator operator, String value, String beforePattern) {
        criterions.add(new Criterion(field, operator, value, beforePattern));
    }
    public void addCriterion(Operator operator, String pattern) {
        criterions.add(new Criterion(operator, pattern));
    }

    /**
     * criterionInd indexes the top-level list in insertion order, and an index out of range throws
     * IndexOutOfBoundsException. The child keeps its own condition, which is used only when it is
     * not the first child.
     */
    public void addSubCriterion(int criterionInd, String field, Operator operator, String value, CriterionCondition condition) {
        if (criterions.get(criterionInd).subCriterions == null) {
            criterions.get(criterionInd).subCriterions = new ArrayList<Criterion>();
        }
        criterions.get(criterionInd).subCriterions.add(new Criterion(field, operator, value, "", condition));
    }

    /**
     * Clones the repository's Query before clearing it, then starts an empty criterion list. If
     * cloning fails, the stack trace is printed and the query and the list stay as they were.
     */
    public void clearQuery(String queryName) {
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            this.cardFilterQuery = query.clone();
            this.cardFilterQuery.clear();
            criterions = new ArrayList<Criterion>();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends text on every call, so calling it twice without clearQuery adds every criterion to
     * the same Query a second time.
     */
    public Query getFilterQuery() {
        for (Criterion criterion : criterions) {
            final String critSql = criterion.getCriterionString();
            cardFilterQuery.addText(critSql);
        }
        return cardFilterQuery;
    }

    public boolean hasCriterions() {
        return !criterions.isEmpty();
    }

}
