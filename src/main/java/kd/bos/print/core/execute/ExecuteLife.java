/*
 * Tracks the lifecycle of a print task: compute and consume success flags, a heartbeat timestamp,
 * a stop flag and collected error messages. Instances live in a static pool keyed by task id.
 * getOrCreate and release use the task id from the current ExecuteContext, while get looks an
 * instance up by an explicit id and returns null once it has been released.
 */
package kd.bos.print.core.execute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.print.core.ExecuteContext;

public class ExecuteLife {
    /**
     * 计算阶段是否成功
     */
    private AtomicBoolean computeSuccess = new AtomicBoolean(true);

    /**
     * Starts true like computeSuccess; isRunSuccess requires both to be true.
     */
    private AtomicBoolean consumeSuccess = new AtomicBoolean(true);


    /**
     * 最后一次心跳时间
     */
    private Long lastHeartBeat;

    /**
     * 最大空闲时间=3分钟
     */
    private int maxIdleTime = 180 * 1000;

    /**
     * 错误信息
     */
    private List<String> errMsg;

    private ExecuteLife(Long lastHeartBeat) {

        this.lastHeartBeat = lastHeartBeat;
    }

    /**
     * Shared across threads; an entry stays in the pool until release is called for that task.
     */
    private static Map<String, ExecuteLife> lifePool = new ConcurrentHashMap<>(16);


    /**
     * Synchronized so that two threads of the same task cannot each create and store their own
     * instance.
     */
    public static synchronized ExecuteLife getOrCreate() {

        String key = getLifeKey(ExecuteContext.get().getTaskId());

        ExecuteLife executeLife = lifePool.get(key);
        if (executeLife == null) {
            executeLife = new ExecuteLife(System.currentTimeMillis());
            lifePool.put(key, executeLife);
        }
        return executeLife;
    }

    public static ExecuteLife get(String taskId) {
        String key = getLifeKey(taskId);

        ExecuteLife executeLife = lifePool.get(key);
        return executeLife;
    }

    private static String getLifeKey(String taskId) {
        return "ExecuteList:" + taskId;
    }

    public static void release() {
        String key = getLifeKey(ExecuteContext.get().getTaskId());

        lifePool.remove(key);
    }

    public boolean computeIsAlive() {

        // The task counts as alive while the last heartbeat is at most 180000 ms old. For example,
        // a beat at t=0 checked at t=180001 gives false.
        if ((System.currentTimeMillis() - lastHeartBeat) > maxIdleTime) {
            return false;
        } else {
            return true;
        }

    }

    public boolean isRunSuccess() {

        return isComputeSuccess() && isConsumeSuccess();
    }

    public boolean isComputeSuccess() {
        return computeSuccess.get();
    }

    public boolean isConsumeSuccess() {
        return consumeSuccess.get();
    }

    public void setStop() {
        this.stop = true;
    }

    public boolean isStop() {
        return this.stop;
    }

    /**
     * 标记计算发送错误
     */
    public void setComputeErr() {
        this.computeSuccess.set(false);
    }

    public void setConsumeErr() {
        this.consumeSuccess.set(false);
    }

    /**
     * 发送心跳,重置空闲时间
     */
    public void doHeartBeat() {
        lastHeartBeat = System.currentTimeMillis();
    }

    /**
     * 标记停止计算
     */
    private boolean stop;

    public List<String> getErrMsg() {
        return errMsg;
    }

    /**
     * Synchronized, and creates the list lazily; getErrMsg returns null until the first message is
     * added.
     */
    public synchronized void addErrMsg(String msg) {
        if (this.errMsg == null) {
            this.errMsg = new ArrayList<>();
        }
        this.errMsg.add(msg);
    }
}
