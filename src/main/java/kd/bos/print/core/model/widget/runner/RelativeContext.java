/*
 * Lays out the print widgets of one design page relative to each other and spreads them over
 * output pages. Each widget's design box is recorded as a RelativePosition, held in positions and
 * indexed by id through positionMap. scanRelative finds the nearest recorded widget above a widget
 * and the lowest every-page widget above it, keeps the design gap below the target's rendered
 * bottom, and moves the widget to the next page when its first slice would pass the footer.
 * cacheOutPutWidget files placed widgets into per-page copies of emptyPage kept in pagePools.
 * Widgets must be recorded before later widgets are scanned against them; finishDesignPage drops
 * positions but keeps pagePools.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;

/**
 *  关联关系
 */
public class RelativeContext {

    /**
     * First output page of this context; page indexes below it are raised to it when recording,
     * caching or placing a widget with nothing above it.
     */
    protected int startPage;
	
    protected int designPageIndex;

    /**
     * Output pages keyed by page index; the TreeMap keeps them in ascending page order.
     */
    protected Map<Integer, PWPage> pagePools = new TreeMap<>(Comparator.naturalOrder());

    /**
     * Widgets grouped by caller key, created on first use; calYByAbsolutePosi reads the group
     * stored under PrintAtPage.All's code.
     */
    protected Map<String, List<AbstractPrintWidget>> widgetPool;

    /**
     * Recorded positions in record order. positionMap holds each widget id's index into this list,
     * and recordPosition fills both together.
     */
    protected List<RelativePosition> positions = new ArrayList<>();

    protected Map<String, Integer> positionMap = new HashMap<>();

    /**
     * Template copied for each new output page; its height also bounds the layout in scanRelative.
     */
    protected PWPage emptyPage;

    private int headerHeight;

    private int footerHeight;

    /**
     * Maximum number of entries in pagePools, read from the current ExecuteContext at
     * construction.
     */
    private int pageLimit;
    /**
     * 当前output赋值给用户自定义内容时,gridHeight动态改变值
     */
    private double outputGridActualY;

    /**
     * Slice height used by scanRelative for height-adjusting text and for grids: if at least this
     * much room is left, only this much has to fit on the current page.
     */
    private static final int textQuarkHeight = 80;

    public static int getTextQuarkHeight() {
        return textQuarkHeight;
    }

    public double getOutputGridActualY() {
        return outputGridActualY;
    }

    public void setOutputGridActualY(double outputGridActualY) {
        this.outputGridActualY = outputGridActualY;
    }

    public int getDesignPageIndex() {
        return designPageIndex;
    }
    
    public RelativeContext(PWPage emptyPage,int startPage) {
        this.emptyPage = emptyPage;
        this.startPage = startPage;
        pageLimit = ExecuteContext.get().getPageLimit();
    }
    
    public RelativeContext(PWPage emptyPage, int startPage, int designPageIndex) {
        this.emptyPage = emptyPage;
        this.startPage = startPage;
        this.designPageIndex = designPageIndex;
        pageLimit = ExecuteContext.get().getPageLimit();
    }

    public PWPage getEmptyPage() {
        return emptyPage;
    }

    /**
     * Makes sure the start page exists as a copy of the empty page, then returns the live map.
     */
    public Map<Integer, PWPage> getPagePool() {
        if (!pagePools.containsKey(startPage)) {
            pagePools.put(startPage, (PWPage) emptyPage.copy());
        }
        return pagePools;
    }

    /**
     * Forgets all recorded positions so the next design page does not relate to widgets of this
     * one.
     */
    public void finishDesignPage() {
        if (positions != null) {
            positions.clear();
        }
        if (positionMap != null) {
            positionMap.clear();
        }
    }

    public void release() {
        finishDesignPage();
    }

    public void recordPosition(AbstractPrintWidget widget) {
        recordPosition(widget, getWidgetReact(widget));
    }

    public void recordOutPutPosition(AbstractPrintWidget widget) {
        recordPosition(widget, widget.getRectangle());
    }

    protected RelativePosition createRelativePosition(AbstractPrintWidget widget) {
        return new RelativePosition(widget);
    }

    /**
     * A widget is recorded once, from its own rectangle. Later calls only update that entry's
     * rendered range and page, using the passed rectangle.
     */
    private void recordPosition(AbstractPrintWidget widget, Rectangle rectangle) {
        int widgetPageIndex = widget.getPageIndex();
        String widgetId = widget.getId();
        if (!positionMap.containsKey(widgetId)) {
            RelativePosition position = createRelativePosition(widget);
            // Every-page widgets render at their design y, so their rendered range is taken from
            // the design rectangle right away.
            if (widget.getPrintAtPage() == PrintAtPage.All) {
                position.setrY1(widget.getRectangle().getY());
                position.setrY2(position.getrY1() + widget.getRectangle().getHeight());
            }
            // Clamps the widget's page index, not the position just built.
            setWidgetPageIndex(widget);
            // 拼接上下文中存在跨页融合控件时，修正实际的dY2
            if (this instanceof SpliceRelativeContext && !CollectionUtils.isEmpty(((SpliceRelativeContext) this).getSplicePagingWidget())) {
                double actualDY2 = RelativeContextUtils.getRelativePositionActualDY2((SpliceRelativeContext) this, widget, position.getdY2());
                position.setdY2(actualDY2);
            }
            position.setDesignPageIndex(this.designPageIndex);
            // The index is taken before add, so it points at the new entry.
            positionMap.put(widgetId, positions.size());
            positions.add(position);
        } else {
            RelativePosition position = positions.get(positionMap.get(widgetId));
            int positionIndex = position.getPageIndex();
            // Only a slice on the same or a later page updates the entry, so rY1 and rY2 describe
            // the widget's last rendered part. Example: an entry on page 2 plus a slice on page 3
            // at y 100, height 300, gives page 3 and 100..400; a slice on page 1 is ignored.
            // Every-page widgets only move their page index.
            if (widgetPageIndex >= positionIndex || (widgetPageIndex == startPage && positionIndex == startPage)) {
                if (widget.getPrintAtPage() == PrintAtPage.All) {
                    position.setPageIndex(widgetPageIndex);
                } else {
                    double height = rectangle.getHeight();
                    double y = rectangle.getY();
                    position.setrY1(y);
                    position.setrY2(y + height);
                    position.setPageIndex(widgetPageIndex);
                }
            }

        }
    }

    protected void setWidgetPageIndex(AbstractPrintWidget widget) {
        if (widget.getPageIndex() < startPage) {
            widget.setPageIndex(startPage);
        }
    }

    /**
     * Places a widget below the closest recorded widget above it. The result is written back as
     * the widget's page index, its position's start page index and its rectangle.
     */
    public void scanRelative(AbstractPrintWidget widget) {
        RelativePosition curPosition = findPosition(widget);
        // For a data grid with sub-grids this is a new rectangle; otherwise it is the widget's own
        // rectangle object, which setRect below changes in place.
        Rectangle rectangle = getWidgetReact(widget);
        RelativePosition targetPosition = scanRelativePosi(curPosition);
        RelativePosition absolutePosition = scanAbsolutePosi(curPosition);
        // With nothing above it, the widget goes to the start page and keeps its design rectangle.
        if (targetPosition == null) {
            widget.setPageIndex(startPage);
            curPosition.setStartPageIndex(startPage);
            return;
        }

        // Example: target designed at 100..200 and widget at 230 give a gap of 30; if the target
        // was rendered down to 500, the widget starts at 530.
        double relativeY = calcRelativeY(curPosition, targetPosition);
        double curY1 = relativeY + targetPosition.getrY2();
        //融合时强制使用同一页（解决跨页融合后，元素可能包含在一个Y坐标内，而页码不同的情况）
        boolean relativeTargetFirstPage = false;
        // A negative gap means the widget starts above the target's design bottom, which
        // isReferenceTarget allows only when both overlap in x and y.
        if(relativeY < 0){
            //rich_text需要单独处理
            if ("DataGrid".equals(targetPosition.widgetType)
                    || "LayoutGrid".equals(targetPosition.widgetType)
                    || "RichText".equals(targetPosition.widgetType) ) {
                // For these types the base formula applies even if a subclass overrides
                // calcRelativeY.
                relativeY = curPosition.getdY1() - targetPosition.getdY2();
                curY1 = relativeY + targetPosition.getrY2();
            }else {
                // Other targets keep the offset from the target's top and place the widget on the
                // target's start page. Example: target top 100 and widget 140 give offset 40; if
                // the target's copy on that page sits at y 300, the widget starts at 340.
                relativeTargetFirstPage = true;
                relativeY = curPosition.getdY1() - targetPosition.getdY1();
                curY1 = relativeY + targetPosition.getrY1();
                //targetPosition为Table融合后使用表题所在那页
                PWPage pwPage = this.pagePools.get(targetPosition.getStartPageIndex());
                List<AbstractPrintWidget> children;
                // The first child on that page with the target's id supplies the y; without one,
                // the target's rendered top rY1 stays in use.
                if(pwPage != null && (children = pwPage.getChildren()) != null && !children.isEmpty()){
                    for (AbstractPrintWidget tempWidget : children) {
                        if(StringUtils.equals(targetPosition.getId(), tempWidget.getId())){
                            curY1 = relativeY + tempWidget.getRectangle().getY();
                            break;
                        }
                    }
                }
            }
        }

        // Stays -1 when no every-page widget lies above; on a page break, -1 selects
        // calcNewPageStartY.
        int yFromEvery = -1;
        if (absolutePosition != null) {
            yFromEvery = calYByAbsolutePosi(curPosition, absolutePosition);
            // When the every-page widget renders lower than the target's rendered bottom, the
            // start follows the every-page layout instead.
            if (absolutePosition.rY2 > targetPosition.rY2) {
                curY1 = yFromEvery;
            }
        }

        double quarkHeight;
        // Usable height stops above the footer; the room left below curY1 decides how much of a
        // growable widget must fit now.
        double pageHeight = emptyPage.getRectangle().getHeight() - getFooterHeight(targetPosition.getId());
        double maxRemainHeight = pageHeight - curY1;

        // Example with pageHeight 1000: at curY1 900, 100 is left, so an 80 slice gives curY2 980
        // and fits. At curY1 950 only 50 remain, so a grid must fit its full height, say 300,
        // giving 1250 and a page break.
        if (widget instanceof PWText) {
            if(((PWText) widget).isAdjustHeight() && maxRemainHeight >= textQuarkHeight){
                quarkHeight = textQuarkHeight;
            }else{
                quarkHeight = widget.getRectangle().getHeight();
            }
        } else if (widget instanceof AbstractPWGrid) {
            if(maxRemainHeight < textQuarkHeight){
                quarkHeight = widget.getRectangle().getHeight();
            }else{
                quarkHeight = textQuarkHeight;
            }
        } else {
            quarkHeight = widget.getRectangle().getHeight();
        }

        double curY2 = curY1 + quarkHeight;
        int curPageIndex = targetPosition.getPageIndex();
        // In the top-offset case the page is the target's start page, so a target spread over
        // pages hosts the widget where it began.
        if(relativeTargetFirstPage){
            curPageIndex = targetPosition.getStartPageIndex();
        }
        if (curY2 > pageHeight) {
            curPageIndex += 1;
            widget.setPageIndex(curPageIndex);
            curPosition.setStartPageIndex(curPageIndex);
            // On the new page x returns to the design x, and y is the every-page-derived start if
            // there is one, otherwise calcNewPageStartY.
            rectangle.setRect(curPosition.getdX1(), (yFromEvery < 0 ? (calcNewPageStartY(curPosition, targetPosition)) : yFromEvery), rectangle.getWidth(), rectangle.getHeight());
        } else {
            widget.setPageIndex(curPageIndex);
            curPosition.setStartPageIndex(curPageIndex);
            // A widget may not start inside the header.
            if (curY1 < getHeaderHeight()) {
                curY1 = getHeaderHeight();
            }
            rectangle.setRect(curPosition.getdX1(), curY1, rectangle.getWidth(), rectangle.getHeight());
        }
        widget.setRectangle(rectangle);
    }

    /**
     * Start y on a fresh page: here, directly below the header.
     */
    protected double calcNewPageStartY(RelativePosition curPosition, RelativePosition targetPosition) {
        return getHeaderHeight();
    }


    /**
     * Design gap between the widget's top and the target's bottom; negative when they overlap
     * vertically.
     */
    protected double calcRelativeY(RelativePosition curPosition, RelativePosition targetPosition) {
        return curPosition.getdY1() - targetPosition.getdY2();
    }

    /**
     * Files a placed widget into the page for its index, at least startPage, creating a copy of
     * the empty page when needed.
     */
    public void cacheOutPutWidget(AbstractPrintWidget widget) {
        int pageIndex = widget.getPageIndex();
        if(pageIndex < startPage){
            pageIndex = startPage;
        }
        PWPage pwPage = pagePools.get(pageIndex);

        if (pwPage == null) {
            pwPage = (PWPage) emptyPage.copy();
            pwPage.setPageIndex(pageIndex);
            pagePools.put(pageIndex, pwPage);
            pwPage.setDesignPageIndex(getDesignPageIndex());
            // The new page is counted before the check, so with a limit of 50 the 51st distinct
            // page throws; pages kept from earlier design pages count too.
            if(pagePools.size() > pageLimit){
                throw new PrintException("2", String.format(ResManager.loadKDString("Pdf输出页超出限制：%s页", "RelativeContext_0", "bos-print-core",
                        new Object[0]), pageLimit));
            }
        }
        pwPage.getChildren().add(widget);

    }

    /**
     * Design y at which outputGrid should start below the every-page widgets, or -1 when none
     * apply.
     */
    public int scanYFromEveryPagePool(AbstractPrintWidget outputGrid) {
        RelativePosition curPosition = findPosition(outputGrid);
        RelativePosition targetPosition = scanAbsolutePosi(curPosition);
        return calYByAbsolutePosi(curPosition, targetPosition);
    }

    public Map<String, List<AbstractPrintWidget>> getWidgetPool() {
        if (widgetPool == null) {
            widgetPool = new HashMap<>();
        }
        return widgetPool;
    }

    public void addWidget(String key, AbstractPrintWidget widget) {
        Map<String, List<AbstractPrintWidget>> widgetPool = getWidgetPool();
        if (widgetPool.containsKey(key)) {
            widgetPool.get(key).add(widget);
        } else {
            List list = new ArrayList();
            list.add(widget);
            widgetPool.put(key, list);
        }
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    /**
     * The id is not used here; this and the other two footer getters return the same footerHeight.
     */
    public int getFooterHeight(String widgetId) {
        return footerHeight;
    }
    
    public int getCurFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * An unrecorded widget gets a fresh position that is not added to positions, so nothing set on
     * it is kept.
     */
    protected RelativePosition findPosition(AbstractPrintWidget widget) {
        Integer index = positionMap.get(widget.getId());
        if (index == null) {
            return createRelativePosition(widget);
        }
        return positions.get(index);
    }

    /**
     * Edges that only touch do not count as overlap, on either axis.
     */
    private boolean isXIntersect(RelativePosition target, RelativePosition cur) {
        if (cur.getdX2() <= target.getdX1() || cur.getdX1() >= target.getdX2()) {
            return false;
        }
        return true;
    }

    private boolean isYIntersect(RelativePosition target, RelativePosition cur) {

        if (cur.getdY1() >= target.getdY2() || cur.getdY2() <= target.getdY1()) {
            return false;
        }
        return true;

    }

    /**
     * Among qualifying positions above the widget, picks the one on the highest page, then the one
     * with the largest rendered bottom on that page; on a full tie the earlier record wins.
     */
    protected RelativePosition scanRelativePosi(RelativePosition curPosition) {
        RelativePosition targetPosition = null;
        for (RelativePosition temPoi : positions) {
            // 页眉、页脚当前不参与关联
            if ("Header".equals(temPoi.widgetType) || "Footer".equals(temPoi.widgetType)) {
                continue;
            }
            // 自身跳过
            if (StringUtils.equals(curPosition.getId(), temPoi.getId())) {
                continue;
            }
            // 每页或末页绘制的元素跳过
            if (temPoi.getAtPage() == PrintAtPage.All || temPoi.getAtPage() == PrintAtPage.Last) {
                continue;
            }
            // 固定内容不参与关联
            if ("DataGrid_Fix".equals(temPoi.widgetType)) {
                continue;
            }
            // 目标在自身上侧
            if (!isReferenceTarget(temPoi, curPosition)) {
                continue;
            }
            if (targetPosition == null) {
                targetPosition = temPoi;
            } else {
                if (temPoi.getPageIndex() > targetPosition.getPageIndex()) {
                    targetPosition = temPoi;
                } else if (temPoi.getPageIndex() == targetPosition.getPageIndex() && temPoi
                        .getrY2() > targetPosition.getrY2()) {
                    targetPosition = temPoi;
                }
            }
        }
        return targetPosition;
    }

    /**
     * Among every-page widgets above the current one, picks the one with the largest design
     * bottom.
     */
    protected RelativePosition scanAbsolutePosi(RelativePosition curPosition) {
        RelativePosition targetPosition = null;
        for (RelativePosition temPoi : positions) {
            // 页眉、页脚不参与关联
            if ("Header".equals(temPoi.widgetType) || "Footer".equals(temPoi.widgetType)) {
                continue;
            }
            // 每页绘制的元素才计算
            if (temPoi.getAtPage() != PrintAtPage.All) {
                continue;
            }
            // 目标在自身上侧
            if (!isReferenceTarget(temPoi, curPosition)) {
                continue;
            }
            if (targetPosition == null) {
                targetPosition = temPoi;
            } else {
                if (temPoi.getdY2() > targetPosition.getdY2()) {
                    targetPosition = temPoi;
                }
            }
        }
        return targetPosition;
    }


    /**
     * Finds the body widget whose design top is closest below the every-page block while still
     * above the current widget, and returns that top as an int; if none, it returns the current
     * widget's own design top. Every-page widgets, the header and the widget itself are skipped.
     * Example: every-page bottom 120, with candidates at 150 and 300 above a widget at 400, gives
     * 150.
     */
    protected int calYByAbsolutePosi(RelativePosition curPosition, RelativePosition absolutePosi) {
        Map<String, List<AbstractPrintWidget>> widgetPool = getWidgetPool();
        List<AbstractPrintWidget> everyPagePrintWidgets = widgetPool.get(PrintAtPage.All.getCode());
        // -1 tells callers that no every-page start applies.
        if (everyPagePrintWidgets == null || everyPagePrintWidgets.isEmpty()) {
            return -1;
        }

        if (absolutePosi == null) {
            return -1;
        }

        RelativePosition minPosition = null;
        for (RelativePosition temPoi : positions) {
            // 每页绘制的元素跳过
            if (temPoi.getAtPage() == PrintAtPage.All) {
                continue;
            }
            // 页眉
            if (StringUtils.equals(temPoi.widgetType, "Header")) {
                continue;
            }
            if (StringUtils.equals(curPosition.getId(), temPoi.getId())) {
                continue;
            }
            // 需位于每页绘制元素的下方
            if (temPoi.dY1 < absolutePosi.dY2) {
                continue;
            }
            // 目标在自身上侧
            if (!isReferenceTarget(temPoi, curPosition)) {
                continue;
            }
            if (minPosition == null) {
                minPosition = temPoi;
            } else {
                if (temPoi.dY1 < minPosition.dY1) {
                    minPosition = temPoi;
                }
            }
        }

        double startY = curPosition.getOriDY1();

        if (minPosition != null) {
            startY = minPosition.getOriDY1();
        }
        return (int) (startY);
    }

    /**
     * A target counts when it ends at or above the widget's top, or when both overlap in x and y
     * and the widget's top is strictly lower than the target's. Example: target 100..200 over x
     * 0..50 and widget top 150 over x 20..80 qualifies; over x 60..80 it does not.
     */
    protected boolean isReferenceTarget(RelativePosition target, RelativePosition cur) {
        if (cur.getdY1() >= target.getdY2()) {
            return true;
        } else {
            if (!isXIntersect(target, cur)) {
                return false;
            }
            if (!isYIntersect(target, cur)) {
                return false;
            }
            if (cur.getdY1() <= target.getdY1()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A data grid with sub-grids is measured as one block. Sub-grids at the same x stack below and
     * add height; others sit beside, add width and raise height to the larger one. Example: main
     * 200x100 at x 10, a sub-grid at x 10 of height 50 and one at x 210 of 100x80 give 300x150.
     */
    protected Rectangle getWidgetReact(AbstractPrintWidget widget) {
        Rectangle rectangle = widget.getRectangle();
        if (widget instanceof PWDataGrid) {
            PWDataGrid pwDataGrid = (PWDataGrid) widget;
            List<PWDataGrid> subDataGrids = pwDataGrid.getSubDataGrids();
            if (subDataGrids != null && subDataGrids.size() > 0) {
                int width = rectangle.width;
                int height = rectangle.height;
                for (PWDataGrid subGrid : subDataGrids) {
                    Rectangle subRectangle = subGrid.getRectangle();
                    if (subRectangle.x == rectangle.x) {
                        height += subRectangle.height;
                    } else {
                        width += subRectangle.width;
                        height = Math.max(subRectangle.height, height);
                    }
                }
                return new Rectangle(rectangle.x, rectangle.y, width, height);
            }
        }
        return rectangle;
    }

    /**
     * One widget's design box (d values), its last rendered vertical range (r values), its page
     * and its print-at-page setting, as used by the scans.
     */
    protected static class RelativePosition {
        // 控件id
        private String id;
        // 控件类型
        protected String widgetType;
        // 在第几页
        private int pageIndex;
        // 起始页
        private int startPageIndex;
        
        private int designPageIndex;
        // x坐标值
        private double dX1;
        private double dX2;
        // 设计时的 y坐标值
        private double dY1;
        private double dY2;
        // 用来渲染的 y坐标值
        private double rY1;
        private double rY2;
        // 页范围
        private PrintAtPage atPage;

        RelativePosition(AbstractPrintWidget widget) {
            this.id = widget.getId();
            this.widgetType = widget.getType();
            if (widget instanceof PWDataGrid) {
                PWDataGrid dataGrid = (PWDataGrid) widget;
                boolean isMergeSummary = false;
                for (int i = 0; i < dataGrid.getRowsCount(); i++) {
                    // 2: 明细行
                    if (dataGrid.getRow(i).getRowType() == 2 && StringUtils.isNotBlank(((PWDetailRow)dataGrid.getRow(i)).getMergeByField())) {
                        isMergeSummary = true;
                        break;
                    }
                }
                // 是否占据固定单元格
                if(dataGrid.isFixedRowAtPage() && !isMergeSummary){
                    this.widgetType += "_Fix";
                }
            }
            this.pageIndex = widget.getPageIndex();
            Rectangle rectangle = widget.getRectangle();
            this.dX1 = rectangle.getX();
            this.dX2 = this.dX1 + rectangle.getWidth();
            this.dY1 = rectangle.getY();
            this.dY2 = this.dY1 + rectangle.getHeight();
            this.atPage = widget.getPrintAtPage();
            // Sub-grids at the same x add their height to the bottom, and others add their width.
            // A grid beside the main one adds only the height it has beyond the main rectangle:
            // main height 100 and side sub-grid 130 add 30.
            if (widget instanceof PWDataGrid) {
                PWDataGrid pwDataGrid = (PWDataGrid) widget;
                List<PWDataGrid> subDataGrids = pwDataGrid.getSubDataGrids();
                if (subDataGrids != null && subDataGrids.size() > 0) {
                    for (PWDataGrid subGrid : subDataGrids) {
                        Rectangle subRectangle = subGrid.getRectangle();
                        if (subRectangle.x == rectangle.x) {
                            this.dY2 += subRectangle.height;
                        } else {
                            this.dX2 += subRectangle.width;
                            if (subRectangle.height > rectangle.height) {
                                this.dY2 += (subRectangle.height - rectangle.height);
                            }
                        }
                    }
                }
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }


        public int getStartPageIndex() {
            return startPageIndex;
        }

        /**
         * Only the first non-zero value sticks, so this holds the page the widget was first placed
         * on.
         */
        public void setStartPageIndex(int startPageIndex) {
        	if(this.startPageIndex == 0){
        		this.startPageIndex = startPageIndex;
			}
        	
        }

        public int getDesignPageIndex() {
            return designPageIndex;
        }

        public void setDesignPageIndex(int designPageIndex) {
            this.designPageIndex = designPageIndex;
        }

        public double getdX1() {
            return dX1;
        }

        public void setdX1(double dX1) {
            this.dX1 = dX1;
        }

        public double getdX2() {
            return dX2;
        }

        public void setdX2(double dX2) {
            this.dX2 = dX2;
        }

        public double getdY1() {
            return dY1;
        }

        public void setdY1(double dY1) {
            this.dY1 = dY1;
        }

        public double getdY2() {
            return dY2;
        }

        public void setdY2(double dY2) {
            this.dY2 = dY2;
        }

        public double getrY1() {
            return rY1;
        }

        public void setrY1(double rY1) {
            this.rY1 = rY1;
        }

        public double getrY2() {
            return rY2;
        }

        public void setrY2(double rY2) {
            this.rY2 = rY2;
        }

        public PrintAtPage getAtPage() {
            return atPage;
        }

        public void setAtPage(PrintAtPage atPage) {
            this.atPage = atPage;
        }

        /**
         * Same value as getdY1.
         */
        public double getOriDY1() {
            return this.dY1;
        }
    }

	public int getStartPage() {
		return startPage;
	}
}
