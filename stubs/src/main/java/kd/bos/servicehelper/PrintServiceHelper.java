/* Stand-in for the platform's kd.bos.servicehelper.PrintServiceHelper: the platform's legacy print service. The
   stand-in has no legacy (form-metadata) print engine, so the calls that would render with it refuse with a
   KDBizException; print-module templates are printed by the project's own print service. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;

public class PrintServiceHelper {

    private static KDBizException noLegacyEngine() {
        return new KDBizException("The legacy print engine is not part of this platform stand-in; use a print template of the print module.");
    }

    /** The number of the entity a form is bound to (the form number itself for a form that is its own entity). */
    public static String getRealBillFormId(String formId) {
        DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "entityid",
                new QFilter[] {new QFilter("number", "=", formId)});
        String entityNumber = form == null ? null : MetadataDao.getNumberById(form.getString("entityid"));
        return entityNumber == null ? formId : entityNumber;
    }

    /** No jobs: nothing to render, the task id comes back (the print preview hands its empty list of legacy jobs). */
    public static String execPrint(String taskId, String printType, List<PrintJob> jobs, Map<String, Object> extParam) {
        if (jobs == null || jobs.isEmpty()) {
            return taskId;
        }
        throw noLegacyEngine();
    }

    public static String createPdfUrl(List<PrintJob> jobs) {
        throw noLegacyEngine();
    }

    public static String createXlsUrl(List<PrintJob> jobs) {
        throw noLegacyEngine();
    }

    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templateId, String printerId,
            boolean preview, boolean splitEntry) {
        throw noLegacyEngine();
    }
}
