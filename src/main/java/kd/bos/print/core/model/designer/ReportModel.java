/*
 * Holds what a template produces for printing: its design pages in the order they were added, the
 * paper settings, and a flag for rich text.
 */
package kd.bos.print.core.model.designer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * A template read for printing: its design pages and paper settings.
 */
public class ReportModel implements Serializable {

    /**
     * The page list is created with the model and returned live by `getPages`.
     */
    private List<IR1Page> pages = new ArrayList<>();

    /**
     * Null until `setR1PrintInfo` is called.
     */
    private R1PrintInfo r1PrintInfo;

    private boolean hasRichText;

    public void addPage(IR1Page page) {
        // Pages are appended with no check for null or duplicates.
        pages.add(page);
    }

    public List<IR1Page> getPages() {
        return pages;
    }

    public R1PrintInfo getR1PrintInfo() {
        return r1PrintInfo;
    }

    public void setR1PrintInfo(R1PrintInfo r1PrintInfo) {
        this.r1PrintInfo = r1PrintInfo;
    }

    public boolean hasRichText() {
        return hasRichText;
    }

    public void setHasRichText(boolean hasRichText) {
        this.hasRichText = hasRichText;
    }
}
