/* Stand-in for the platform's kd.bos.schedule.form.TaskClientProxy: the background tasks of the session (a started
   one runs at once), and the ones the client still follows. */
package kd.bos.schedule.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Set<String> FOLLOWED = Collections.synchronizedSet(new LinkedHashSet<>());

    /** A task was started (or its state changed); the client follows it. */
    public static void putTask(TaskInfo task) {
        TASKS.put(task.getId(), task);
        FOLLOWED.add(task.getId());
    }

    /** Starts a background task: the client follows it and its job runs (here at once, in the caller's thread);
     *  the job's answer becomes the task's data and the task ends. */
    public static void startTask(TaskInfo task, Supplier<String> job) {
        putTask(task);
        task.setData(job.get());
        task.setTaskEnd(true);
    }

    public static TaskInfo getTask(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }

    public static boolean isFollowed(String taskId) {
        return FOLLOWED.contains(taskId);
    }

    /** The tasks the client follows (its task list), oldest first. */
    public static List<String> getFollowedTasks() {
        synchronized (FOLLOWED) {
            return new ArrayList<>(FOLLOWED);
        }
    }

    /** The client stops following the task. */
    public static void delTask(IFormView view, String taskId) {
        FOLLOWED.remove(taskId);
    }
}
