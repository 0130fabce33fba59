/* Stand-in for the platform's kd.bos.metadata.print.control.LayoutRow: a row of a legacy layout grid. */
package kd.bos.metadata.print.control;

public class LayoutRow extends BaseControl<LayoutRow> {
}
