/*
 * Decides which widgets of one design page fit into the space left on the previously printed page,
 * so they can be spliced onto it. It first builds an empty copy of the page, used only to seed a
 * new context, and a calc page whose widgets get fresh rectangles. It then sorts the original
 * page's children top-down with headers and footers first. For a page after the first, it walks
 * natural-flow widgets in that order, queues a copy of each one that fits into the context, and
 * moves the original down. If the context's design queue is non-empty afterwards a new page is
 * started, otherwise the context is reset to restart at the current page count. The context and
 * the calc page are returned together.
 */
package kd.bos.print.core.model.widget.runner.util;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.PageObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.utils.PTuple;

public class SplicePrintUtils {

    // 断点续打
    public static PTuple<RelativeContext, PWPage> execute(PWPage page,
            RelativeContext relativeContext,
            PageObject pageObject,
            int index, List<PWPage> pwPages,
            PWPage lastCalPage) {
        PWPage emptyPage = (PWPage) page.copy();
        emptyPage.setChildren(new ArrayList<>());
        // Free height below the last calc page's content, and that page's footer height, both feed
        // the fit test and the position shift below.
        double lastDesignPageDisY = RelativeContextUtils.lastDesignPageDisY(lastCalPage, relativeContext);
        PTuple<Integer, Integer> headerFooterHeight = PWidgetUtil.getHeaderFooterHeight(lastCalPage);
        int lastDesignPageFooterH = headerFooterHeight.item2;

        PWPage calPage = (PWPage) page.copy();
        List<AbstractPrintWidget> rawChildren = page.getChildren();
        List<AbstractPrintWidget> copyChildren = new ArrayList<>(10);
        // Each calc copy gets its own Rectangle, so moving an original later does not move its
        // copy; data and layout grids also get a new Style built from the shared attributes.
        for (AbstractPrintWidget temp : rawChildren) {
            AbstractPrintWidget copy = (AbstractPrintWidget) temp.copy();
            Rectangle copyRect = new Rectangle();
            copyRect.setLocation(temp.getRectangle().x, temp.getRectangle().y);
            copyRect.setSize(temp.getRectangle().width, temp.getRectangle().height);
            copy.setRectangle(copyRect);
            if (copy instanceof PWDataGrid || copy instanceof PWLayoutGrid) {
                StyleAttributes sa = Styles.getSA(temp.getStyle());
                ShareStyleAttributes ssa = Styles.getSSA(sa);
                Style copyStyle = new Style(ssa);
                copy.setStyle(copyStyle);
            }
            copyChildren.add(copy);
        }
        calPage.setChildren(copyChildren);
        // The first call creates the context; any context passed in must be a
        // SpliceRelativeContext or the cast below throws.
        if (relativeContext == null) {
            relativeContext = new SpliceRelativeContext(emptyPage, pageObject);
        }
        ((SpliceRelativeContext) relativeContext).setCalPage(calPage);

        List<AbstractPrintWidget> children = page.getChildren();
        // Sorting puts headers and footers first, so the header height is known before any content
        // widget's designY is computed.
        children = RelativeContextUtils.sort(children, page);
        page.setChildren(children);
        // 跨页拼接打印：判断当前页部件能否拼接到上一页打印
        if (children != null && !children.isEmpty() && pageObject.getStartPage() > 0 && index > 0) {
            // 计算上一页剩余高度，包括页脚
            double lastRemainHeight = ((SpliceRelativeContext) relativeContext)
                    .calLastPageRemainHeight(lastDesignPageFooterH);
            ((SpliceRelativeContext) relativeContext).setLastRemainHeight(lastRemainHeight);
            // Splicing is only tried for a non-empty page after the first in the list and when the
            // page object's start page is above zero.
            double headFooterHeight = 0;
            // If the last spliced page has no natural widgets, nothing is queued here and the
            // context is reset below.
            boolean spliceLastPageIsEmpty = RelativeContextUtils.spliceLastPageIsEmpty((SpliceRelativeContext) relativeContext);
            if (!spliceLastPageIsEmpty) {
                for (AbstractPrintWidget temp : children) {
                    // 浮动不参与判断，将 atPage = All 提前 break
                    PrintAtPage atPage = temp.getPrintAtPage();
                    // Scanning stops at the first floating widget or fixed-row grid, so widgets
                    // below it are not tried even if they would fit.
                    if (atPage != PrintAtPage.Nature
                            || (temp instanceof PWDataGrid && ((PWDataGrid) temp).isFixedRowAtPage())) {
                        break;
                    }
                    // A footer of type "Header" supplies the header height subtracted from content
                    // positions.
                    if (temp instanceof PWFooter && "Header".equals(temp.getType())) {
                        Rectangle footerR = temp.getRectangle();
                        if (footerR != null) {
                            headFooterHeight = footerR.getHeight();
                        }
                    }
                    if (temp.getRectangle() == null || temp instanceof PWFooter) {
                        continue;
                    }
                    // designY is the widget's top measured from below the header.
                    int designY = (int) (temp.getRectangle().y - headFooterHeight);
                    int height = temp.getRectangle().height;
                    // 上一页剩余高度足够容纳该部件
                    if (lastRemainHeight > designY + lastDesignPageDisY + height) {
                        // 本节点在前一页可以打印，则创建一个新的对象
                        AbstractPrintWidget copy = (AbstractPrintWidget) temp.copy();
                        Rectangle copyRect = new Rectangle();
                        copyRect.setLocation(temp.getRectangle().x, temp.getRectangle().y);
                        copyRect.setSize(temp.getRectangle().width, temp.getRectangle().height);
                        copy.setRectangle(copyRect);
                        if (copy instanceof PWDataGrid || copy instanceof PWLayoutGrid) {
                            StyleAttributes sa = Styles.getSA(temp.getStyle());
                            ShareStyleAttributes ssa = Styles.getSSA(sa);
                            Style copyStyle = new Style(ssa);
                            copy.setStyle(copyStyle);
                        }
                        ((SpliceRelativeContext) relativeContext).addWidgetToDesignPageQ(copy);
                        // 更新当前部件位置
                        if (!((SpliceRelativeContext) relativeContext).isStartNewPage()) {
                            // The original moves past the previous page's body, e.g. y 130, page
                            // height 1100, header 80, footer 60 gives 1090.
                            temp.getRectangle().setLocation(temp.getRectangle().x,
                                    (int) (temp.getRectangle().y + pwPages.get(index - 1).getRectangle().getHeight() - headFooterHeight - lastDesignPageFooterH));
                        } else {
                            temp.getRectangle().setLocation(temp.getRectangle().x,
                                    (int) (temp.getRectangle().y + ((SpliceRelativeContext) relativeContext)
                                            .getPrePageWidgetMargin()));
                        }
                    }
                }
            }
            // A non-empty design queue starts the new spliced page from this page and marks
            // splicing as started.
            if (!CollectionUtils.isEmpty(((SpliceRelativeContext) relativeContext).getDesignWidgetToPage())) {
                ((SpliceRelativeContext) relativeContext).initNewPage(page);
                ((SpliceRelativeContext) relativeContext).setStartSplicePrint(true);
            } else {
                // 没有部件能拼接到上一页，从当前页重新开始
                int startPageNum = ((SpliceRelativeContext) relativeContext).getPageObject().getTotalPageNum();
                ((SpliceRelativeContext) relativeContext).setStartPage(startPageNum);
                // 清空上下文
                ((SpliceRelativeContext) relativeContext).clear();
                ((SpliceRelativeContext) relativeContext).setStartSplicePrint(false);
                ((SpliceRelativeContext) relativeContext).setLastRemainHeight(0);
            }
        }
        // The returned context must be passed back in for the next page so its queues and
        // remaining height carry over.
        return new PTuple<>(relativeContext, calPage);
    }

}
