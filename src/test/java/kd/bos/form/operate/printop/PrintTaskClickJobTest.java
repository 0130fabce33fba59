package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.print.PrintOperationHelper;
import kd.bos.form.plugin.print.PrintTaskClick;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.PrintJob;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;

/** J10: a list's print preview runs as a background task; clicking the finished task opens the preview of its PDF. */
class PrintTaskClickJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(100201L, "j10_tpl", 100001L, 100002L);
    }

    @Test
    @SuppressWarnings("unchecked")
    void clickOnTheFinishedTaskOpensThePreview() {
        PrintOpFixture.bill(100001L, "C");
        PrintOpFixture.bill(100002L, "C");
        PrintOpFixture.template(100201L, "j10_tpl", true);
        ListView list = PrintOpFixture.openList(100001L, 100002L);
        list.mainView = new FormView(new FormShowParameter(), new FormDataModel(new MainEntityType("bos_portal")));

        assertTrue(list.invokeOperation("printpreview").isSuccess(), String.valueOf(list.notifications));
        FormShowParameter progress = list.shownForms.get(0);
        assertEquals("bos_printing", progress.getFormId());
        // the background task of the progress form prints the jobs it was handed
        Map<String, Object> printParam = (Map<String, Object>) progress.getCustomParam("printParam");
        String taskId = PrintOperationHelper.printNewTpl(new PrintOperationHelper.PrintOperateParam(list.getPageId(),
                PrintOpFixture.BILL, "j10_task", "", "", null, null,
                SerializationUtils.fromJsonStringToList((String) printParam.get("newPrintJobs"), PrintJob.class), null));
        TaskInfo task = new TaskInfo();
        task.setId("j10_schedule");
        task.setTaskEnd(true);
        task.setData("{\"success\":\"true\",\"taskId\":\"" + taskId + "\"}");
        TaskClientProxy.putTask(task);
        JobFormInfo info = new JobFormInfo();
        info.setParentPageId(list.getPageId());

        new PrintTaskClick().click(new ClickEventArgs(list.mainView, "j10_schedule", info));

        assertEquals(2, list.shownForms.size());
        FormShowParameter preview = list.shownForms.get(1);
        assertEquals("bos_printpreview", preview.getFormId());
        assertTrue(((String) preview.getCustomParam("src")).contains("/api/print/download.do?taskId=j10_task&attachId="));
        assertEquals(false, TaskClientProxy.isFollowed("j10_schedule"));
    }
}
