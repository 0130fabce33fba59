/* Stand-in for the platform's kd.bos.servicehelper.print.NotePrintService: sends print files to a cloud printer.
   No printer is attached to this machine: each job is recorded (in memory, and in the program log) and accepted. */
package kd.bos.servicehelper.print;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.PrintJob;

public class NotePrintService {

    private static final Log log = LogFactory.getLog(NotePrintService.class);

    private static final List<Object[]> JOBS = new CopyOnWriteArrayList<>();

    public static List<Object[]> getRecordedJobs() {
        return JOBS;
    }

    public boolean createPrintJob(String taskId, String attachId, String filePath, LocaleString fileName, Object printerId) {
        log.info("print job: task={}, file={}, printer={}", taskId, filePath, printerId);
        JOBS.add(new Object[] {taskId, attachId, filePath, fileName, printerId});
        return true;
    }

    public boolean createPrintJob(LocaleString name, List<PrintJob> jobs) {
        log.info("print job: {} with {} old-style jobs", name, jobs.size());
        JOBS.add(new Object[] {name, jobs});
        return true;
    }
}
