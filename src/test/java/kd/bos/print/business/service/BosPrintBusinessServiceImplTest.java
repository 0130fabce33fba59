/*
 * Runs one bill print from start to finish. A sales-order row and a template whose data comes from
 * BosPrintServiceImplTest.template are stored, a print parameter with one billForm task is
 * exported as PDF through doPrint, and the task result saved under the given id is read back.
 */
package kd.bos.print.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.service.BosPrintServiceImplTest;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

class BosPrintBusinessServiceImplTest {

    /** A print parameter from a bill operation is printed by the print service; its files are found under the given task id. */
    @Test
    void doPrintLeavesTheFilesUnderTheTaskId() {
        // The merge keyed on fid lets the test run again over an existing row.
        DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno) key (fid) values (?, ?)",
                new Object[] { 9101L, "SO-9101" });
        // The template row gets its fdata from the helper in the print service test, so both tests
        // use the same template content.
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, fdata) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { "tpl_9101", "tpl_9101", "demo_salesorder", "B", BosPrintServiceImplTest.template("tpl_9101", false, null) });

        PrintTask task = new PrintTask();
        task.setFormId("demo_salesorder");
        task.setTplId("tpl_9101");
        task.setPkIds(Collections.<Object>singletonList(9101L));
        task.setPrintType("billForm");
        PrintParam param = new PrintParam();
        param.setBillFormId("demo_salesorder");
        param.setPrintLang("zh_CN");
        param.setExpType("pdf");
        param.setTaskList(Collections.singletonList(task));

        // The caller supplies the task id, and the result is expected to be stored under it.
        String taskId = new BosPrintBusinessServiceImpl().doPrint("task_9101", param);

        assertEquals("task_9101", taskId);
        // The stored result is looked up by the task id alone; at least one attachment is expected
        // from the PDF export.
        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult("task_9101");
        List<PrtTaskResult.Attach> files = result.getAttach();
        assertFalse(files.isEmpty());
    }
}
