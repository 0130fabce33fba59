/* Stand-in for the platform's kd.bos.schedule.api.TaskInfo: the state of a background task; its data is JSON; the
   page that started it. */
package kd.bos.schedule.api;

import kd.bos.schedule.form.JobFormInfo;

public class TaskInfo {
    private String id;
    private boolean taskEnd;
    private String data;
    private JobFormInfo jobFormInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public void setJobFormInfo(JobFormInfo jobFormInfo) {
        this.jobFormInfo = jobFormInfo;
    }
}
