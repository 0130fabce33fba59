/* Stand-in for the platform's kd.bos.metadata.print.control.LayoutGrid: a legacy layout grid. */
package kd.bos.metadata.print.control;

public class LayoutGrid extends BaseGrid {
}
