/*
 * A design page that owns its child elements in design order and a map of extra properties. Its
 * footer height is derived from the "Footer" bands among its direct children.
 */
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * Design page; its size is the printable area of the paper.
 */
public class R1PrintPage extends AbstractElement implements IR1Page {

    private List<AbstractElement> children = new ArrayList<>();

    /**
     * Extra properties keyed by name, such as the paper settings under "pi".
     */
    private Map<String, Object> extendProperties = new HashMap<>();

    @Override
    public List<AbstractElement> getChildren() {
        return children;
    }

    @Override
    public void addChild(AbstractElement child) {
        children.add(child);
    }

    /**
     * Height of the tallest "Footer" band on the page.
     */
    @Override
    public int getFooterHeight() {
        // The height stays 0 when the page has no footer band.
        int height = 0;
        for (AbstractElement child : children) {
            // The comparison is case-sensitive. Header bands, other elements and bands nested
            // inside other children are not looked at.
            if (child instanceof FooterObject && "Footer".equals(((FooterObject) child).getType())) {
                // The tallest band wins, without summing. For example, footers of 300 and 500 give
                // 500.
                height = Math.max(height, child.getHeightLom());
            }
        }
        return height;
    }

    @Override
    public void setExtendProperty(String key, Object value) {
        // Putting a key again replaces its earlier value.
        extendProperties.put(key, value);
    }

    @Override
    public Object getExtendProperty(String key) {
        return extendProperties.get(key);
    }
}
