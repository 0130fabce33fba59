/* Stand-in for the platform's kd.bos.servicehelper.PrintServiceHelper: the platform's legacy print service. The
   stand-in has no legacy (form-metadata) print engine: each request to it is recorded (in memory, and in the program
   log) and accepted; a file URL names the recorded request on this machine's web context. Print-module templates are
   printed by the project's own print service. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.url.UrlService;

public class PrintServiceHelper {

    private static final Log log = LogFactory.getLog(PrintServiceHelper.class);

    /** The requests made: {method name, arguments...}. */
    private static final List<Object[]> REQUESTS = new CopyOnWriteArrayList<>();

    public static List<Object[]> getRecordedRequests() {
        return REQUESTS;
    }

    private static int record(Object... request) {
        log.info("legacy print request: {}", request[0]);
        REQUESTS.add(request);
        return REQUESTS.size() - 1;
    }

    private static String fileUrl(int request, String type) {
        return UrlService.getDomainContextUrl() + "/print/legacy." + type + "?request=" + request;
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
        if (jobs != null && !jobs.isEmpty()) {
            record("execPrint", taskId, printType, jobs, extParam);
        }
        return taskId;
    }

    public static String createPdfUrl(List<PrintJob> jobs) {
        return fileUrl(record("createPdfUrl", jobs), "pdf");
    }

    public static String createXlsUrl(List<PrintJob> jobs) {
        return fileUrl(record("createXlsUrl", jobs), "xls");
    }

    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templateId, String printerId,
            boolean preview, boolean splitEntry) {
        record("createScriptPrintJob", formId, billPkId, templateId, printerId, preview, splitEntry);
        return true;
    }
}
