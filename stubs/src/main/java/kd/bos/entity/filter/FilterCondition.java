/* Stand-in for the platform's kd.bos.entity.filter.FilterCondition: a stored filter (JSON) as a list of rows, each
   "[leftBracket] fieldName compareType value [rightBracket] logic". */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    /** One condition row; compareType is a filter operator ("=", "!=", ">", "in", "like", "is null", ...),
        value a list of plain values or {"value": ...} maps, logic "and"/"or" joins it to the next row. */
    public static class SimpleFilterRow {

        private String leftBracket;
        private String fieldName;
        private String compareType;
        private List<Object> value = new ArrayList<>();
        private String rightBracket;
        private String logic;

        public String getLeftBracket() {
            return leftBracket;
        }

        public void setLeftBracket(String leftBracket) {
            this.leftBracket = leftBracket;
        }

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

        public List<Object> getValue() {
            return value;
        }

        public void setValue(List<Object> value) {
            this.value = value;
        }

        public String getRightBracket() {
            return rightBracket;
        }

        public void setRightBracket(String rightBracket) {
            this.rightBracket = rightBracket;
        }

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }
    }
}
