/* Stand-in for the platform's kd.bos.mvc.report.ReportListModel: the rows a report page shows, held in memory. */
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportListModel {
    private final DynamicObjectCollection rows;

    public ReportListModel(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The rows from start (0-based), at most length of them. */
    public DynamicObjectCollection getRowData(int start, int length) {
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        page.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + length, rows.size())));
        return page;
    }
}
