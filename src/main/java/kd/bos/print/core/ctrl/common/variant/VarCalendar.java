/*
 * Adds to a calendar by adding the two serial numbers and turning the sum back into a calendar.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.util.Calendar;

/** Operations of VT_CALENDAR: as VarDate, the result being a calendar. */
public class VarCalendar extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    if (right.isNull()) {
      result.setVariant(left);
      return;
    }
    if (right.isDate())
      notComputable(right);
    // For example, 1900-01-01 (serial 2) plus 1.5 gives 3.5, which is 1900-01-02 12:00.
    Calendar cal = Util.addCalendar(left.toBigDecimal().add(right.toBigDecimal()));
    result.setObject(cal, Variant.VT_CALENDAR);
  }
}
