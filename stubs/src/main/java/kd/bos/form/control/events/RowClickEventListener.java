/* Stand-in for the platform's kd.bos.form.control.events.RowClickEventListener (row clicks of a grid). */
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
