package kd.bos.print.core.ctrl.common.variant;

import java.util.Date;

/**
 * Operations of VT_DATE: a number adds days (its fraction is time of day) and gives a date; two
 * dates cannot be added (error 64). Division works on the serial number.
 */
public class VarDate extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    if (right.isNull()) {
      result.setVariant(left);
      return;
    }
    if (right.isDate())
      notComputable(right);
    // The date's serial number and the number are summed, then turned back into a date; adding 1.5
    // moves one day and twelve hours.
    Date dt = Util.addCalendar(left.toBigDecimal().add(right.toBigDecimal())).getTime();
    result.setObject(dt, Variant.VT_DATE);
  }
}
