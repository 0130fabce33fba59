/* Stand-in for the platform's kd.bos.form.control.events.ItemClickListener: told of toolbar item clicks. */
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
