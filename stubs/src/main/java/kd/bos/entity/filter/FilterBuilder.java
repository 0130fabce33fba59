/* Stand-in for the platform's kd.bos.entity.filter.FilterBuilder: turns a FilterCondition into one QFilter
   (brackets group, "and"/"or" join from left to right). */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition condition;
    private ITimeService timeService;
    private IUserService userService;
    private QFilter qFilter;
    private List<Object> tokens;
    private int pos;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void setTimeService(ITimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public void buildFilter(boolean ignoreInvalid) {
        tokens = new ArrayList<>();
        for (FilterCondition.SimpleFilterRow row : condition == null ? new ArrayList<FilterCondition.SimpleFilterRow>()
                : condition.getFilterRow()) {
            repeat(row.getLeftBracket(), '(');
            tokens.add(toFilter(row));
            repeat(row.getRightBracket(), ')');
            tokens.add("1".equals(row.getLogic()) || "or".equalsIgnoreCase(row.getLogic()) ? "or" : "and");
        }
        pos = 0;
        qFilter = tokens.isEmpty() ? null : expression();
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    private void repeat(String brackets, char bracket) {
        if (brackets != null) {
            for (char c : brackets.toCharArray()) {
                if (c == bracket) {
                    tokens.add(String.valueOf(bracket));
                }
            }
        }
    }

    private QFilter toFilter(FilterCondition.SimpleFilterRow row) {
        List<Object> values = new ArrayList<>();
        for (Object v : row.getValue()) {
            values.add(v instanceof Map ? ((Map<?, ?>) v).get("value") : v);
        }
        String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
        Object value = cp.endsWith("in") ? values : values.isEmpty() ? null : values.get(0);
        return new QFilter(row.getFieldName(), cp, value);
    }

    private QFilter expression() {
        QFilter left = term();
        while (pos < tokens.size() && ("and".equals(tokens.get(pos)) || "or".equals(tokens.get(pos)))) {
            String logic = (String) tokens.get(pos++);
            if (pos >= tokens.size() || ")".equals(tokens.get(pos))) {
                break;
            }
            QFilter right = term();
            left = "or".equals(logic) ? left.or(right) : left.and(right);
        }
        return left;
    }

    private QFilter term() {
        Object token = tokens.get(pos++);
        if ("(".equals(token)) {
            QFilter inner = expression();
            pos++;
            return inner;
        }
        return (QFilter) token;
    }
}
