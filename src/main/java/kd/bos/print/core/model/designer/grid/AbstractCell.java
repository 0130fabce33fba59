package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.AbstractTextObject;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;

/**
 * Cell of a designer grid: a text bound to a field, or a holder of child elements.
 */
public abstract class AbstractCell extends AbstractTextObject implements IContainer {

    /**
     * Live list, never null, so a cell can hold text properties and child elements together.
     */
    private List<AbstractElement> children = new ArrayList<>();

    @Override
    public List<AbstractElement> getChildren() {
        return children;
    }

    @Override
    public void addChild(AbstractElement child) {
        children.add(child);
    }
}
