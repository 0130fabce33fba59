package kd.bos.print.core.model.widget.runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.PageObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;

/**
 * Relative context of splice printing: the leading widgets of a design page that still fit on
 * the last printed page of the previous design page are printed there, and grids stopped by a
 * page break keep their row iterator so they resume where they stopped.
 */
public class SpliceRelativeContext extends RelativeContext {

    private final PageObject pageObject;

    /**
     * The design page being laid out, with copies of its widgets at their design positions.
     */
    private PWPage calPage;

    /**
     * Page that receives the parts of spliced widgets that overflow the previous page.
     */
    private PWPage newPage;

    /**
     * Copies of the widgets that go onto the previous page.
     */
    private final List<AbstractPrintWidget> designWidgetToPage = new ArrayList<>(10);

    /**
     * Widgets already placed on the new page.
     */
    private final List<AbstractPrintWidget> runningWidgetToPage = new ArrayList<>(10);

    /**
     * Design-position copies of widgets split by a page break during splicing.
     */
    private final List<AbstractPrintWidget> splicePagingWidget = new ArrayList<>(10);

    /**
     * Grid id to the row iterator where the grid stopped.
     */
    private final Map<String, Object> gridDataMap = new HashMap<>(16);

    private Object group;

    private boolean skipGrid;

    private double lastRemainHeight;

    private boolean startSplicePrint;

    public SpliceRelativeContext(PWPage emptyPage, PageObject pageObject) {
        // The first page number comes from the page object.
        super(emptyPage, pageObject.getStartPage());
        this.pageObject = pageObject;
    }

    public PageObject getPageObject() {
        return pageObject;
    }

    /**
     * Writes the inherited start page so later pages are numbered from the new value.
     */
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public PWPage getCalPage() {
        return calPage;
    }

    public void setCalPage(PWPage calPage) {
        this.calPage = calPage;
    }

    public PWPage getNewPage() {
        return newPage;
    }

    /**
     * Starts the page that takes what no longer fits on the previous page: the design page
     * without its widgets.
     */
    public void initNewPage(PWPage page) {
        // The copy's child list is replaced, so the given page keeps its own children.
        newPage = (PWPage) page.copy();
        newPage.setChildren(new ArrayList<>());
        // Only widgets of the current new page are tracked here.
        runningWidgetToPage.clear();
    }

    public boolean isStartNewPage() {
        // A created page counts as started only once a widget has been added to it.
        return newPage != null && !newPage.getChildren().isEmpty();
    }

    public void addWidgetToNewPage(AbstractPrintWidget widget) {
        // Created on first use from the empty page.
        if (newPage == null) {
            initNewPage(emptyPage);
        }
        newPage.getChildren().add(widget);
        runningWidgetToPage.add(widget);
    }

    public void addWidgetToDesignPageQ(AbstractPrintWidget widget) {
        designWidgetToPage.add(widget);
    }

    public List<AbstractPrintWidget> getDesignWidgetToPage() {
        return designWidgetToPage;
    }

    public List<AbstractPrintWidget> getRunningWidgetToPage() {
        return runningWidgetToPage;
    }

    public void addWidgetToSplicePagingWidget(AbstractPrintWidget widget) {
        splicePagingWidget.add(widget);
    }

    public List<AbstractPrintWidget> getSplicePagingWidget() {
        return splicePagingWidget;
    }

    public Map<String, Object> getGridDataMap() {
        return gridDataMap;
    }

    public void setGridDataMap(String gridId, Object iterator) {
        gridDataMap.put(gridId, iterator);
    }

    public Object getGroup() {
        return group;
    }

    public void setGroup(Object group) {
        this.group = group;
    }

    public boolean isSkipGrid() {
        return skipGrid;
    }

    public void setSkipGrid(boolean skipGrid) {
        this.skipGrid = skipGrid;
    }

    public void setLastRemainHeight(double lastRemainHeight) {
        this.lastRemainHeight = lastRemainHeight;
    }

    public void setStartSplicePrint(boolean startSplicePrint) {
        this.startSplicePrint = startSplicePrint;
    }

    /**
     * Height left under the content of the last printed page, above its footer. Example: page
     * 1000, footer 50, content down to 700 leaves 250.
     */
    public double calLastPageRemainHeight(int lastDesignPageFooterH) {
        // With no printed page there is no room left to splice into.
        if (pagePools.isEmpty()) {
            return 0;
        }
        // The cast needs pagePools to be a TreeMap; lastEntry is the page with the highest number.
        PWPage lastPage = ((TreeMap<Integer, PWPage>) pagePools).lastEntry().getValue();
        double maxY = RelativeContextUtils.lastDesignPageMaxY(lastPage);
        return emptyPage.getRectangle().getHeight() - lastDesignPageFooterH - maxY;
    }

    /**
     * Distance from the header down to where the spliced widgets start on the previous page.
     */
    public double getPrePageWidgetMargin() {
        int header = calPage == null ? getHeaderHeight() : RelativeContextUtils.getPageHeaderOrFooterHeight(calPage, true);
        // Example: page 1000, footer 50, remaining 250, header 40 puts the widgets 660 below the
        // header.
        return emptyPage.getRectangle().getHeight() - getCurFooterHeight() - lastRemainHeight - header;
    }

    /**
     * Whether the widget no longer fits in what is left of the previous page.
     */
    public boolean isRemainPageUseUp(AbstractPrintWidget widget) {
        // Before splice printing starts every widget counts as not fitting; a widget exactly as
        // tall as the remaining height still fits.
        return !startSplicePrint || widget.getRectangle().getHeight() > lastRemainHeight;
    }

    /**
     * A grid stopped on this design page does not stop the widgets of the next one.
     */
    @Override
    public void finishDesignPage() {
        super.finishDesignPage();
        // Reset after the base step so the next design page starts unblocked.
        skipGrid = false;
    }

    /**
     * Forgets the printed pages and splice state; the next design page starts a fresh page.
     */
    public void clear() {
        pagePools.clear();
        finishDesignPage();
        designWidgetToPage.clear();
        runningWidgetToPage.clear();
        splicePagingWidget.clear();
        gridDataMap.clear();
        group = null;
        skipGrid = false;
        // The next addWidgetToNewPage builds a fresh page from the empty page.
        newPage = null;
    }
}
