/* Stand-in for the platform's kd.bos.schedule.form.TaskClientProxy: the background tasks of the session, and the
   ones the client still follows. */
package kd.bos.schedule.form;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Set<String> FOLLOWED = ConcurrentHashMap.newKeySet();

    /** A task was started (or its state changed); the client follows it. */
    public static void putTask(TaskInfo task) {
        TASKS.put(task.getId(), task);
        FOLLOWED.add(task.getId());
    }

    public static TaskInfo getTask(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }

    public static boolean isFollowed(String taskId) {
        return FOLLOWED.contains(taskId);
    }

    /** The client stops following the task. */
    public static void delTask(IFormView view, String taskId) {
        FOLLOWED.remove(taskId);
    }
}
