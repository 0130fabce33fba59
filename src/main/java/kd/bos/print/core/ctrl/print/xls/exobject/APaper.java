package kd.bos.print.core.ctrl.print.xls.exobject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page ready for the sheet: its cells grouped by layer (layer -> list of cells).
 */
public class APaper {

    /**
     * HashMap keeps no layer order, so OutputHelper sorts the keys before drawing.
     */
    private Map<Integer, List<IExObject>> children = new HashMap<>();

    public void addChild(IExObject child) {
        Integer layer = Integer.valueOf(child.getLayer());
        List<IExObject> list = children.get(layer);
        if (list == null) {
            list = new ArrayList<>();
            children.put(layer, list);
        }
        // Cells of one layer keep the order in which they were added.
        list.add(child);
    }

    public Map<Integer, List<IExObject>> getChildren() {
        return children;
    }
}
