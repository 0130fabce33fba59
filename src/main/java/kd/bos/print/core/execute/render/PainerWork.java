/*
 * Runs as a consumer on a pool thread, taking paper painters from a bounded queue and handing each
 * to one export. The producer calls put, and endWork adds the closing EndPaper marker. call
 * installs the creating thread's ExecuteContext on the worker thread and runs doPaint. The loop
 * ends on EndPaper, a stop, a failed run, or an empty poll once the compute thread is dead.
 * EndOnePaper markers only close the current file and the loop goes on. The export and
 * PainterFactory are released however the loop ends.
 */
package kd.bos.print.core.execute.render;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.EndOnePaper;
import kd.bos.print.core.execute.render.painter.EndPaper;
import kd.bos.print.core.execute.render.painter.PainterFactory;

/**
 * 渲染消费者
 */
public class PainerWork implements Callable<Object>, Release {
    private Log log = LogFactory.getLog(PainerWork.class);

    //队列，队列投料时如果到800则会插入失败，则重新投料，
    private BlockingQueue<APaperPainter> queue = new LinkedBlockingQueue<APaperPainter>(800);
    private AbstractPrtExport export;
    private ExecuteContext executeContext;
    private ExecuteLife executeLife;


    public PainerWork(AbstractPrtExport export, ExecuteLife executeLife) {
        this.export = export;
        this.executeLife = executeLife;
        // Captured on the constructing thread so call can set the same context on the pool thread
        // that runs this worker.
        executeContext = ExecuteContext.get();
    }

    /**
     * 返回队列中待消费的数量
     *
     * @return
     */
    public int size() {
        return queue.size();
    }

    public void put(APaperPainter e) throws InterruptedException {
        // Fails at once when the run has already failed, rather than waiting on a queue that the
        // consumer may have stopped draining.
        if (!executeLife.isRunSuccess()) {
            throw new PrintException("-1", ResManager.loadKDString("打印引擎执行过程中发生异常，消费线程退出计算",
                    "PainerWork_0", "bos-print-ecore"));
        }
        // The queue holds at most 800 painters; offer waits up to 30 seconds for room and returns
        // false if none frees up.
        boolean isSuccess = queue.offer(e, 30, TimeUnit.SECONDS);

        //假如添加失败，要重试
        if (!isSuccess) {
            // Each retry runs the isRunSuccess check again, so a failed run ends the retries with
            // PrintException; otherwise it keeps waiting in 30-second rounds.
            put(e);
        }

    }

    @Override
    public Object call() throws Exception {
        // 从父线程得到的数据 放入子线程
        ExecuteContext.set(executeContext);
        try {
            doPaint();
        } catch (Throwable throwable) {
            // Records the consumer failure on executeLife before rethrowing, so Future.get in
            // RenderCaptain.endWork receives it wrapped in an ExecutionException.
            executeLife.setConsumeErr();
            log.info("消费线程异常：", throwable);
            throw throwable;
        } finally {
            // Runs on success and failure alike.
            release();
        }
        return true;
    }


    @Override
    public void release() {
        if (export instanceof Release) {
            Release release = (Release) export;
            release.release();
        }
        PainterFactory.get().release();
    }

    public void doPaint() throws Exception {
        int maxSize = 0;
        while (true) {
            if (executeLife.isStop() || !executeLife.isRunSuccess()) {
                break;
            }
            int size = queue.size();
            if (size > maxSize) {
                maxSize = size;
            }
            //从队列中取出数据
            APaperPainter paper = queue.poll(30, TimeUnit.SECONDS);

            // Checked again after the wait, since a stop may have arrived during the poll.
            if (executeLife.isStop()) {
                log.info("外部强制终止，消费线程退出计算。");
                break;
            }
            // 如果为空，判断计算线程是否还存活
            if (paper == null) {
                // A timeout with a live compute thread only means production is slow, so polling
                // resumes; once that thread is dead the loop exits without calling export.end.
                if (executeLife.computeIsAlive()) {
                    continue;
                } else {
                    log.info("计算线程已死,消费线程将自动终止" + Thread.currentThread());
                }
                break;
            }

            // Closes the current output file; later painters on this worker start the next file.
            if (paper instanceof EndOnePaper) {
                export.endOne();
                continue;
            }
            if (paper instanceof EndPaper) {
                export.end();
                log.info("消费执行完毕End：" + Thread.currentThread());
                break;
            }
            if (paper instanceof APaperPainter) {
                export.export(paper);
                continue;
            }
        }
        // After a stop, pages still queued are dropped rather than exported.
        if (executeLife.isStop() && queue.size() > 0) {
            queue.clear();
            log.info("外部强制终止，消费线程退出计算。");
        }
    }

    /**
     * 计算线程退出时用
     *
     * @throws InterruptedException
     */
    public void endWork() throws InterruptedException {
        log.info("PrintEndWork:" + Thread.currentThread().getName());
        // put throws PrintException instead of queuing the marker when the run has already failed.
        put(EndPaper.getInstance());
    }

}
