/* Stand-in for the platform's kd.bos.form.events.HyperLinkClickEvent: a link field of a grid was clicked. */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public HyperLinkClickEvent(Object source) {
        super(source);
    }
}
