/*
 * Variant wraps one value from a dynamically typed expression together with a short type code. It
 * converts that value between numbers, booleans, characters, strings, dates and calendars, and it
 * performs addition, division, comparison and equality across mixed types. The type code is
 * inferred from the Java class on construction, first through exact lookup tables and then through
 * an instanceof fallback; arrays get VT_ARRAY, and primitive arrays also get VT_VALUE. Error
 * values travel as VT_ERROR variants: binary operations copy the first error operand into the
 * result, and failed conversions are reported through ExprErr.goError. Reference variants are
 * resolved one level through IVarReferences, and static weak caches intern variants and memoise
 * decimals and calendars parsed from strings, all guarded by the class lock.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.WeakHashMap;

import kd.bos.dataentity.resource.ResManager;

/** 自定义的Variant类型，封装各种数据类型的值及其类型标识
 */
public class Variant implements Comparable<Variant>, Serializable
{
  private static final long serialVersionUID = 8408012622915876887L;
  /**
   * Interning pool for getBufferedVariant. Lookups depend on the equals and hashCode defined
   * below, so changing either changes which instances are treated as the same.
   */
  private static final WeakHashSet _variantBuffer = new WeakHashSet();
  /**
   * Maps a source string to the VT_BIGDECIMAL Variant parsed from it. As a WeakHashMap it holds
   * its keys weakly, so an entry can disappear once nothing else refers to its key string, and the
   * string is then parsed again on the next call.
   */
  private static final WeakHashMap _decimalBuffer = new WeakHashMap();

  /**
   * Maps a source string to the Calendar built from it. The cached Calendar object itself is
   * handed out, so every later caller with an equal string gets the same mutable instance.
   */
  private static final WeakHashMap _calendarBuffer = new WeakHashMap();

  /**
   * Returns a canonical instance for var: if _variantBuffer.get finds an equal instance, that one
   * is returned; otherwise var itself is registered and returned, so that equal values share one
   * object afterwards. A null argument is returned unchanged. Because shared instances stay in the
   * pool, a caller must not change a returned Variant with setObject, add or divide without first
   * copying it.
   */
  public static synchronized Variant getBufferedVariant(Variant var)
  {
    if (var != null) {
      Object obj = _variantBuffer.get(var);
      if (obj == null) {
        _variantBuffer.add(var);
        return var;
      }
      var = (Variant)obj;
    }

    return var;
  }

  /**
   * Parses value into a BigDecimal through Util.stringToNumber and caches the wrapping Variant
   * under the string. Repeated parsing of the same text, for example by toBigDecimal, isNumeric or
   * compareTo on string variants, therefore costs one map lookup. The cast assumes that
   * stringToNumber returns a BigDecimal for any input it accepts.
   */
  public static synchronized Variant getBufferedDecimal(String value) throws SyntaxErrorException {
    Variant var = (Variant)_decimalBuffer.get(value);
    if (var == null) {
      BigDecimal bd = (BigDecimal)Util.stringToNumber(value);
      var = new Variant(bd, VT_BIGDECIMAL);
      // The put happens only after a successful parse, so a string that makes stringToNumber throw
      // is never cached and fails again on every call.
      _decimalBuffer.put(value, var);
    }
    return var;
  }

  /**
   * Turns a string into a Calendar. Text that Util.stringToDate recognises as a date is used
   * directly; any other text is parsed as a number and converted with Util.addCalendar. Only a
   * non-null result is cached, and later callers with the same string receive that same Calendar
   * object.
   */
  public static synchronized Calendar getBufferedCalendar(String date) throws SyntaxErrorException {
    Calendar ret = (Calendar)_calendarBuffer.get(date);

    if (ret == null) {
      Date dt = Util.stringToDate(date);
      // Fallback for a string that is not a date, such as a serial number written as digits.
      // getBufferedDecimal throws when the text is not numeric either, so nothing is cached for
      // that string.
      if (dt == null)
      {
        BigDecimal bdvalue = (BigDecimal)getBufferedDecimal(date).getValue();
        if (bdvalue != null) {
          ret = Util.addCalendar(bdvalue);
        }
      } else {
        // Calendar.getInstance starts from the current time in the default zone and locale;
        // setTime then replaces the instant, so only the zone and locale settings carry over.
        ret = (Calendar)Calendar.getInstance().clone();
        ret.setTime(dt);
      }

      // A null result is left out of the cache, so a failed conversion is tried again on the next
      // call.
      if (ret != null) {
        _calendarBuffer.put(date, ret);
      }
    }
    return ret;
  }

  /**
   * The scalar codes 0 to 18 are indexes into vars and vtString. Several range tests depend on
   * their order: codes below VT_CHARACTER (0 to 6, VT_NULL included) are handled as plain numbers
   * by isNumber, compareTo and equals.
   */
  public static final short VT_NULL = 0;
  public static final short VT_BYTE = 1;
  public static final short VT_SHORT = 2;
  public static final short VT_INTEGER = 3;
  public static final short VT_LONG = 4;
  public static final short VT_FLOAT = 5;
  public static final short VT_DOUBLE = 6;
  public static final short VT_CHARACTER = 7;
  public static final short VT_BOOLEAN = 8;
  public static final short VT_BIGINTEGER = 9;
  public static final short VT_BIGDECIMAL = 10;
  public static final short VT_STRING = 11;
  public static final short VT_DATE = 12;
  public static final short VT_CALENDAR = 13;
  public static final short VT_CURRENCY = 14;
  public static final short VT_VARIANT = 15;
  public static final short VT_ERROR = 16;
  public static final short VT_OBJECT = 17;

  public static final short VT_REFERENCES = 18;

  /**
   * Flag bits combined with a scalar code. For example byte[] is 512 + 256 + 1 = 769 and Byte[] is
   * 512 + 1 = 513, so the low byte of the code always gives the element type.
   */
  public static final short VT_VALUE = 256;
  public static final short VT_ARRAY = 512;

  /**
   * VT_EMPTY and VT_INVALID lie above VT_ARRAY, yet their VT_ARRAY bit is clear. The converters
   * therefore test _vt < VT_ARRAY for scalars and then split the remaining codes with isArray().
   */
  public static final short VT_EMPTY = 8192;

  public static final short VT_INVALID = 16384;

  public static final BigDecimal zeroBigDecimal = new BigDecimal("0");
  public static final BigDecimal oneBigDecimal = new BigDecimal("1");
  public static final BigDecimal twoBigDecimal = new BigDecimal("2");
  public static final BigDecimal oneHundredBigDecimal = new BigDecimal("100");

  public static final BigDecimal oneThousandBigDecimal = new BigDecimal("1000");

  /**
   * Shared singletons. Methods that write into a result, such as add(right) and divide(right),
   * overwrite the receiver, so calling them on one of these constants would change it for every
   * user.
   */
  public static final Variant zeroVariant = new Variant(zeroBigDecimal, VT_BIGDECIMAL);
  public static final Variant oneVariant = new Variant(oneBigDecimal, VT_BIGDECIMAL);
  public static final Variant twoVariant = new Variant(twoBigDecimal, VT_BIGDECIMAL);
  public static final Variant nullVariant = new Variant(null, VT_NULL);
  public static final Variant emptyVariant = new Variant(null, VT_EMPTY);
  /**
   * Ready-made error values. calcLast carries the error code that isCalcLast looks for, so
   * returning it marks a result that is still waiting on another calculation.
   */
  public static final Variant badValueVariant = new Variant(new SyntaxErrorException(64L), VT_ERROR);

  public static final Variant badReference = new Variant(new SyntaxErrorException(262144L), VT_ERROR);

  public static final Variant calcLast = new Variant(new SyntaxErrorException(2097152L, "Calc Last"), VT_ERROR);

  public static final Variant pendResult = new Variant(new SyntaxErrorException(1048576L), VT_ERROR);

  public static final Variant falseVariant = new Variant(false);
  public static final Variant trueVariant = new Variant(true);
  public static final Variant intMinValue = new Variant(-2147483648);
  /**
   * Indexed by the low byte of _vt in getVtAsString. The last two entries are never reached,
   * because VT_EMPTY and VT_INVALID return before the lookup.
   */
  private static final String[] vtString = { "VT_NULL", "VT_BYTE", "VT_SHORT", "VT_INTEGER", 
    "VT_LONG", "VT_FLOAT", "VT_DOUBLE", "VT_CHARACTER", "VT_BOOLEAN", "VT_BIGINTEGER", 
    "VT_BIGDECIMAL", "VT_STRING", "VT_DATE", "VT_CALENDAR", "VT_CURRENCY", "VT_VARIANT", 
    "VT_ERROR", "VT_OBJECT", "VT_REFERENCES", "VT_EMPTY", "VT_INVALD" };

  /**
   * One handler per scalar type code 0 to 18, in code order. add and divide pass mixed-type work
   * to the handler chosen by type code.
   */
  private static final VarBase[] vars = { new VarNull(), new VarByte(), new VarShort(), 
    new VarInteger(), new VarLong(), new VarFloat(), new VarDouble(), new VarCharacter(), 
    new VarBoolean(), new VarBigInteger(), new VarBigDecimal(), new VarString(), 
    new VarDate(), new VarCalendar(), new VarCurrency(), new VarVariant(), new VarError(), 
    new VarObject(), new VarReferences() };

  /**
   * Parallel to vt4DataType: the entry at index i is the type code for an exact class match on
   * dataType[i]. Both SyntaxErrorException and Exception map to VT_ERROR (16).
   */
  private static final Class[] dataType = { Byte.class, Short.class, Integer.class, 
    Long.class, Float.class, Double.class, Character.class, Boolean.class, 
    BigInteger.class, BigDecimal.class, String.class, Date.class, Calendar.class, 
    Currency.class, Variant.class, SyntaxErrorException.class, Exception.class, 
    Object.class };

  /**
   * Type codes for dataType. For example Variant.class at index 14 maps to VT_VARIANT (15), and
   * Object.class at index 17 maps to VT_OBJECT.
   */
  private static final int[] vt4DataType = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 
    10, 11, 12, 13, 14, 
    15, 16, 16, 17 };

  /**
   * Parallel to vt4ArrayType. The order matters to setTypeAdvanced, which takes the first
   * isInstance match: Object[] has to stay last, because every array of references is an instance
   * of it.
   */
  private static final Class[] arrayType = { byte[].class, short[].class, int[].class, 
    long[].class, float[].class, double[].class, char[].class, boolean[].class, 
    Byte[].class, Short[].class, Integer[].class, Long[].class, Float[].class, 
    Double[].class, Character[].class, Boolean[].class, 
    BigInteger[].class, BigDecimal[].class, 
    String[].class, Date[].class, Calendar[].class, Currency[].class, 
    Variant[].class, SyntaxErrorException[].class, Exception[].class, Object[].class };

  // primitive arrays carry VT_VALUE | VT_ARRAY, object arrays only VT_ARRAY
  private static final int[] vt4ArrayType = { 769, 770, 771, 772, 
    773, 774, 775, 776, 513, 514, 515, 516, 517, 518, 
    519, 520, 521, 522, 523, 524, 525, 
    526, 527, 528, 528, 529 };

  /**
   * Type code. It is either a scalar code from 0 to 18, a scalar code combined with VT_ARRAY or
   * VT_VALUE, VT_EMPTY, or VT_INVALID.
   */
  private int _vt;
  /**
   * The wrapped object; its Java class must match the cast that each branch on _vt performs.
   */
  private Object _value;
  /**
   * Cached hashCode. Zero means not yet computed, and setObject(Object, int) resets it to zero.
   */
  private int _hashCode;

  /**
   * A variant with no value. It differs from one made by Variant(null), which is VT_NULL: VT_NULL
   * converts to zero or false, while VT_EMPTY is reported as an error by the converters.
   */
  public Variant()
  {
    this._value = null;
    this._vt = VT_EMPTY;
  }

  /**
   * Infers the type code from the runtime class through setType. The value is stored only when a
   * type was recognised, so an unrecognised object leaves _value null under VT_INVALID.
   */
  public Variant(Object src) {
    if (src == null) {
      this._value = null;
      this._vt = VT_NULL;
    } else {
      setType(src);
      if (this._vt != VT_INVALID)
        this._value = src;
    }
  }

  /**
   * Stores value and code as given, without checking them. The value must have the class that the
   * code implies, or later casts such as (BigDecimal)_value fail.
   */
  public Variant(Object src, int vt)
  {
    this._value = src;
    this._vt = vt;
  }

  /**
   * Copies the code and refers to the same value object as src; a null src yields VT_NULL.
   */
  public Variant(Variant src) {
    setVariant(src);
  }

  public Variant(byte src) {
    this._value = Byte.valueOf(src);
    this._vt = VT_BYTE;
  }

  public Variant(short src) {
    this._value = Short.valueOf(src);
    this._vt = VT_SHORT;
  }

  public Variant(int src) {
    this._value = Integer.valueOf(src);
    this._vt = VT_INTEGER;
  }

  public Variant(long src) {
    this._value = Long.valueOf(src);
    this._vt = VT_LONG;
  }

  public Variant(float src) {
    this._value = Float.valueOf(src);
    this._vt = VT_FLOAT;
  }

  public Variant(double src) {
    this._value = Double.valueOf(src);
    this._vt = VT_DOUBLE;
  }

  public Variant(char src) {
    this._value = Character.valueOf(src);
    this._vt = VT_CHARACTER;
  }

  public Variant(boolean src) {
    this._value = Boolean.valueOf(src);
    this._vt = VT_BOOLEAN;
  }

  /**
   * Infers the type code in the same way as Variant(Object) and replaces the current content of
   * this variant.
   */
  public void setObject(Object src)
  {
    if (src == null) {
      this._value = null;
      this._vt = VT_NULL;
    } else {
      setType(src);
      if (this._vt != VT_INVALID)
        this._value = src;
    }
  }

  public void setEmpty()
  {
    this._value = null;
    this._vt = VT_EMPTY;
  }

  public static Variant getNewEmptyVariant() {
    return new Variant();
  }

  /**
   * Treats a missing variant the same as a VT_NULL one; an empty (VT_EMPTY) variant is not null.
   */
  public static boolean isNull(Variant var) {
    return (var == null) || (var.isNull());
  }

  /**
   * The low-level setter that all typed setters use. Clearing _hashCode makes the next hashCode
   * call compute the hash from the new content.
   */
  public void setObject(Object src, int vt)
  {
    this._value = src;
    this._vt = vt;
    this._hashCode = 0;
  }

  /**
   * Takes over src's code and value object, so both variants then refer to the same value object.
   */
  public void setVariant(Variant src)
  {
    if (src == null)
      setObject(null, VT_NULL);
    else
      setObject(src._value, src._vt);
  }

  public void setByte(byte src)
  {
    setObject(Byte.valueOf(src), VT_BYTE);
  }

  public void setShort(short src) {
    setObject(Short.valueOf(src), VT_SHORT);
  }

  public void setInt(int src) {
    setObject(Integer.valueOf(src), VT_INTEGER);
  }

  public void setInteger(Integer src) {
    setObject(src, VT_INTEGER);
  }

  public void setLong(long src) {
    setObject(Long.valueOf(src), VT_LONG);
  }

  public void setFloat(float src) {
    setObject(Float.valueOf(src), VT_FLOAT);
  }

  public void setDouble(double src) {
    setObject(Double.valueOf(src), VT_DOUBLE);
  }

  public void setBigDecimal(BigDecimal src) {
    setObject(src, VT_BIGDECIMAL);
  }

  public void setChar(char src) {
    setObject(Character.valueOf(src), VT_CHARACTER);
  }

  public void setBoolean(boolean src) {
    setObject(Boolean.valueOf(src), VT_BOOLEAN);
  }

  public Object getValue() {
    return this._value;
  }

  /**
   * Resolves a reference variant one level through IVarReferences. If the target is itself a
   * reference, its value is rewrapped as VT_OBJECT, so the result is never VT_REFERENCES. Any
   * other variant returns itself.
   */
  public Variant getVariant() {
    if (this._vt == VT_REFERENCES) {
      Variant var = ((IVarReferences)this._value).getValue();
      return !var.isReferences() ? var : new Variant(var.getValue(), VT_OBJECT);
    }
    return this; }

  public Class getType() {
    if (this._value == null) {
      return null;
    }
    return this._value.getClass();
  }

  public int getVt() {
    return this._vt;
  }

  /**
   * Describes the code in readable form. For a byte[] (769) the result is "VT_ARRAY | VT_VALUE |
   * VT_BYTE", and for an Object[] (529) it is "VT_ARRAY | VT_OBJECT".
   */
  public String getVtAsString()
  {
    if (this._vt == VT_INVALID)
      return "VT_INVALID";
    if (this._vt == VT_EMPTY) {
      return "VT_EMPTY";
    }
    StringBuilder sb = new StringBuilder(20);
    if (isArray()) {
      sb.append("VT_ARRAY | ");
    }
    if (isValueType()) {
      sb.append("VT_VALUE | ");
    }
    // The cast to byte keeps the low eight bits, which strips the flag bits: 769 becomes 1 and 529
    // becomes 17.
    sb.append(vtString[(byte)this._vt]);
    return sb.toString();
  }

  public boolean isNull()
  {
    return this._vt == VT_NULL;
  }

  public boolean isEmpty() {
    return this._vt == VT_EMPTY;
  }

  public boolean isInvalid() {
    return this._vt == VT_INVALID;
  }

  public boolean isError() {
    return this._vt == VT_ERROR;
  }

  /**
   * True for an error that carries the calcLast code, or for an array that contains such an error
   * at any depth reached through references. The conversion methods check it first and raise that
   * code again instead of a plain conversion error.
   */
  public boolean isCalcLast() {
    if (this._vt == VT_ERROR) {
      if ((this._value instanceof SyntaxErrorException)) {
        SyntaxErrorException e = (SyntaxErrorException)this._value;
        return e.getErrorCode() == 2097152L;
      }
    } else if (((this._vt & VT_ARRAY) != 0) && (this._value instanceof Object[]))
    {
      // Only object arrays are scanned; a primitive array such as byte[] (769) holds no error
      // values.
      Object[] objs = (Object[])this._value;
      for (int i = 0; i < objs.length; i++) {
        Object obj = objs[i];
        if ((obj instanceof Variant)) {
          if (((Variant)obj).getVariant().isCalcLast())
            return true;
        }
      }
    }
    return false;
  }

  /**
   * VT_NULL is counted as a number, so a null value passes numeric checks and converts to zero
   * elsewhere.
   */
  public boolean isNumber() {
    return ((this._vt < VT_CHARACTER) && (this._vt >= VT_NULL)) || (this._vt == VT_BIGINTEGER) || (this._vt == VT_BIGDECIMAL);
  }

  public boolean isReferences()
  {
    return this._vt == VT_REFERENCES;
  }

  public boolean isDate() {
    return (this._vt == VT_DATE) || (this._vt == VT_CALENDAR);
  }

  public boolean isString() {
    return this._vt == VT_STRING;
  }

  /**
   * Reports whether the value could take part in arithmetic. A string counts when
   * getBufferedDecimal parses it, and any parse failure is caught and gives false. Calendars
   * count; for VT_DATE this method returns false.
   */
  public boolean isNumeric() {
    if (isNumber()) {
      return true;
    }

    if (isReferences()) {
      return getVariant().isNumeric();
    }

    if (this._vt == VT_STRING)
    {
      try
      {
        // The parse fills _decimalBuffer as a side effect, so a later toBigDecimal on the same
        // text is a cache hit.
        getBufferedDecimal((String)this._value);
        return true;
      } catch (Exception e) {
        return false;
      }
    }if (this._vt == VT_CALENDAR) {
      return true;
    }
    if (this._vt == VT_VARIANT) {
      return ((Variant)this._value).isNumeric();
    }
    return false;
  }

  /**
   * Like isNumeric(), but also writes the numeric form into result: a number is copied as it is, a
   * string becomes its cached BigDecimal, and a date or calendar becomes Util's decimal form.
   * Example: the string "12.5" sets result to VT_BIGDECIMAL 12.5 and returns true.
   */
  public boolean isNumeric(Variant result)
  {
    if (isNumber()) {
      // Null is written as BigDecimal 0.0 rather than copied, so that the result holds a real
      // number.
      if (this._vt == VT_NULL)
        result.setObject(BigDecimal.valueOf(0.0D));
      else
        result.setVariant(this);
      return true;
    }

    if (isReferences()) {
      Variant var = getVariant();

      // A reference that resolves to another reference is not numeric.
      return !var.isReferences() ? var.isNumeric(result) : false;
    }

    switch (this._vt) {
    case VT_STRING:
      try {
        Number number = (BigDecimal)getBufferedDecimal(this._value.toString()).getValue();
        result.setObject(number);
        return true;
      } catch (Exception e) {
        return false;
      }
    case VT_DATE:
      result.setObject(Util.dateToBigDecimal((Date)this._value));
      return true;
    case VT_CALENDAR:
      result.setObject(Util.calendarToBigDecimal((Calendar)this._value));
      return true;
    case VT_VARIANT:
      return ((Variant)this._value).isNumeric(result);
    }

    return false;
  }

  public boolean isArray() {
    return (this._vt & VT_ARRAY) != 0;
  }

  /**
   * True when this is an array whose first element is itself an array. The cast assumes that the
   * value is a Variant[]; a primitive array such as byte[] does not pass it. An empty array gives
   * false.
   */
  public boolean isD2Array() {
    if ((this._vt & VT_ARRAY) != 0) {
      Variant[] array = (Variant[])this._value;
      return (array.length != 0) && ((array[0]._vt & VT_ARRAY) != 0);
    }
    return false;
  }

  public boolean isObject() {
    return this._vt == VT_OBJECT;
  }

  protected boolean isValueType() {
    return (this._vt & VT_VALUE) != 0;
  }

  /**
   * The three primitive getters convert through toBigDecimal and inherit its errors.
   * BigDecimal.longValue drops the fraction, so 2.9 gives 2 and -2.9 gives -2.
   */
  public long longValue() throws SyntaxErrorException {
    return toBigDecimal().longValue();
  }
  public float floatValue() throws SyntaxErrorException {
    return toBigDecimal().floatValue();
  }

  public double doubleValue() throws SyntaxErrorException { return toBigDecimal().doubleValue(); }

  /**
   * Narrows the value to a char by casting. Strings must have exactly one character, and the other
   * non-numeric types are reported through ExprErr.goError with code 64. Variant and reference
   * wrappers are unwrapped first.
   */
  public char charValue() throws SyntaxErrorException
  {
    // Scalars are handled first; the remaining codes are split into arrays and then VT_EMPTY,
    // VT_INVALID and any unknown code, each with its own message.
    if (this._vt < VT_ARRAY) {
      switch (this._vt) {
      case VT_BYTE:
        return (char)((Byte)this._value).byteValue();
      case VT_SHORT:
        return (char)((Short)this._value).shortValue();
      case VT_INTEGER:
        return (char)((Integer)this._value).intValue();
      case VT_LONG:
        return (char)(int)((Long)this._value).longValue();
      case VT_FLOAT:
        // Floating values are truncated to an int before they are cast, so 65.9 gives code point
        // 65.
        return (char)(int)((Float)this._value).floatValue();
      case VT_DOUBLE:
        return (char)(int)((Double)this._value).doubleValue();
      case VT_CHARACTER:
        return ((Character)this._value).charValue();
      case VT_BOOLEAN:
        boolean bl = ((Boolean)this._value).booleanValue();
        return Util.booleanToChar(bl);
      case VT_BIGINTEGER:
        return (char)((BigInteger)this._value).intValue();
      case VT_BIGDECIMAL:
        return (char)((BigDecimal)this._value).intValue();
      case VT_STRING:
        // Only a one-character string can convert, to that character; "" or "ab" is reported as an
        // error.
        if (((String)this._value).length() == 1) {
          return ((String)this._value).charAt(0);
        }
        ExprErr.goError(64L, ResManager.loadKDString("String数据类型无法转换为char类型", "Variant_10", "bos-print-core", new Object[0]));
        break;
      case VT_DATE:
        ExprErr.goError(64L, ResManager.loadKDString("Date数据类型无法转换为char类型", "Variant_11", "bos-print-core", new Object[0]));
        break;
      case VT_CALENDAR:
        ExprErr.goError(64L, ResManager.loadKDString("Calendar数据类型无法转换为char类型", "Variant_12", "bos-print-core", new Object[0]));
        break;
      case VT_CURRENCY:
        ExprErr.goError(64L, ResManager.loadKDString("Currency数据类型无法转换为char类型", "Variant_13", "bos-print-core", new Object[0]));
        break;
      case VT_VARIANT:
        return ((Variant)this._value).charValue();
      case VT_ERROR:
        ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为char类型", "Variant_14", "bos-print-core", new Object[0]));
        break;
      case VT_OBJECT:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为char类型", "Variant_15", "bos-print-core", new Object[0]));
        break;
      case VT_REFERENCES:
        return getVariant().charValue();
      }
    } else if (isArray()) {
      ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为char类型", "Variant_16", "bos-print-core", new Object[0]));
    } else {
      switch (this._vt) {
      case VT_EMPTY:
        ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为char类型", "Variant_17", "bos-print-core", new Object[0]));
        break;
      case VT_INVALID:
        ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为char类型", "Variant_18", "bos-print-core", new Object[0]));
        break;
      default:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为char类型", "Variant_15", "bos-print-core", new Object[0]));
      }
    }
    return '\0';
  }

  /**
   * Unboxes toBoolean, so it throws or fails in the same cases.
   */
  public boolean booleanValue() throws SyntaxErrorException
  {
    return toBoolean().booleanValue(); }

  public BigInteger toBigInteger() throws SyntaxErrorException {
    return toBigDecimal().toBigInteger(); }

  /**
   * Maps the value to a Boolean. VT_NULL gives false, a BigDecimal gives true when it is non-zero,
   * and a string goes through Util.stringToBoolean. An error value gives false unless it is
   * calcLast, whose code is raised again. Any scalar code that is not listed reaches the final
   * return false.
   */
  public Boolean toBoolean() throws SyntaxErrorException {
    if (this._vt < VT_ARRAY) {
      switch (this._vt) {
      case VT_NULL:
        return Boolean.valueOf(false);
      case VT_BOOLEAN:
        return (Boolean)this._value;
      case VT_BIGDECIMAL:
        // The test uses doubleValue, so 0.0 is false and 0.5 is true.
        return ((BigDecimal)this._value).doubleValue() != 0.0D ? Boolean.valueOf(true) : Boolean.valueOf(false);
      case VT_STRING:
        return Util.stringToBoolean((String)this._value);
      case VT_VARIANT:
        return ((Variant)this._value).toBoolean();
      case VT_ERROR:
        // A calcLast error is raised again through goError, so that the caller can tell a pending
        // result apart from an ordinary false.
        if (isCalcLast()) {
          ExprErr.goError(2097152L, null);
        }
        return Boolean.valueOf(false);
      case VT_OBJECT:
        ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Boolean类型", "Variant_19", "bos-print-core", new Object[0]));
        return Boolean.valueOf(false);
      case VT_REFERENCES:
        return getVariant().toBoolean();
      case VT_CHARACTER:
      case VT_DATE:
      case VT_CALENDAR:
      case VT_BIGINTEGER: } return Boolean.valueOf(false);
    }

    if (isArray()) {
      if (isCalcLast()) {
        ExprErr.goError(2097152L, null);
      }
      return Boolean.valueOf(false);
    }
    switch (this._vt) {
    case VT_EMPTY:
      ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Calendar类型", "Variant_20", "bos-print-core", new Object[0]));
      break;
    case VT_INVALID:
      ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Calendar类型", "Variant_21", "bos-print-core", new Object[0]));
      break;
    default:
      ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Calendar类型", "Variant_22", "bos-print-core", new Object[0]));
    }

    return Boolean.valueOf(false);
  }

  /**
   * Converts any scalar to a BigDecimal. VT_NULL gives 0, characters give their code point,
   * booleans go through Util.booleanToInt, strings use the shared parse cache, and dates and
   * calendars go through Util. Error, object, array, empty and invalid values are reported through
   * goError with code 64, except calcLast, which raises its own code first.
   */
  public BigDecimal toBigDecimal()
    throws SyntaxErrorException
  {
    if (this._vt < VT_ARRAY) {
      switch (this._vt) {
      case VT_NULL:
        return BigDecimal.valueOf(0L);
      case VT_BYTE:
        return BigDecimal.valueOf(((Byte)this._value).byteValue());
      case VT_SHORT:
        return BigDecimal.valueOf(((Short)this._value).shortValue());
      case VT_INTEGER:
        return BigDecimal.valueOf(((Integer)this._value).intValue());
      case VT_LONG:
        return BigDecimal.valueOf(((Long)this._value).longValue());
      case VT_FLOAT:
        // Float and double are converted through their shortest decimal text, so 0.1 becomes
        // exactly 0.1 instead of the long binary expansion that new BigDecimal(double) would give.
        return new BigDecimal(((Float)this._value).toString());
      case VT_DOUBLE:
        return new BigDecimal(((Double)this._value).toString());
      case VT_CHARACTER:
        return BigDecimal.valueOf(((Character)this._value).charValue());
      case VT_BOOLEAN:
        boolean bl = ((Boolean)this._value).booleanValue();
        return BigDecimal.valueOf(Util.booleanToInt(bl));
      case VT_BIGINTEGER:
        return new BigDecimal((BigInteger)this._value);
      case VT_BIGDECIMAL:
        return (BigDecimal)this._value;
      case VT_STRING:
        // The cached BigDecimal is immutable, so sharing it between callers has no side effects.
        BigDecimal ret = (BigDecimal)getBufferedDecimal(this._value.toString()).getValue();
        return ret;
      case VT_DATE:
        return Util.dateToBigDecimal((Date)this._value);
      case VT_CALENDAR:
        return Util.calendarToBigDecimal((Calendar)this._value);
      case VT_CURRENCY:
        // A currency converts to its default number of fraction digits, for example 2 for a
        // currency with two minor digits.
        return BigDecimal.valueOf(((Currency)this._value).getDefaultFractionDigits());
      case VT_VARIANT:
        return ((Variant)this._value).toBigDecimal();
      case VT_ERROR:
        if (isCalcLast()) {
          ExprErr.goError(2097152L, null);
        }
        ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为BigDecimal类型", "Variant_23", "bos-print-core", new Object[0]));
        return null;
      case VT_OBJECT:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为BigDecimal类型", "Variant_24", "bos-print-core", new Object[0]));
        return null;
      case VT_REFERENCES:
        return getVariant().toBigDecimal();
      }
    }
    else {
      // Codes at or above VT_ARRAY end here. Arrays check for calcLast first, and every case then
      // reports the same error code 64 with a message that matches the case.
      String msg = "";
      if (isArray()) {
        if (isCalcLast()) {
          ExprErr.goError(2097152L, null);
        }
        msg = ResManager.loadKDString("数组类型无法转换为BigDecimal类型", "Variant_25", "bos-print-core", new Object[0]);
      } else
        switch (this._vt) {
        case VT_EMPTY:
          msg = ResManager.loadKDString("emptyVariant无法转换为BigDecimal类型", "Variant_26", "bos-print-core", new Object[0]);
          break;
        case VT_INVALID:
          msg = ResManager.loadKDString("invalidVariant无法转换为BigDecimal类型", "Variant_27", "bos-print-core", new Object[0]);
          break;
        default:
          msg = ResManager.loadKDString("未知数据类型，无法转换为BigDecimal类型", "Variant_24", "bos-print-core", new Object[0]);
        }
      ExprErr.goError(64L, msg);
    }
    return null;
  }

  /**
   * Renders a scalar as text. A null value gives "", BigDecimal uses plain notation without an
   * exponent, a calendar prints its numeric form, and a boolean goes through
   * Util.booleanToChinese. A reference prints its resolved target, or the reference object when
   * the target is also a reference.
   */
  @Override
  public String toString() {
    if (this._vt < VT_ARRAY) {
      if (this._value == null)
        return "";
      if (this._vt == VT_BIGDECIMAL)
        return Util.bigDecimalToPlainString((BigDecimal)this._value);
      if ((this._vt == VT_CALENDAR) && ((this._value instanceof Calendar))) {
        return String.valueOf(Util.calendarToBigDecimal((Calendar)this._value));
      }
      if (this._vt == VT_BOOLEAN) {
        return Util.booleanToChinese((Boolean)this._value);
      }

      if (isReferences()) {
        Variant variant = getVariant();
        if (variant.isReferences()) {
          return this._value.toString();
        }

        return variant.toString();
      }
      return this._value.toString();
    }

    // Codes at or above VT_ARRAY: VT_EMPTY and VT_INVALID print as ""; byte and char arrays are
    // decoded into text; a Variant[] is joined with commas; any other array falls back to its own
    // toString.
    int len = 0;
    switch (this._vt) {
    // A Byte[] (513) is unboxed and decoded with the platform default charset, while a byte[]
    // (769) below is decoded as UTF-8, so the same bytes can print differently in the two forms.
    case 513:
      len = Array.getLength(this._value);
      byte[] bta = new byte[len];
      for (int i = 0; i < len; i++)
        bta[i] = ((Byte[])this._value)[i].byteValue();
      return new String(bta);
    case 519:
      len = Array.getLength(this._value);
      char[] ca = new char[len];
      for (int i = 0; i < len; i++)
        ca[i] = ((Character[])this._value)[i].charValue();
      return new String(ca);
    case VT_EMPTY:
      return "";
    case VT_INVALID:
      return "";
    case 775:
      return new String((char[])this._value);
    case 769:
      return new String((byte[])this._value, Charset.forName("UTF-8"));
    // Variant[] (527): the elements are converted recursively and separated by commas without
    // spaces. For example Integer 1 and String "a" give "1,a".
    case 527:
      len = Array.getLength(this._value);
      StringBuilder sb = new StringBuilder(len * 10);
      for (int i = 0; i < len; i++) {
        if (i != 0)
          sb.append(',');
        sb.append(((Variant[])this._value)[i].toString());
      }
      return sb.toString();
    }
    return this._value.toString();
  }

  /**
   * Converts to a java.util.Date. VT_NULL gives null, dates and calendars give their instant, and
   * a string is parsed as a date first and, when that fails, read as a number. Booleans,
   * characters, objects and errors are reported through goError.
   */
  public Date toDate() throws SyntaxErrorException
  {
    if (this._vt < VT_ARRAY) {
      switch (this._vt) {
      case VT_NULL:
        return null;
      case VT_BOOLEAN:
        ExprErr.goError(64L, ResManager.loadKDString("Boolean数据类型无法转换为Date类型", "Variant_29", "bos-print-core", new Object[0]));
        return null;
      case VT_CHARACTER:
        ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Date类型", "Variant_28", "bos-print-core", new Object[0]));
        return null;
      case VT_STRING:
        // A string that is not a date is read as a number through toBigDecimal, which throws if it
        // is not numeric, and is then turned into a date by Util.addCalendar.
        Date dt = Util.stringToDate((String)this._value);
        if (dt == null) {
          dt = Util.addCalendar(toBigDecimal()).getTime();
        }
        return dt;
      case VT_DATE:
        return (Date)this._value;
      case VT_CALENDAR:
        return ((Calendar)this._value).getTime();
      case VT_VARIANT:
        return ((Variant)this._value).toDate();
      case VT_ERROR:
        if (isCalcLast()) {
          ExprErr.goError(2097152L, null);
        }
        ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为Date类型", "Variant_30", "bos-print-core", new Object[0]));
        return null;
      case VT_REFERENCES:
        return getVariant().toDate();
      case VT_OBJECT:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Date类型", "Variant_31", "bos-print-core", new Object[0]));
        return null;
      case VT_BIGINTEGER:
      case VT_BIGDECIMAL:
      // Every scalar code not handled above, including byte through double, BigInteger, BigDecimal
      // and currency, is converted to a decimal and then into a date through Util.addCalendar.
      case VT_CURRENCY: }return Util.addCalendar(toBigDecimal()).getTime();
    }

    if (isArray()) {
      if (isCalcLast()) {
        ExprErr.goError(2097152L, null);
      }
      ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为Date类型", "Variant_32", "bos-print-core", new Object[0]));
    } else {
      switch (this._vt) {
      case VT_EMPTY:
        ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Date类型", "Variant_33", "bos-print-core", new Object[0]));
        break;
      case VT_INVALID:
        ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Date类型", "Variant_34", "bos-print-core", new Object[0]));
        break;
      default:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Date类型", "Variant_31", "bos-print-core", new Object[0]));
      }
    }
    return null;
  }

  /**
   * Converts to a Calendar with the same case rules as toDate. The differences are that VT_NULL
   * gives Util.getBaseDate() instead of null and that strings go through the calendar cache.
   */
  public Calendar toCalendar() throws SyntaxErrorException
  {
    if (this._vt < VT_ARRAY) {
      switch (this._vt) {
      case VT_NULL:
        return Util.getBaseDate();
      case VT_BOOLEAN:
        ExprErr.goError(64L, ResManager.loadKDString("Boolean数据类型无法转换为Calendar类型", "Variant_36", "bos-print-core", new Object[0]));
        return null;
      case VT_CHARACTER:
        ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Calendar类型", "Variant_35", "bos-print-core", new Object[0]));
        return null;
      case VT_STRING:
        // The returned Calendar is the cached, shared instance, so changing it changes what later
        // calls with the same string receive.
        return getBufferedCalendar(this._value.toString());
      case VT_DATE:
        // A Date is wrapped in a new Calendar on each call, starting from the default zone and
        // locale.
        Calendar ret = Calendar.getInstance();
        ret.setTime((Date)this._value);
        return ret;
      case VT_CALENDAR:
        // The stored Calendar itself is returned, not a copy.
        return (Calendar)this._value;
      case VT_VARIANT:
        return ((Variant)this._value).toCalendar();
      case VT_ERROR:
        if (isCalcLast()) {
          ExprErr.goError(2097152L, null);
        }
        ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为Calendar类型", "Variant_37", "bos-print-core", new Object[0]));
        return null;
      case VT_REFERENCES:
        return getVariant().toCalendar();
      case VT_OBJECT:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Calendar类型", "Variant_22", "bos-print-core", new Object[0]));
        return null;
      case VT_BIGINTEGER:
      case VT_BIGDECIMAL:
      case VT_CURRENCY: } return Util.addCalendar(toBigDecimal());
    }

    if (isArray()) {
      if (isCalcLast()) {
        ExprErr.goError(2097152L, null);
      }
      ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为Calendar类型", "Variant_38", "bos-print-core", new Object[0]));
    } else {
      switch (this._vt) {
      case VT_EMPTY:
        ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Calendar类型", "Variant_20", "bos-print-core", new Object[0]));
        break;
      case VT_INVALID:
        ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Calendar类型", "Variant_21", "bos-print-core", new Object[0]));
        break;
      default:
        ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Calendar类型", "Variant_22", "bos-print-core", new Object[0]));
      }
    }

    return null;
  }

  /**
   * Performs no conversion: any type other than currency gives null.
   */
  public Currency toCurrency() {
    if (this._vt == VT_CURRENCY) {
      return (Currency)this._value;
    }
    return null;
  }

  /**
   * Returns a byte form that depends on the type: numbers give two's-complement integer bytes,
   * byte arrays give bytes, strings give their default-charset encoding, and anything else gives
   * the bytes of its toString text. A calcLast error or an array containing one is raised before
   * any conversion.
   */
  public byte[] toByteArray() throws SyntaxErrorException {
    if (isCalcLast()) {
      ExprErr.goError(2097152L, null);
    }

    if (isNumber()) {
      if (this._vt == VT_BIGINTEGER)
        return ((BigInteger)this._value).toByteArray();
      if (this._vt == VT_BIGDECIMAL) {
        // Only the unscaled digits are kept, so the scale is lost: 1.5 (unscaled 15, scale 1)
        // gives {15}.
        return ((BigDecimal)this._value).unscaledValue().toByteArray();
      }
      // The remaining number types, VT_NULL included, go through toBigInteger, which drops any
      // fraction. VT_NULL therefore gives the single byte 0 here.
      return toBigInteger().toByteArray();
    }

    // A byte[] value is returned as the stored array itself, so writing to it changes this
    // variant.
    if (this._vt == 769)
      return (byte[])this._value;
    if (this._vt == 513) {
      int len = Array.getLength(this._value);
      byte[] ret = new byte[len];
      for (int i = 0; i < len; i++)
        ret[i] = ((Byte[])this._value)[i].byteValue();
      return ret;
    }if (this._vt == VT_STRING)
      return ((String)this._value).getBytes();
    if (this._vt == VT_NULL)
      return null;
    return toString().getBytes();
  }

  /**
   * Returns char[] values as the stored array, unboxes Character[] values, returns null for
   * VT_NULL, and otherwise gives the characters of toString.
   */
  public char[] toCharArray() {
    if (this._vt == 775)
      return (char[])this._value;
    if (this._vt == VT_NULL)
      return null;
    if (this._vt == 519) {
      int len = Array.getLength(this._value);
      char[] ret = new char[len];
      for (int i = 0; i < len; i++)
        ret[i] = ((Character[])this._value)[i].charValue();
      return ret;
    }
    return toString().toCharArray();
  }

  //_vt<512表示非数组的数据存储类型
  public Variant add(Variant right, Variant result) throws SyntaxErrorException
  {
    // An error operand (this is checked first, then right) is copied into result and returned
    // without any arithmetic.
    if (isErrorType(this, right, result)) {
      return result;
    }

    if (this._vt < VT_ARRAY) {
      // Only right's reference is resolved here; a reference on the left is passed to its own
      // handler in vars.
      right = right.getVariant();

      if ((this._vt > VT_NULL) && (this._vt < VT_CHARACTER) && 
        (right._vt > VT_NULL) && (right._vt < VT_CHARACTER)) {
        // Both operands are primitive numbers (byte through double), so the one with the higher
        // code, which is the wider type, decides the arithmetic. Example: Integer 3 + Double 0.5
        // picks VT_DOUBLE and adds 3.0 and 0.5.
        int type = (right._vt > this._vt) ? right._vt : this._vt;
        switch (type) {
        case VT_BYTE:
          Util.add(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);

          break;
        case VT_SHORT:
          Util.add(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
          break;
        case VT_INTEGER:
          Util.add(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
          break;
        case VT_LONG:
          Util.add(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
          break;
        case VT_FLOAT:
          Util.add(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
          break;
        case VT_DOUBLE:
          Util.add(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
          break;
        default:
          return nullVariant;
        }
      }
      else if ((this._vt < right._vt) && (this._vt != VT_BIGDECIMAL) && (right._vt < VT_ARRAY))
        vars[right._vt].add(right, this, result);
      else {
        // Mixed or non-primitive operands go to a handler in vars. The branch just above gives
        // right's handler the work, with the operands swapped, whenever right has the higher
        // scalar code and this is not a BigDecimal; that swap assumes addition is
        // order-independent. Otherwise this's handler runs. When this is an array, empty or
        // invalid, result is returned unchanged.
        vars[this._vt].add(this, right, result);
      }
    }

    return result;
  }

  /**
   * Writes the sum into this, so the receiver is overwritten.
   */
  public Variant add(Variant right) throws SyntaxErrorException {
    return add(right, this);
  }

  /**
   * Divides this by right into result. Most left-hand types are converted to BigDecimal; other
   * types are passed to their handler in vars. A divide(right) call writes into the receiver.
   */
  public Variant divide(Variant right, Variant result) throws SyntaxErrorException
  {
    if (isErrorType(this, right, result))
      return result;
    if (this._vt < VT_ARRAY)
    {
      right = right.getVariant();

      // VT_NULL through VT_BIGINTEGER, and strings, take the BigDecimal path. A BigDecimal left
      // operand goes to its own handler.
      if (((this._vt >= VT_NULL) && (this._vt < VT_BIGDECIMAL)) || (this._vt == VT_STRING))
      {
        BigDecimal bd = right.toBigDecimal();
        // A zero divisor raises error code 2 without touching result. Otherwise the quotient has
        // 16 decimal places, rounded half-up (rounding mode 4): 1 / 3 gives 0.3333333333333333 and
        // 2 / 3 gives 0.6666666666666667.
        if (bd.signum() == 0) {
          ExprErr.goError(2L, null);
        }
        else
          result.setObject(toBigDecimal().divide(bd, 16, 4), VT_BIGDECIMAL);
      }
      else {
        // The cast to byte keeps the low eight bits of the code and uses them to index vars.
        vars[(byte)this._vt].divide(this, right, result);
      }

    }

    return result;
  }

  public Variant divide(Variant right) throws SyntaxErrorException {
    return divide(right, this);
  }

  /**
   * Orders this against right. A null or identical right and any non-scalar left give 0. Numbers
   * compare as doubles, and dates, calendars, BigIntegers and BigDecimals compare by converting
   * right to the same kind. Strings are either ordered by ChinaComparator or, against a
   * non-string, by negating the comparison from right's side.
   */
  private int compareTo(Variant right, boolean ignoreCase)
    throws SyntaxErrorException
  {
    if (right == null)
      return 0;
    if (right == this) {
      return 0;
    }

    // A VT_VARIANT right operand is unwrapped before any other test, so nesting does not affect
    // the result.
    if (right._vt == VT_VARIANT) {
      return compareTo((Variant)right._value, ignoreCase);
    }
    if (this._vt >= VT_ARRAY)
      return 0;
    right = right.getVariant();

    // Numbers, VT_NULL included, compare by double value. If right cannot be converted and throws
    // SyntaxErrorException, the left side is reported as smaller.
    if (this._vt < VT_CHARACTER)
    {
      double dfThis = doubleValue();
      try {
        double dfCmp = right.doubleValue();
        return dfThis > dfCmp ? 1 : dfThis < dfCmp ? -1 : 0;
      } catch (SyntaxErrorException e) {
      }
      return -1;
    }

    switch (this._vt) {
    case VT_CURRENCY:
      // Currencies compare by default fraction digits only, against the right operand converted
      // to a decimal.
      int temp = toBigDecimal().compareTo(right.toBigDecimal());
      if (temp > 0) {
        return 1;
      }
      if (temp < 0) {
        return -1;
      }
      return 0;
    case VT_BIGDECIMAL:
      return ((BigDecimal)this._value).compareTo(right.toBigDecimal());
    case VT_BIGINTEGER:
      return ((BigInteger)this._value).compareTo(right.toBigInteger());
    case VT_DATE:
      Date dt = right.toDate();
      // A right side that converts to a null date, such as VT_NULL, sorts below every date.
      if (dt == null) {
        return 1;
      }
      if (((Date)this._value).before(dt)) {
        return -1;
      }
      if (((Date)this._value).after(dt)) {
        return 1;
      }
      return 0;
    case VT_CALENDAR:
      Calendar cldr = right.toCalendar();
      if (((Calendar)this._value).before(cldr)) {
        return -1;
      }
      if (((Calendar)this._value).after(cldr)) {
        return 1;
      }
      return 0;
    case VT_BOOLEAN:
      // A non-boolean right side always sorts above a boolean left side. For two booleans true
      // sorts above false: true against false gives 1, and false against true gives -1.
      if (right.getVt() != VT_BOOLEAN)
      {
        return -1;
      }
      boolean bl = ((Boolean)this._value).booleanValue();
      boolean bright;
      try
      {
    	  bright = right.booleanValue(); 
      }
      catch (Exception e) {
      
    	  bright = false; 
      }
      int il = bl ? 1 : -1;
      return bl == bright ? 0 : il;
    // A character compares by character with another character or with a one-character string;
    // with ignoreCase both sides are upper-cased first. Any other right side is compared as a
    // number by code point.
    case VT_CHARACTER:
      if (ignoreCase) {
        if (right._vt == VT_CHARACTER) {
          char cleft = Character.toUpperCase(((Character)this._value).charValue());
          char cright = Character.toUpperCase(((Character)right._value).charValue());
          return Character.compare(cleft, cright);
        }if ((right._vt == VT_STRING) && (right.toString().length() == 1)) {
          char cleft = Character.toUpperCase(((Character)this._value).charValue());
          char cright = Character.toUpperCase(((String)right._value).charAt(0));
          return Character.compare(cleft, cright);
        }
        return toBigDecimal().compareTo(right.toBigDecimal());
      }if (right._vt == VT_CHARACTER)
        return ((Character)this._value).compareTo((Character)right._value);
      if ((right._vt == VT_STRING) && (right.toString().length() == 1)) {
        return Character.compare(((Character)this._value).charValue(), ((String)right._value).charAt(0));
      }
      return toBigDecimal().compareTo(right.toBigDecimal());
    case VT_STRING:
      // The comparison is delegated to right's type and the sign flipped. Example: "10" against
      // Integer 9 computes 9 against "10" as doubles, which gives -1, and returns 1. If right's
      // side throws, the string sorts above.
      if (right._vt != VT_STRING) {
        int rev = 0;
        try {
        	
          rev = -right.compareTo(this, ignoreCase);
          
          return rev;
        } catch (SyntaxErrorException e) {
        	
        	return 1;//如果字符串类型跟其他类型比较
          
        }
      }
     
      // Both operands are strings here. ignoreCase has no effect on this path.
      String strright = right.getValue().toString();
      return ChinaComparator.getInstance().compare(this._value.toString(), strright);
    case VT_OBJECT:
      ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法比较", "Variant_39", "bos-print-core", new Object[0]));
      return 0;
    // Errors order by SyntaxErrorException.compareTo, or for other exceptions by their toString
    // text.
    case VT_ERROR:
      int cmp = 0;
      if ((this._value instanceof SyntaxErrorException)) {
        cmp = ((SyntaxErrorException)this._value).compareTo(right._value);
      } else {
        cmp = ((Exception)this._value).toString().compareTo(right._value.toString());
      }

      return cmp;
    case VT_REFERENCES:
      return getVariant().compareTo(right, ignoreCase);
    }
    return 0;
  }

  /**
   * The natural ordering turns any SyntaxErrorException into -1, so a failed conversion makes this
   * sort before right.
   */
  @Override
  public int compareTo(Variant right)
  {
    if (right == this)
      return 0;
    int ret;
    try {
      ret = compareTo(right, false);
    } catch (SyntaxErrorException e) {
      ret = -1;
    }
    return ret;
  }

  /**
   * Unlike compareTo(Variant), this passes conversion errors on to the caller.
   */
  public int compareToIgnoreCase(Variant right) throws SyntaxErrorException
  {
    return compareTo(right, true);
  }

  /**
   * Tests equality across types. Numbers compare by double value, BigDecimal ignores scale, and a
   * string against another type compares numerically when both sides parse and otherwise as text.
   * Arrays compare element by element. Two invalid variants are equal, and an empty variant equals
   * only another empty one.
   */
  private boolean equals(Variant right, boolean ignoreCase)
    throws SyntaxErrorException
  {
    if (right == this)
      return true;
    if (right._vt == VT_VARIANT) {
      return equals((Variant)right._value, ignoreCase);
    }
    if (this._vt < VT_ARRAY) {
      right = right.getVariant();

      // Because VT_NULL is in this range, nullVariant equals Integer 0 (both are 0.0), and Integer
      // 1 equals Double 1.0.
      if (this._vt < VT_CHARACTER) {
        return doubleValue() == right.doubleValue();
      }
      switch (this._vt) {
      case VT_CURRENCY:
        return ((Currency)this._value).equals(right._value);
      case VT_BIGDECIMAL:
        // compareTo instead of equals makes the scale irrelevant, so 1.0 and 1.00 are equal.
        return ((BigDecimal)this._value).compareTo(right.toBigDecimal()) == 0;
      case VT_BIGINTEGER:
        return ((BigInteger)this._value).equals(right.toBigInteger());
      case VT_DATE:
        return ((Date)this._value).equals(right._value);
      case VT_CALENDAR:
        return ((Calendar)this._value).equals(right._value);
      case VT_BOOLEAN:
        return ((Boolean)this._value).booleanValue() == right.booleanValue();
      case VT_CHARACTER:
        if (right._vt == VT_CHARACTER) {
          char cleft = ignoreCase ? Character.toUpperCase(((Character)this._value).charValue()) : ((Character)this._value).charValue();
          char cright = ignoreCase ? Character.toUpperCase(((Character)right._value).charValue()) : ((Character)right._value).charValue();
          return cleft == cright;
        }if ((right._vt == VT_STRING) && (right.toString().length() == 1)) {
          char cleft = ignoreCase ? Character.toUpperCase(((Character)this._value).charValue()) : ((Character)this._value).charValue();
          char cright = ignoreCase ? Character.toUpperCase(((String)right._value).charAt(0)) : ((String)right._value).charAt(0);
          return cleft == cright;
        }
        return ((Character)this._value).equals(right._value);
      case VT_STRING:
        if (right._vt == VT_STRING) {
          String strright = right._value.toString();
          return ignoreCase ? this._value.toString().equalsIgnoreCase(strright) : this._value.toString().equals(strright);
        }
        // Example: "1.0" against Integer 1 gives vleft = BigDecimal 1.0 and vright = Integer 1,
        // and these compare equal. "abc" is not numeric, so it is compared as text with right's
        // toString.
        Variant vleft = new Variant();
        Variant vright = new Variant();
        if (right.isNull())
          return false;
        if (isNumeric(vleft) && right.isNumeric(vright)) {
          return vleft.equals(vright);
        }
        String strright = right.toString();
        return ignoreCase ? ((String)this._value).equalsIgnoreCase(strright) : ((String)this._value).equals(strright);
      case VT_OBJECT:
        return this._value.equals(right._value);
      case VT_ERROR:
        return ((SyntaxErrorException)this._value).equals(right._value);
      case VT_VARIANT:
        return ((Variant)this._value).equals(right);
      case VT_REFERENCES:
        Variant variant = getVariant();

        if (variant.isReferences()) {
          return this._value.equals(right._value);
        }

        return variant.equals(right);
      }
      return false;
    }
    // From here on this is non-scalar: VT_INVALID, VT_EMPTY or an array.
    if ((this._vt == VT_INVALID) && (right._vt == VT_INVALID))
      return true;
    if (this._vt == VT_EMPTY) {
      return right._vt == VT_EMPTY;
    }

    if (((this._value instanceof Variant[])) && ((right._value instanceof Variant[]))) {
      Variant[] array = (Variant[])this._value;
      Variant[] array2 = (Variant[])right._value;

      if (array.length != array2.length) {
        return false;
      }
      for (int i = 0; i < array.length; i++) {
        Variant leftItem = array[i];
        Variant rightItem = array2[i];
        // A reference element is compared through its reference object, not through the value it
        // resolves to, so two different references with equal targets are not equal.
        if (leftItem.isReferences())
        {
          if (!leftItem._value.equals(rightItem._value)) {
            return false;
          }
        }
        else if (!array[i].equals(array2[i]))
        {
          return false;
        }
      }

      return true;
    }
    return this._value.equals(right._value);
  }

  /**
   * Any SyntaxErrorException raised during the comparison gives false.
   */
  public boolean equals(Variant right)
  {
    boolean ret = false;
    try {
      ret = equals(right, false);
    } catch (SyntaxErrorException e) {
      ret = false;
    }
    return ret;
  }

  /**
   * Passes an error operand into result unchanged; otherwise result becomes a VT_BOOLEAN holding
   * the equality.
   */
  public Variant equals(Variant right, Variant result) throws SyntaxErrorException {
    if (isErrorType(this, right, result)) {
      return result;
    }
    result.setBoolean(equals(right));
    return result;
  }

  /**
   * A non-Variant argument is first wrapped through Variant(Object), so new Variant(5) equals
   * Integer 5; null becomes VT_NULL before the comparison.
   */
  @Override
  public boolean equals(Object right)
  {
    if (right == this)
      return true;
    boolean ret = true;
    Variant vright = null;
    if ((right instanceof Variant)) {
      vright = (Variant)right;
    } else {
      vright = new Variant(right);
    }
    try {
      ret = equals(vright);
    } catch (Exception e) {
      ret = false;
    }
    return ret;
  }

  public boolean equalsIgnoreCase(Variant right) throws SyntaxErrorException {
    return equals(right, true);
  }

  /**
   * Goes through compareTo(Variant), which gives -1 on a conversion error, so lessThan is true and
   * greaterThan false when the operands cannot be compared.
   */
  public boolean lessThan(Variant right) throws SyntaxErrorException {
    return compareTo(right) < 0;
  }

  public Variant lessThan(Variant right, Variant result) throws SyntaxErrorException {
    if (isErrorType(this, right, result)) {
      return result;
    }
    result.setBoolean(lessThan(right));
    return result;
  }

  public boolean greaterThan(Variant right) throws SyntaxErrorException {
    return compareTo(right) > 0;
  }

  public Variant greaterThan(Variant right, Variant result) throws SyntaxErrorException {
    if (isErrorType(this, right, result)) {
      return result;
    }
    result.setBoolean(greaterThan(right));
    return result;
  }

  /**
   * Fallback when no exact class matches: assigns the type through instanceof, so subclasses are
   * recognised. For example a GregorianCalendar becomes VT_CALENDAR and java.sql.Timestamp becomes
   * VT_DATE. Any non-array object that matches no test becomes VT_OBJECT.
   */
  private int setTypeAdvanced(Object obj, Class type) {
    this._vt = VT_INVALID;

    if (type == null) {
      type = obj.getClass();
    }

    // Takes the first arrayType entry that accepts the array, so a String[] subclass array maps to
    // 523 and any other reference array reaches Object[] (529).
    if (type.isArray()) {
      for (int i = 0; i < arrayType.length; i++) {
        if (arrayType[i].isInstance(obj)) {
          this._vt = vt4ArrayType[i];
          break;
        }
      }
    } else if ((obj instanceof Exception)) {
      this._vt = VT_ERROR;
    } else if ((obj instanceof Date)) {
      this._vt = VT_DATE;
    } else if ((obj instanceof Calendar)) {
      this._vt = VT_CALENDAR;
    } else if ((obj instanceof BigInteger)) {
      this._vt = VT_BIGINTEGER;
    } else if ((obj instanceof BigDecimal)) {
      this._vt = VT_BIGDECIMAL;
    } else if ((obj instanceof Variant)) {
      this._vt = VT_VARIANT;
    } else {
      this._vt = VT_OBJECT;
    }

    return this._vt;
  }

  /**
   * Tries an exact class match in dataType, then an exact match in arrayType, then
   * setTypeAdvanced. The fallback is needed because Calendar in dataType is abstract and never
   * matches exactly. obj must be non-null.
   */
  private int setType(Object obj) {
    this._vt = VT_INVALID;
    Class type = obj.getClass();
    int i = 0;
    for (i = 0; i < dataType.length; i++) {
      if (dataType[i] == type) {
        this._vt = vt4DataType[i];
        break;
      }
    }

    if (this._vt == VT_INVALID) {
      for (i = 0; i < arrayType.length; i++) {
        if (arrayType[i] == type) {
          this._vt = vt4ArrayType[i];
          break;
        }
      }
    }

    if (this._vt == VT_INVALID) {
      setTypeAdvanced(obj, type);
    }

    return this._vt;
  }

  /**
   * Checks left before right, so when both are errors left's error is the one copied into result.
   */
  private boolean isErrorType(Variant left, Variant right, Variant result) throws SyntaxErrorException
  {
    return left.isErrorType(result) || right.isErrorType(result);
  }

  /**
   * Copies this variant's error, or the error that its reference points to directly, into result.
   * Only one reference level is checked.
   */
  private boolean isErrorType(Variant result)
  {
    if (this._vt == VT_ERROR) {
      result.setVariant(this);
      return true;
    }

    if (this._vt == VT_REFERENCES) {
      Variant value = ((IVarReferences)this._value).getValue();
      if (value._vt == VT_ERROR) {
        result.setVariant(value);
        return true;
      }
    }

    return false;
  }

  /**
   * Computed lazily and cached in _hashCode. A null value hashes to its type code, a Variant[]
   * combines its element hashes with the factor 31, and any other value XORs its own hash with the
   * type code.
   */
  @Override
  public int hashCode()
  {
    // Zero marks a hash that is not yet computed, so a value whose hash really is 0 is recomputed
    // on each call.
    if (this._hashCode == 0) {
      if (this._value == null)
        this._hashCode = this._vt;
      else if ((this._value instanceof Variant[])) {
        Variant[] array = (Variant[])this._value;
        int h = 0;
        for (int i = 0; i < array.length; i++) {
          h = 31 * h + array[i].hashCode();
        }
        this._hashCode = h;
      } else {
        // Example: Integer 5 has hash 5, and 5 ^ VT_INTEGER (3) = 6.
        this._hashCode = (this._value.hashCode() ^ this._vt);
      }
    }
    return this._hashCode;
   }

  /**
   * Always returns true, whatever the value or type.
   */
  public boolean isCanPrint() {
    return Boolean.valueOf(true).booleanValue();
  }

  /**
   * Returns the same object as getValue, without resolving references.
   */
  public Object getRealValue() { return this._value; }

}
