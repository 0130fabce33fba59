/*
 * Chooses the source of the rows by the page behind the main data source: when that page is a
 * report view, the rows come from the report's list model, and in any other case the bill path of
 * PrintDataProvider is used.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;

/**
 * Data of forms that are not bills: printed from a report page, the main rows are the rows the
 * report shows; otherwise the form's objects are read like bills.
 */
public class ReportDataProvider extends PrintDataProvider {

    private static final long serialVersionUID = 1L;

    @Override
    protected List<DataRowSet> loadFormData(FormDataSource dataSource) {
        // Only a main data source with a page id is looked up in the current session; any other
        // source gets no view and takes the bill path.
        IFormView view = dataSource instanceof MainDataSource && ((MainDataSource) dataSource).getPageId() != null
                ? SessionManager.getCurrent().getView(((MainDataSource) dataSource).getPageId()) : null;
        if (!(view instanceof ReportView)) {
            return super.loadFormData(dataSource);
        }
        ReportListModel listModel = (ReportListModel) ((ReportView) view).getReportList().getReportModel();
        // Reads from index 0 up to the model's row count, so every row the list model holds is
        // printed.
        DynamicObjectCollection reportRows = listModel.getRowData(0, listModel.getRowCount());
        PrintDataHelper helper = new PrintDataHelper();
        // Date masks are prepared only when the row type is a main entity type; otherwise date
        // fields carry no mask format.
        if (reportRows.getDynamicObjectType() instanceof MainEntityType) {
            helper.init((MainEntityType) reportRows.getDynamicObjectType());
        }
        List<DataRowSet> rows = new ArrayList<>(reportRows.size());
        for (DynamicObject reportRow : reportRows) {
            rows.add(helper.toDataRowSet(reportRow, dataSource.getQueryField()));
        }
        return rows;
    }
}
