package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

/**
 * Conversion and arithmetic helpers of Variant. Dates and calendars convert to serial numbers:
 * whole days since the base date 1899-12-30 plus the time of day as a fraction, so 1900-01-01 is
 * 2 and noon adds 0.5.
 */
public final class Util
{
  /**
   * 1899-12-30 lies 25569 days before 1970-01-01, so this value is -25569.
   */
  private static final long BASE_EPOCH_DAY = LocalDate.of(1899, 12, 30).toEpochDay();
  private static final BigDecimal MS_PER_DAY = BigDecimal.valueOf(86400000L);
  /**
   * "1,234.5" matches. "12,34" does not, so its comma stays and parsing fails with error 64.
   */
  private static final Pattern GROUPED = Pattern.compile("[+-]?\\d{1,3}(,\\d{3})+(\\.\\d*)?");
  /** Longest patterns first; a text must be consumed completely by one of them. */
  private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
    "yyyy.MM.dd", "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日", "HH:mm:ss", "HH:mm" };

  private Util() {
  }

  public static void add(byte left, byte right, Variant result) {
    int sum = left + right;
    // A byte sum lies within -256..254, which always fits a short.
    if (sum == (byte)sum)
      result.setByte((byte)sum);
    else
      result.setShort((short)sum);
  }

  public static void add(short left, short right, Variant result) {
    int sum = left + right;
    // A short sum lies within -65536..65534, which always fits an int.
    if (sum == (short)sum)
      result.setShort((short)sum);
    else
      result.setInt(sum);
  }

  public static void add(int left, int right, Variant result) {
    long sum = (long)left + right;
    if (sum == (int)sum)
      result.setInt((int)sum);
    else
      result.setLong(sum);
  }

  /** An overflowing long sum is kept exactly as a decimal. */
  public static void add(long left, long right, Variant result) {
    long sum = left + right;
    // Overflow has occurred only when the sum's sign differs from both operands' signs. For
    // example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE.
    if (((left ^ sum) & (right ^ sum)) < 0L)
      result.setBigDecimal(BigDecimal.valueOf(left).add(BigDecimal.valueOf(right)));
    else
      result.setLong(sum);
  }

  public static void add(float left, float right, Variant result) {
    // Float and double sums are not widened. An overflow gives Infinity.
    result.setFloat(left + right);
  }

  public static void add(double left, double right, Variant result) {
    result.setDouble(left + right);
  }

  /** A new calendar at the base date 1899-12-30 00:00 (serial number 0). */
  public static Calendar getBaseDate() {
    return addCalendar(BigDecimal.ZERO);
  }

  /** The calendar of a serial number; the fraction is the time of day, to the millisecond. */
  public static Calendar addCalendar(BigDecimal value) {
    // Flooring keeps the time of day positive for negative serials. For example, -0.25 gives day
    // -1 plus 0.75, which is 18:00 on 1899-12-29.
    BigDecimal days = value.setScale(0, BigDecimal.ROUND_FLOOR);
    // A fraction within half a millisecond of 1 rounds to 86,400,000 ms. The lenient calendar
    // carries that into the next day.
    long ms = value.subtract(days).multiply(MS_PER_DAY).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    LocalDate day = LocalDate.ofEpochDay(BASE_EPOCH_DAY + days.longValue());
    Calendar cal = Calendar.getInstance();
    // Clearing drops the current time that getInstance filled in, so only the fields set below
    // count.
    cal.clear();
    // Calendar months are zero-based.
    cal.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    // The whole time of day is placed in the millisecond field. For example, 0.5 gives 43,200,000
    // ms, which normalizes to 12:00.
    cal.set(Calendar.MILLISECOND, (int)ms);
    // This forces normalization now, so later get calls see the real hour and minute.
    cal.getTimeInMillis();
    return cal;
  }

  public static BigDecimal calendarToBigDecimal(Calendar cal) {
    // The date fields are read in the calendar's own time zone.
    long days = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).toEpochDay() - BASE_EPOCH_DAY;
    long ms = ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60L + cal.get(Calendar.SECOND)) * 1000L
      + cal.get(Calendar.MILLISECOND);
    BigDecimal ret = BigDecimal.valueOf(days);
    if (ms != 0L) {
      // The fraction has 10 places. Noon gives 0.5, and 1 ms gives 0.0000000116.
      ret = ret.add(BigDecimal.valueOf(ms).divide(MS_PER_DAY, 10, BigDecimal.ROUND_HALF_UP)).stripTrailingZeros();
    }
    return ret;
  }

  public static BigDecimal dateToBigDecimal(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return calendarToBigDecimal(cal);
  }

  /** Plain digits without exponent and without trailing fraction zeros, e.g. 2.500 gives "2.5". */
  public static String bigDecimalToPlainString(BigDecimal value) {
    if (value == null)
      return "";
    if (value.signum() == 0)
      return "0";
    return value.scale() > 0 ? value.stripTrailingZeros().toPlainString() : value.toPlainString();
  }

  public static char booleanToChar(boolean value) {
    return value ? '1' : '0';
  }

  public static int booleanToInt(boolean value) {
    return value ? 1 : 0;
  }

  public static String booleanToChinese(Boolean value) {
    // A null value throws NullPointerException.
    return value.booleanValue() ? "是" : "否";
  }

  /** Accepts true/false (any case) and 是/否; anything else is error 64. */
  public static Boolean stringToBoolean(String value) throws SyntaxErrorException {
    // Null is treated as empty text, so it fails with error 64 and "null" in the message.
    String s = value == null ? "" : value.trim();
    if ("true".equalsIgnoreCase(s) || "是".equals(s))
      return Boolean.TRUE;
    if ("false".equalsIgnoreCase(s) || "否".equals(s))
      return Boolean.FALSE;
    ExprErr.goError(64L, String.format(ResManager.loadKDString("无法将“%s”转换为Boolean类型", "Util_0", "bos-print-core", new Object[0]), value));
    // This line is never reached, because goError always throws.
    return null;
  }

  /** The date a text names, or null when no date pattern reads the whole text. */
  public static Date stringToDate(String value) {
    if (value == null)
      return null;
    String s = value.trim();
    for (int i = 0; i < DATE_PATTERNS.length; i++) {
      // A new format is made per pattern and call, because SimpleDateFormat keeps parse state.
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERNS[i]);
      // Non-lenient parsing rejects month 13 instead of rolling it into the next year.
      sdf.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date dt = sdf.parse(s, pos);
      // Without the full-length check, "yyyy-MM-dd" would accept the date part of a text that also
      // has a time. A time-only pattern yields a date on 1970-01-01.
      if (dt != null && pos.getIndex() == s.length())
        return dt;
    }
    return null;
  }

  /**
   * A decimal from a text: surrounding blanks are ignored, thousands separators are allowed in
   * well-formed groups ("1,234.5") and a trailing % divides by 100. Anything else is error 64.
   */
  public static Number stringToNumber(String value) throws SyntaxErrorException {
    String s = value == null ? "" : value.trim();
    boolean percent = s.endsWith("%");
    // "50%" gives 0.5. Division by 100 always terminates, so the exact divide cannot throw.
    if (percent)
      s = s.substring(0, s.length() - 1).trim();
    if (GROUPED.matcher(s).matches())
      s = s.replace(",", "");
    try {
      // An exponent such as "1E3" and a leading "+" are accepted. Empty text throws and becomes
      // error 64.
      BigDecimal bd = new BigDecimal(s);
      return percent ? bd.divide(Variant.oneHundredBigDecimal) : bd;
    } catch (NumberFormatException e) {
      ExprErr.goError(64L, String.format(ResManager.loadKDString("无法将“%s”转换为数值类型", "Util_1", "bos-print-core", new Object[0]), value));
      // This line is never reached, because goError always throws.
      return null;
    }
  }
}
