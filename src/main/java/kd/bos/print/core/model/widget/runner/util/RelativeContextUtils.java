/*
 * Static helpers for splice printing, where widgets of a later design page are moved up into the
 * space left on the previously printed page. They search the lists held by a SpliceRelativeContext
 * (design widgets queued for the page, widgets already running, splice paging widgets, the page
 * pool), always matching widgets by getId rather than by reference. They also measure the free
 * height below a page's content and above its footer, and decide whether splicing applies to a
 * page set at all. sort orders widgets top-down with footers first, and modifyChildrenYPos closes
 * the gap between the header and the content. The class keeps no state of its own.
 */
package kd.bos.print.core.model.widget.runner.util;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.headfooter.PWHeadFooter;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.utils.PTuple;

/**
 * Needed for the cast of getPagePool to a TreeMap in spliceLastPageIsEmpty.
 */
@SuppressWarnings("unchecked")
public class RelativeContextUtils {

    private RelativeContextUtils() {

    }

    /**
     * True when any queued design widget has the same id, so a copy of a widget counts as the same
     * widget; ids of queued widgets must not be null.
     */
    public static boolean isWidgetSplicePrint(SpliceRelativeContext relativeContext, AbstractPrintWidget widget) {
        List<AbstractPrintWidget> designWidgetToPage = relativeContext.getDesignWidgetToPage();
        for (AbstractPrintWidget temp : designWidgetToPage) {
            if (temp.getId().equals(widget.getId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean spliceLastPageIsEmpty(SpliceRelativeContext relativeContext) {
        // The pool is assumed to be a TreeMap keyed by page number, so lastEntry is the
        // highest-numbered page; an empty pool makes lastEntry null and the next call throws.
        TreeMap<Integer, PWPage> pagePool = (TreeMap<Integer, PWPage>) relativeContext.getPagePool();
        PWPage pwPage = pagePool.lastEntry().getValue();
        List<AbstractPrintWidget> children = pwPage.getChildren();
        boolean isEmpty = true;
        // A page counts as empty when each child is a header/footer or is not printed at its
        // natural position; the first natural widget ends the scan, and no children gives true.
        for (AbstractPrintWidget widget : children) {
            if (widget instanceof PWHeadFooter
                    || (widget.getPrintAtPage() != PrintAtPage.Nature)) {
                continue;
            }
            isEmpty = false;
            break;
        }
        return isEmpty;
    }

    public static boolean isRemainPageUseUp(SpliceRelativeContext relativeContext, AbstractPrintWidget widget) {
        return relativeContext.isRemainPageUseUp(widget);
    }

    /**
     * Returns a new list and leaves the passed one untouched; the stream sort is stable, so
     * widgets with equal keys keep their input order.
     */
    public static List<AbstractPrintWidget> sort(List<AbstractPrintWidget> widgets, PWPage pwPage) {
        final double containerHeight = pwPage.getRectangle().getHeight();
        widgets = widgets.stream().sorted((a, b) -> {
            double aNum = getSortNum(a, containerHeight);
            double bNum = getSortNum(b, containerHeight);
            if (aNum > bNum) {
                return 1;
            } else if (aNum < bNum) {
                return -1;
            }
            return 0;
        }).collect(Collectors.toList());
        return widgets;
    }

    /**
     * A footer's key, e.g. -1010 for a 1000-high page, sorts it ahead of every widget whose y is
     * inside the page; other widgets sort by ascending y.
     */
    private static double getSortNum(AbstractPrintWidget widget, double containerHeight) {
        if (widget instanceof PWFooter) {
            return -(containerHeight + 10);
        }
        return widget.getRectangle().getY();
    }

    public static boolean splicePrint(RuntimeModel runtimeModel, List<PWPage> pwPages) {
        // Splicing needs at least two pages and a fixed paper size; the runtime flag is only
        // consulted after every page passes the control checks below.
        if (CollectionUtils.isEmpty(pwPages) || pwPages.size() == 1 || runtimeModel.getReportModel().getR1PrintInfo().isDynamicPaper()) {
            return false;
        }
        // The break below leaves only the inner loop, so later pages are still scanned; this does
        // not change the result once the flag is set.
        boolean hasUnSuportContol = false;
        for (PWPage page : pwPages) {
            List<AbstractPrintWidget> children = page.getChildren();
            for (AbstractPrintWidget temp : children) {
                // 含子表格的数据表格或分页打印的卡片表格不支持拼接打印
                if (temp instanceof PWDataGrid) {
                    PWDataGrid dataGrid = (PWDataGrid) temp;
                    if (!CollectionUtils.isEmpty(dataGrid.getSubDataGrids())) {
                        hasUnSuportContol = true;
                        break;
                    }
                }
                if (temp instanceof PWCardGrid) {
                    PWCardGrid cardGrid = (PWCardGrid) temp;
                    if (cardGrid.isPagePrint()) {
                        hasUnSuportContol = true;
                        break;
                    }
                }
            }
        }
        if (hasUnSuportContol) {
            return false;
        }
        return runtimeModel.isSplicePrint();
    }

    /**
     * Free height between the lowest content bottom and the footer top, e.g. page 1000, footer 50,
     * content bottom 700 gives 250; a null page gives 0.
     */
    public static double lastDesignPageDisY(PWPage pwPage, RelativeContext relativeContext) {
        if (pwPage == null) {
            return 0;
        }
        double lastPageMaxY = lastDesignPageMaxY(pwPage);
        int footerHeight = 0;
        List<AbstractPrintWidget> children = pwPage.getChildren();
        if (!CollectionUtils.isEmpty(children)) {
            for (AbstractPrintWidget widget : children) {
                // A PWFooter whose type is "Header" is a header, so only the first PWFooter of
                // another type supplies the footer height; with none, 0 is used.
                if (widget instanceof PWFooter && !"Header".equals(widget.getType())) {
                    footerHeight = widget.getRectangle().height;
                    break;
                }
            }
        }
        lastPageMaxY = pwPage.getRectangle().getHeight() - footerHeight - lastPageMaxY;
        return lastPageMaxY;
    }

    /**
     * Lowest bottom edge (y + height) of the non-header/footer children; 0 for a null page, no
     * children, or only headers and footers.
     */
    public static double lastDesignPageMaxY(PWPage pwPage) {
        if (pwPage == null) {
            return 0;
        }
        List<AbstractPrintWidget> children = pwPage.getChildren();
        if (children == null || children.isEmpty()) {
            return 0;
        }
        double lastPageMaxY = 0;
        for (AbstractPrintWidget temp : children) {
            // 页眉页脚不参与计算
            if (temp instanceof PWFooter) {
                continue;
            }
            lastPageMaxY = Math.max(lastPageMaxY, (temp.getRectangle().y + temp.getRectangle().height));
        }
        return lastPageMaxY;
    }

    /**
     * Linear search by id returning the first match, or null when none matches; id must not be
     * null.
     */
    public static AbstractPrintWidget getDesignWidget(String id, SpliceRelativeContext relativeContext) {
        List<AbstractPrintWidget> designWidgetToPage = relativeContext.getDesignWidgetToPage();
        for (AbstractPrintWidget temp : designWidgetToPage) {
            if (id.equals(temp.getId())) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Queued design widgets whose id is not yet among the running widgets, in queue order.
     */
    public static List<AbstractPrintWidget> getWidgetNeedAddToNewPage(SpliceRelativeContext relativeContext) {
        List<AbstractPrintWidget> widgetToNewPage = new ArrayList<>(10);
        List<AbstractPrintWidget> designWidgetToPage = relativeContext.getDesignWidgetToPage();
        for (AbstractPrintWidget temp : designWidgetToPage) {
            if (isWidgetSplicePrinted(relativeContext, temp)) {
                continue;
            }
            widgetToNewPage.add(temp);
        }

        return widgetToNewPage;
    }

    private static boolean isWidgetSplicePrinted(SpliceRelativeContext relativeContext, AbstractPrintWidget widget) {
        List<AbstractPrintWidget> runningWidgetToPage = relativeContext.getRunningWidgetToPage();
        for (AbstractPrintWidget temp : runningWidgetToPage) {
            if (temp.getId().equals(widget.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取真实相对位置
     */
    public static double getRelativePositionActualDY2(SpliceRelativeContext relativeContext, AbstractPrintWidget widget, double rawDY2) {
        // When the widget's id is in the splice paging list, that widget's y is added and the calc
        // page's header height removed, e.g. rawDY2 20, y 300, header 80 gives 240; otherwise
        // rawDY2 is returned unchanged.
        List<AbstractPrintWidget> splicePagingWidget = relativeContext.getSplicePagingWidget();
        AbstractPrintWidget rawWidget = null;
        for (AbstractPrintWidget temp : splicePagingWidget) {
            if (temp.getId().equals(widget.getId())) {
                rawWidget = temp;
                break;
            }
        }
        double actualDY2 = rawDY2;
        if (rawWidget != null) {
            actualDY2 = actualDY2 + rawWidget.getRectangle().y - getPageHeaderOrFooterHeight(relativeContext.getCalPage(), true);
        }
        return actualDY2;
    }

    public static int getPageHeaderOrFooterHeight(PWPage pwPage, boolean isHeader) {
        // item1 holds the header height and item2 the footer height.
        PTuple<Integer, Integer> headerFooterHeight = PWidgetUtil.getHeaderFooterHeight(pwPage);
        if (isHeader) {
            return headerFooterHeight.item1;
        }
        return headerFooterHeight.item2;
    }

    public static boolean checkCanCalNewPage(RelativeContext context) {
        // True only for a splice context whose new page exists and already has at least one child.
        if (!(context instanceof SpliceRelativeContext)) {
            return false;
        }
        if (((SpliceRelativeContext) context).getNewPage() == null) {
            return false;
        }
        return !CollectionUtils.isEmpty(((SpliceRelativeContext) context).getNewPage().getChildren());
    }

    public static void modifyChildrenYPos(PWPage pwPage) {
        int headHeight = getPageHeaderOrFooterHeight(pwPage, true);
        //内容与页眉之间有空隙时，将非悬浮部件上移贴近页眉
        List<AbstractPrintWidget> children = pwPage.getChildren();
        // minY becomes the top of the highest non-footer widget; fixMinY becomes the smallest
        // bottom edge among widgets printed on all pages, and stays Integer.MAX_VALUE when there
        // are none.
        int minY = Integer.MAX_VALUE;
        int fixMinY = minY;
        for (AbstractPrintWidget child : children) {
            if (child instanceof PWFooter) {
                continue;
            }
            Rectangle rect = child.getRectangle();
            if (rect != null) {
                minY = Math.min(minY, rect.y);
                if (child.getPrintAtPage() == PrintAtPage.All) {
                    fixMinY = Math.min(fixMinY, rect.y + rect.height);
                }
            }
        }
        // Shift by minY - headHeight, e.g. header 80 and minY 120 move widgets up 40; if the
        // content overlaps the header, moveY is negative and widgets move down instead.
        if (minY != headHeight) {
            int moveY = minY - headHeight;
            for (AbstractPrintWidget child : children) {
                // Footers and all-page widgets keep their place; other widgets move only when
                // their top is at or above fixMinY, so without all-page widgets every one of them
                // moves.
                if (child instanceof PWFooter || child.getPrintAtPage() == PrintAtPage.All) {
                    continue;
                }
                Rectangle rect = child.getRectangle();
                if (rect != null && rect.y <= fixMinY) {
                    rect.setLocation(rect.x, rect.y - moveY);
                }
            }
        }
    }
}
