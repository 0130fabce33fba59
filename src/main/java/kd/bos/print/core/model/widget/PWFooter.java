package kd.bos.print.core.model.widget;

import kd.bos.print.core.model.widget.headfooter.PWHeadFooter;

/**
 * The header or footer band of a page; it is laid out before the other widgets of the page so
 * their room is known.
 */
public class PWFooter extends PWHeadFooter {

    /**
     * Headers use this class too. PWidgetUtil tells them apart by the type "Header".
     */
    private static final long serialVersionUID = 1L;
}
