/* Stand-in for the platform's kd.bos.report.ReportList: the grid of a report page. */
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.mvc.report.ReportListModel;

public class ReportList extends Control {
    private final ReportListModel reportModel;

    public ReportList(String key, ReportListModel reportModel) {
        super(key);
        this.reportModel = reportModel;
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }
}
