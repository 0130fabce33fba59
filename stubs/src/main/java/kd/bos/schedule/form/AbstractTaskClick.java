/* Stand-in for the platform's kd.bos.schedule.form.AbstractTaskClick: base of what runs when the user clicks a
   background task: the task, the main page and the page that started the task. */
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {
    private ClickEventArgs args;
    private String progressPageId;

    public void click(ClickEventArgs e) {
        this.args = e;
    }

    public String getTaskId() {
        return args.getTaskId();
    }

    public JobFormInfo getJobFormInfo() {
        return args.getJobFormInfo();
    }

    public IFormView getMainView() {
        return args.getMainView();
    }

    /** The page that started the task, while it is open. */
    public IFormView getParentView() {
        JobFormInfo info = args.getJobFormInfo();
        return info == null ? null : SessionManager.getCurrent().getView(info.getParentPageId());
    }

    public TaskInfo queryTask() {
        return TaskClientProxy.getTask(getTaskId());
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }

    /** Whether the progress form shown for the task is still open. */
    public boolean isExistProgressForm() {
        return progressPageId != null && SessionManager.getCurrent().getView(progressPageId) != null;
    }
}
