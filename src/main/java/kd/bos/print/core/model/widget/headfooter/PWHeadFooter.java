package kd.bos.print.core.model.widget.headfooter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * A page header or footer band holding its own widgets; its type "Header" tells a header from
 * a footer.
 */
public class PWHeadFooter extends AbstractPrintWidget implements IPrintWidgetContainer {

    private static final long serialVersionUID = 1L;

    /**
     * A raw list of IPrintWidget. setChildren may store null here, and both hasChildren and copy
     * handle that.
     */
    private List children = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void addChild(IPrintWidget child) {
        children.add(child);
    }

    @Override
    public List getChildren() {
        // Returns the live list, so a caller's change alters this band.
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    @Override
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * The copy holds the same children in a list of its own.
     */
    @Override
    @SuppressWarnings("unchecked")
    public IPrintWidget copy() {
        PWHeadFooter output = (PWHeadFooter) super.copy();
        output.setChildren(children == null ? new ArrayList<>() : new ArrayList<>(children));
        return output;
    }
}
