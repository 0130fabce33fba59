/*
 * Reads a header or footer control into a FooterObject, copying the control's type so both kinds
 * share one object class, and parses any child controls into it as a container.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.model.designer.FooterObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * <pre>
 * 首页尾页报表对象
 * </pre>
 */
public class HeaderFooterReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new FooterObject();
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {
        FooterObject footerObj = (FooterObject)super.parseObject(controlDto);
        Control control = controlDto.getControl();
        footerObj.setType(control.getType());
        List<ControlDto> children = controlDto.getChildren();
        // Null or empty children skip parsing.
        if (children != null && children.size() > 0) {
            parseChildren(footerObj, children);
        }
        return footerObj;
    }
}
