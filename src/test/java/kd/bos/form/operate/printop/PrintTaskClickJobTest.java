/*
 * Runs a list's print preview through the progress form's background task, then through
 * PrintTaskClick, the handler for a click on a task. A shared helper seeds two bills and a
 * template and opens the list over them. It also attaches a main view, which the click event
 * carries. Each test takes the newest followed task id from TaskClientProxy. One test expects the
 * preview form with the PDF's download source and the task no longer followed. The other deletes
 * the template before the task runs and expects one error message instead.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.print.PrintTaskClick;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;

/** A list's print preview runs as a background task; clicking the finished task opens the preview of its PDF. */
class PrintTaskClickJobTest {

    @AfterEach
    void cleanUp() {
        // Uses the same ids that listWithTemplate seeds.
        PrintOpFixture.cleanUp(100201L, "j10_tpl", 100001L, 100002L);
    }

    @Test
    void clickOnTheFinishedTaskOpensThePreview() {
        ListView list = listWithTemplate();

        assertTrue(list.invokeOperation("printpreview").isSuccess(), String.valueOf(list.notifications));
        FormShowParameter progress = list.shownForms.get(0);
        assertEquals("bos_printing", progress.getFormId());
        // the progress form starts the background task that prints the jobs it was handed, and previews its PDF
        PrintOpFixture.openProgress(progress);
        // The task started by the progress form is the newest one followed.
        String taskId = lastTask();
        assertTrue(TaskClientProxy.isFollowed(taskId));
        // The second shown form is the preview the task opened for its PDF. Its src is compared
        // with the clicked preview below.
        assertEquals(2, list.shownForms.size(), String.valueOf(list.messages));

        // The click carries the main view, the task id and the task's job form info, read back
        // from TaskClientProxy.
        new PrintTaskClick().click(new ClickEventArgs(list.mainView, taskId, TaskClientProxy.getTask(taskId).getJobFormInfo()));

        assertEquals(3, list.shownForms.size());
        FormShowParameter preview = list.shownForms.get(2);
        assertEquals("bos_printpreview", preview.getFormId());
        assertTrue(((String) preview.getCustomParam("src")).contains("/api/print/download.do?taskId="), (String) preview.getCustomParam("src"));
        // The preview opened by the click has the same download source as the one the task opened
        // itself.
        assertEquals((String) list.shownForms.get(1).getCustomParam("src"), preview.getCustomParam("src"));
        // Handling the click stops following the task.
        assertEquals(false, TaskClientProxy.isFollowed(taskId));
    }

    @Test
    void aTemplateGoneBeforeTheTaskRunsGivesTheTaskError() {
        ListView list = listWithTemplate();
        assertTrue(list.invokeOperation("printpreview").isSuccess(), String.valueOf(list.notifications));
        // The template is deleted after the operation but before openProgress, so the background
        // task runs without it.
        PrintOpFixture.cleanUp(100201L, "j10_tpl");
        PrintOpFixture.openProgress(list.shownForms.get(0));
        String taskId = lastTask();
        list.messages.clear(); // the progress form showed the error on the list too

        new PrintTaskClick().click(new ClickEventArgs(list.mainView, taskId, TaskClientProxy.getTask(taskId).getJobFormInfo()));

        // Only the progress form is shown: the click opens no preview and reports the task's error
        // as one message.
        assertEquals(1, list.shownForms.size());
        assertEquals(1, list.messages.size());
        assertTrue(list.messages.get(0).startsWith("error: 打印预览报错:"), list.messages.get(0));
    }

    /**
     * Seeds bills 100001 and 100002 and template j10_tpl with true, opens the list over both
     * bills, and gives it a bos_portal main view for the click event.
     */
    private static ListView listWithTemplate() {
        PrintOpFixture.bill(100001L, "C");
        PrintOpFixture.bill(100002L, "C");
        PrintOpFixture.template(100201L, "j10_tpl", true);
        ListView list = PrintOpFixture.openList(100001L, 100002L);
        list.mainView = new FormView(new FormShowParameter(), new FormDataModel(new MainEntityType("bos_portal")));
        return list;
    }

    /**
     * The newest task is last in the followed list. An empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private static String lastTask() {
        List<String> followed = TaskClientProxy.getFollowedTasks();
        return followed.get(followed.size() - 1);
    }
}
