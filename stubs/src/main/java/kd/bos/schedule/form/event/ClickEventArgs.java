/* Stand-in for the platform's kd.bos.schedule.form.event.ClickEventArgs: the user clicked a background task's entry. */
package kd.bos.schedule.form.event;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.schedule.form.JobFormInfo;

public class ClickEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String taskId;
    private final JobFormInfo jobFormInfo;

    public ClickEventArgs(IFormView mainView, String taskId, JobFormInfo jobFormInfo) {
        super(mainView);
        this.taskId = taskId;
        this.jobFormInfo = jobFormInfo;
    }

    public IFormView getMainView() {
        return (IFormView) getSource();
    }

    public String getTaskId() {
        return taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }
}
