/*
 * Builds the page object for a paper control. Unlike the other readers it does not call the base
 * parseObject. It creates the page itself and sets its id, key and usable size. It then applies
 * the cached style for the paper's id and parses the children onto the page.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * <pre>
 * 纸张R1报表对象
 * </pre>
 */
public class PaperReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        IR1Page page = new R1PrintPage();
        // Each new page carries a fresh R1PrintInfo under the key pi.
        page.setExtendProperty("pi", new R1PrintInfo());
        return (IReportObject)page;
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {
        Paper control = (Paper)controlDto.getControl();
        R1PrintPage page = (R1PrintPage)createObject();
        page.setId(control.getId());
        // 可用区域为纸张尺寸减去页边距
        int width = parseToInt(control.getWidth()) - parseToInt(control.getMarginLeft())
                - parseToInt(control.getMarginRight());
        // For example, width 210 with left margin 10 and right margin 15 gives 195; height
        // subtracts the top and bottom margins the same way.
        int height = parseToInt(control.getHeight()) - parseToInt(control.getMarginTop())
                - parseToInt(control.getMarginBottom());

        page.setWidthLom(width);
        page.setHeightLom(height);
        page.setKey(control.getKey());
        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        // The style is set only when the cache holds one for this id.
        if (sa != null) {
            page.setStyleAttribute(sa);
        }
        List<ControlDto> children = controlDto.getChildren();
        if (children != null && children.size() > 0) {
            parseChildren(page, children);
        }
        return page;
    }
}
