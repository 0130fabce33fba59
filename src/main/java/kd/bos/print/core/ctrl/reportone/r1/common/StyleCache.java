package kd.bos.print.core.ctrl.reportone.r1.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Keeps attribute sets under their UID, so an element can refer to a style by id.
 */
public class StyleCache {

    private final Map<String, ShareStyleAttributes> styles = new HashMap<>();

    /** Stores the attributes and returns their id. */
    public String cacheStyle(ShareStyleAttributes ssa) {
        String id = String.valueOf(ssa.getUID());
        styles.put(id, ssa);
        return id;
    }

    /** A writable copy of the attributes stored under the id, or null. */
    public StyleAttributes getStyle(String id) {
        ShareStyleAttributes ssa = styles.get(id);
        return ssa == null ? null : Styles.getSA(ssa);
    }
}
