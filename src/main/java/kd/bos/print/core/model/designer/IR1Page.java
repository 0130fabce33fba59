package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * A design page: the elements placed on it, and extra properties such as the paper settings
 * under "pi".
 */
public interface IR1Page extends IElement, IContainer, IReportObject {

    /**
     * Height of the page footer band, 0 without footer.
     */
    int getFooterHeight();

    void setExtendProperty(String key, Object value);

    /**
     * In R1PrintPage a key never set reads as null, and a second put replaces the first value.
     */
    Object getExtendProperty(String key);
}
