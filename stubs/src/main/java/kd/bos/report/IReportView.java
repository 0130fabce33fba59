/* Stand-in for the platform's kd.bos.report.IReportView: a report page. */
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    void requestGridInfo();
}
