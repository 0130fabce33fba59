package kd.bos.print.core.execute;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads that paint and write the pages of print tasks. Threads are created as needed, kept
 * for reuse and are daemons, so an idle pool never keeps the process alive.
 */
public class PrintJobPool {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * A cached pool sets no limit on threads and reuses idle ones. Threads idle past its
     * keep-alive end.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered across the whole process: print-render-1, print-render-2 and so
            // on.
            Thread thread = new Thread(r, "print-render-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Holds static members only, so no instances are made.
     */
    private PrintJobPool() {
    }

    public static <T> Future<T> submit(Callable<T> job) {
        // A failure in the job is seen only through Future.get, as an ExecutionException.
        return POOL.submit(job);
    }
}
