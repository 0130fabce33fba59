/*
 * Evaluates a formula in two steps. First it flattens the parts into one text, with each field map
 * replaced by a numbered placeholder. Then it parses that text by recursive descent, computing
 * values as it reads. Precedence rises from one optional comparison, through + and -, then * and
 * /, then unary minus, up to primary terms: parentheses, quoted texts, placeholders, numbers and
 * function calls. Values are BigDecimal, String, Date, Boolean, null, or lists for entry-row
 * fields. The static helpers number, toText and compare convert between these kinds. Text, cursor
 * and values are instance fields reset by evaluate, so an instance evaluates one formula at a
 * time.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.field.Field;

/**
 * Evaluates a template formula. The formula comes as a list of text parts ("sum(", "+ 1", ...) and
 * field maps; each field map stands for its value, given under "value" (a field, or a list of
 * fields for entry rows). Supported: numbers, quoted texts, + - * / (a + with a text joins texts),
 * comparisons (&gt; &lt; &gt;= &lt;= = == != &lt;&gt;), parentheses, and the functions LEFT, RIGHT,
 * SUBSTRING (from 0), YEAR, MONTH, DAY, NOW, sum, min, max, count, avg and if; function names
 * ignore case. Numbers are exact decimals.
 */
public class FormulaParseValue {

    /**
     * Values of the field maps, indexed by the number written after each $ in text.
     */
    private List<Object> values;
    private String text;
    /**
     * Cursor into text; each parsing method advances it past what it has read.
     */
    private int pos;

    /**
     * The formula's value as text; an empty text for an empty formula or a missing value.
     */
    public String parseExp(List<Object> formulaData) {
        Object result = evaluate(formulaData);
        return toText(result);
    }

    /**
     * "true" when the formula can be read, else the reason it cannot.
     */
    public String validateExp(List<Object> formulaData) {
        try {
            evaluate(formulaData);
            return "true";
        } catch (RuntimeException e) {
            // Any parse or evaluation failure becomes its message; e.g. "sum(" runs out of text
            // inside the argument and gives "incomplete formula".
            return e.getMessage();
        }
    }

    private Object evaluate(List<Object> formulaData) {
        values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (Object part : formulaData) {
            if (part instanceof Map) {
                // Each field map becomes " $n " with surrounding spaces so it cannot merge with
                // neighbouring text; parts ["sum(", map, ")"] give "sum( $0 )".
                sb.append(" $").append(values.size()).append(' ');
                values.add(((Map<?, ?>) part).get("value"));
            } else if (part != null) {
                sb.append(part);
            }
        }
        text = sb.toString();
        pos = 0;
        // A blank formula yields null, which toText turns into empty text.
        if (text.trim().isEmpty()) {
            return null;
        }
        Object result = comparison();
        skip();
        // The whole text must be consumed; "1 2" stops before "2" and throws unexpected '2'.
        if (pos < text.length()) {
            throw new IllegalArgumentException("unexpected '" + text.substring(pos).trim() + "'");
        }
        return result;
    }

    private Object comparison() {
        Object left = additive();
        skip();
        // Two-character operators are tried before their one-character prefixes, so ">=" is not
        // read as ">" then "=". Only one comparison is taken, so "1<2<3" leaves "<3" and evaluate
        // rejects it.
        for (String op : new String[] {">=", "<=", "<>", "!=", "==", ">", "<", "="}) {
            if (text.startsWith(op, pos)) {
                pos += op.length();
                Object right = additive();
                int cmp = compare(left, right);
                switch (op) {
                    case ">=": return cmp >= 0;
                    case "<=": return cmp <= 0;
                    case ">": return cmp > 0;
                    case "<": return cmp < 0;
                    case "<>":
                    case "!=": return cmp != 0;
                    default: return cmp == 0;
                }
            }
        }
        return left;
    }

    private Object additive() {
        Object left = multiplicative();
        while (true) {
            skip();
            if (peek('+')) {
                pos++;
                Object right = multiplicative();
                // If either side is text, + joins the texts, so 'A' + 1 gives "A1"; otherwise both
                // sides are turned into numbers and added.
                left = left instanceof String || right instanceof String ? toText(left) + toText(right)
                        : number(left).add(number(right));
            } else if (peek('-')) {
                pos++;
                // Minus is always numeric; a text operand must parse as a number.
                left = number(left).subtract(number(multiplicative()));
            } else {
                return left;
            }
        }
    }

    private Object multiplicative() {
        Object left = unary();
        while (true) {
            skip();
            if (peek('*')) {
                pos++;
                left = number(left).multiply(number(unary()));
            } else if (peek('/')) {
                pos++;
                // Division keeps 10 decimals rounded half up, then drops trailing zeros: 1/3 gives
                // 0.3333333333 and 6/3 gives 2. A zero divisor throws ArithmeticException.
                left = number(left).divide(number(unary()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
            } else {
                return left;
            }
        }
    }

    private Object unary() {
        skip();
        if (peek('-')) {
            pos++;
            // Unary minus binds tighter than * and / and may repeat, so --2 gives 2.
            return number(unary()).negate();
        }
        return primary();
    }

    private Object primary() {
        skip();
        if (pos >= text.length()) {
            throw new IllegalArgumentException("incomplete formula");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            // Parentheses restart at the comparison level, so (1<2) yields a Boolean.
            Object value = comparison();
            expect(')');
            return value;
        }
        if (c == '\'' || c == '"') {
            // Text runs to the next quote of the same kind, and there is no escape, so that quote
            // cannot appear inside it.
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw new IllegalArgumentException("unclosed text");
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return value;
        }
        if (c == '$') {
            int start = ++pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            // The digits are the index written by evaluate; the field's value is returned in plain
            // form, or as a list for entry rows.
            return fieldValue(values.get(Integer.parseInt(text.substring(start, pos))));
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            // Digits and dots are collected together and handed to BigDecimal, so "1.2.3" fails
            // there with NumberFormatException.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return new BigDecimal(text.substring(start, pos));
        }
        if (Character.isLetter(c)) {
            int start = pos;
            while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
                pos++;
            }
            // A name beginning with a letter must be a function call; a bare name fails with "'('
            // expected".
            String name = text.substring(start, pos).toUpperCase();
            expect('(');
            List<Object> args = new ArrayList<>();
            skip();
            if (!peek(')')) {
                // Each argument is a full comparison, so if(a > b, ...) receives a Boolean as its
                // first argument.
                args.add(comparison());
                skip();
                while (peek(',')) {
                    pos++;
                    args.add(comparison());
                    skip();
                }
            }
            expect(')');
            return call(name, args);
        }
        throw new IllegalArgumentException("unexpected '" + c + "'");
    }

    private Object call(String name, List<Object> args) {
        switch (name) {
            case "LEFT": {
                String s = toText(args.get(0));
                // A count larger than the text is capped at its length: LEFT('abc', 5) gives
                // "abc".
                return s.substring(0, Math.min(s.length(), number(args.get(1)).intValue()));
            }
            case "RIGHT": {
                String s = toText(args.get(0));
                // RIGHT('abcd', 2) starts at 4 - 2 = 2 and gives "cd"; a count above the length
                // returns the whole text.
                return s.substring(Math.max(0, s.length() - number(args.get(1)).intValue()));
            }
            case "SUBSTRING": {
                String s = toText(args.get(0));
                // Both the start and the end are capped at the length: SUBSTRING('abcdef', 2, 3)
                // takes indexes 2 to 4 and gives "cde".
                int from = Math.min(s.length(), number(args.get(1)).intValue());
                return s.substring(from, Math.min(s.length(), from + number(args.get(2)).intValue()));
            }
            case "YEAR":
                return datePart(args.get(0), Calendar.YEAR);
            case "MONTH":
                return datePart(args.get(0), Calendar.MONTH);
            case "DAY":
                return datePart(args.get(0), Calendar.DAY_OF_MONTH);
            case "NOW":
                return new Date();
            case "IF":
                // Only a Boolean TRUE picks the second argument; anything else, even the text
                // "true", picks the third. All arguments are evaluated before the choice.
                return Boolean.TRUE.equals(args.get(0)) ? args.get(1) : args.get(2);
            case "COUNT":
                // COUNT counts every flattened item, including null and empty ones, so a three-row
                // column gives 3.
                return new BigDecimal(flatten(args).size());
            case "SUM":
            case "AVG":
            case "MIN":
            case "MAX":
                return aggregate(name, flatten(args));
            default:
                throw new IllegalArgumentException("unknown function " + name);
        }
    }

    /**
     * Null and empty items are skipped. MIN and MAX keep the extreme value, while SUM and AVG add
     * the items up.
     */
    private static Object aggregate(String name, List<Object> items) {
        BigDecimal result = null;
        boolean integral = true;
        for (Object item : items) {
            if (item == null || "".equals(item)) {
                continue;
            }
            BigDecimal n = number(item);
            // integral stays true only while every counted item has no fraction digits.
            integral = integral && n.scale() <= 0;
            if (result == null) {
                result = n;
            } else if ("MIN".equals(name)) {
                result = result.min(n);
            } else if ("MAX".equals(name)) {
                result = result.max(n);
            } else {
                result = result.add(n);
            }
        }
        if (result == null) {
            // When no item is counted, every function gives 0.
            return BigDecimal.ZERO;
        }
        if ("AVG".equals(name)) {
            // Integer inputs give an integer average truncated toward zero, and any other inputs
            // give 10 decimals: 1 and 2 give 1, while 1.0 and 2 give 1.5000000000.
            return result.divide(new BigDecimal(items.size()), integral ? 0 : 10, integral ? RoundingMode.DOWN : RoundingMode.HALF_UP);
        }
        return result;
    }

    /**
     * Expands list arguments one level, so sum($0, 5) with $0 an entry column adds each row plus
     * 5.
     */
    private static List<Object> flatten(List<Object> args) {
        List<Object> items = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof List) {
                items.addAll((List<?>) arg);
            } else {
                items.add(arg);
            }
        }
        return items;
    }

    /**
     * A field is unwrapped to its value; a list of entry rows is converted item by item and keeps
     * its shape.
     */
    private static Object fieldValue(Object value) {
        if (value instanceof Field) {
            return plain(((Field<?>) value).getValue());
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object one : (List<?>) value) {
                list.add(fieldValue(one));
            }
            return list;
        }
        return plain(value);
    }

    private static Object plain(Object value) {
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            // Numbers other than BigDecimal go through their text, so a Double 0.1 becomes exactly
            // 0.1 rather than its binary value.
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static BigDecimal datePart(Object value, int part) {
        Date date;
        if (value instanceof Date) {
            date = (Date) value;
        } else {
            try {
                // The text must begin with a date in the yyyy-MM-dd pattern; parse reads from the
                // start and ignores anything that follows.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(toText(value));
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException("not a date: " + value);
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months run from 0, so 1 is added to give 1 to 12.
        return new BigDecimal(calendar.get(part) + (part == Calendar.MONTH ? 1 : 0));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Null and empty text count as 0 in arithmetic, so an empty field adds nothing.
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof List) {
            // A list used as a number stands for its sum, so $0 * 2 with $0 an entry column
            // doubles the column total.
            return (BigDecimal) aggregate("SUM", flatten(java.util.Collections.singletonList(value)));
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    private static int compare(Object left, Object right) {
        // Text on either side compares as text, character by character, so '10' < '9' is true.
        if (left instanceof String || right instanceof String) {
            return toText(left).compareTo(toText(right));
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return number(left).compareTo(number(right));
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            // Numbers print without exponent or trailing zeros: 1.50 gives 1.5 and 1E+3 gives
            // 1000.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof List) {
            List<String> texts = new ArrayList<>();
            for (Object one : (List<?>) value) {
                texts.add(toText(one));
            }
            // A list prints as its items joined by commas.
            return String.join(",", texts);
        }
        return value.toString();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    /**
     * Whitespace is skipped first, so parentheses may be spaced away from names and arguments.
     */
    private void expect(char c) {
        skip();
        if (!peek(c)) {
            throw new IllegalArgumentException("'" + c + "' expected");
        }
        pos++;
    }
}
