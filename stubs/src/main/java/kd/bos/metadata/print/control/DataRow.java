/* Stand-in for the platform's kd.bos.metadata.print.control.DataRow: a data-bound row of a legacy grid. */
package kd.bos.metadata.print.control;

public class DataRow extends BaseControl<DataRow> {
}
