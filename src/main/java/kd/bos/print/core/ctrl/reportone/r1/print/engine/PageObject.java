package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ExecuteContext;

/**
 * Counts the pages laid out for the record being printed.
 */
public class PageObject {

    /**
     * Pages laid out so far for the current record; zero after resetPage.
     */
    private int totalPageNum;

    /**
     * Starts the count again for the next record.
     */
    public void resetPage() {
        totalPageNum = 0;
    }

    public void addPage() {
        totalPageNum++;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    /**
     * Index of the page the next design page starts on: the one after those already laid out.
     */
    public int getStartPage() {
        // Pages are counted from 0, so this equals the page count: after 3 pages the next one
        // starts at index 3.
        return totalPageNum;
    }

    /**
     * Whether each record must start on a new sheet (duplex printing), so a record with an odd
     * page count gets a blank page.
     */
    public boolean isPageSeparation() {
        return ExecuteContext.get().isPageSeparation();
    }
}
