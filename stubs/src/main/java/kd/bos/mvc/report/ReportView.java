/* Stand-in for the platform's kd.bos.mvc.report.ReportView: a report page with its grid "reportlistap" and the query
   it ran (see FormView). */
package kd.bos.mvc.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.export.IExportExcelOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;

public class ReportView extends FormView implements IReportView, IExportExcelOperate {
    /** How many times the grid's column info was asked for. */
    public int gridInfoRequests;

    private final ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(FormShowParameter showParameter, IDataModel model, ReportListModel reportModel) {
        super(showParameter, model);
        addControl(new ReportList("reportlistap", reportModel));
    }

    public ReportList getReportList() {
        return getControl("reportlistap");
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void requestGridInfo() {
        gridInfoRequests++;
    }
}
