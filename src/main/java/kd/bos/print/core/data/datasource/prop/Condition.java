/*
 * Carries one row of a grid's filter setting as a mutable bean. The field, comparison, values,
 * joining logic and brackets are each stored and returned exactly as set, with no checks, and each
 * starts as null until set.
 */
package kd.bos.print.core.data.datasource.prop;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a grid's filter setting: field, comparison, compared values, and how it joins the
 * previous row ("0" and, "1" or) with its brackets.
 */
public class Condition implements Serializable {

    private String fieldName;

    private String compareType;

    /**
     * The compared values are held as a list, so one comparison can carry more than one value.
     */
    private List<Object> values;

    private String logic;

    private String leftBracket;

    private String rightBracket;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getValues().
     */
    public void setValues(List<Object> values) {
        this.values = values;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
