package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State of one workbook export: the page total, and where the cells waiting for it are (sheet
 * name -> points of row x and column y).
 */
public class XlsContext {

    private int pageTotal;

    private Set<String> pageTotalIdSet = new HashSet<>();

    /**
     * Maps a sheet name to the positions of its type 5 cells. XlsHelper.outputCell fills it and
     * creates each sheet's list when that sheet records its first cell.
     */
    private Map<String, List<Point>> pageTotalIndxMap = new HashMap<>();

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public Set<String> getPageTotalIdSet() {
        return pageTotalIdSet;
    }

    public Map<String, List<Point>> getPageTotalIndxMap() {
        return pageTotalIndxMap;
    }
}
