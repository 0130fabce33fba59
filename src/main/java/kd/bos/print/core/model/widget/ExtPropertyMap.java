package kd.bos.print.core.model.widget;

import java.util.HashMap;

/**
 * Extra properties of a widget by name, for settings that have no field of their own.
 */
public class ExtPropertyMap extends HashMap<String, Object> {

    /**
     * This is a plain HashMap, not synchronized. copy() can hand one instance to both a widget and
     * its copies.
     */
    private static final long serialVersionUID = 1L;
}
