package kd.bos.print.core.model.designer.common;

import java.util.List;

/**
 * Designer element holding child elements (a page, a header/footer, a grid cell).
 */
public interface IContainer {

    /**
     * The live list of children, in design order; never null.
     */
    List<AbstractElement> getChildren();

    /**
     * Appends to the end, so design order is insertion order.
     */
    void addChild(AbstractElement child);
}
