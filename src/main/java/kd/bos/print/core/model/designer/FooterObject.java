/*
 * A band element whose type string tells a page header from a page footer, holding its child
 * elements in a list the object owns. `R1PrintPage.getFooterHeight` counts a band only when its
 * type is exactly "Footer".
 */
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Page header or page footer band ("Header" / "Footer") with the elements placed in it.
 */
public class FooterObject extends AbstractElement implements IReportObject, IContainer {

    private String type;

    /**
     * The list is created with the object, so `getChildren` is never null. The live list is
     * returned, and changes through it affect this band.
     */
    private List<AbstractElement> children = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public List<AbstractElement> getChildren() {
        return children;
    }

    @Override
    public void addChild(AbstractElement child) {
        // Children are appended in call order, with no check for null or duplicates.
        children.add(child);
    }
}
