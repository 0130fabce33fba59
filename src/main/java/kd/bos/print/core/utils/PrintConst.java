package kd.bos.print.core.utils;

/**
 * Engine limits, each settable by a JVM system property.
 */
public final class PrintConst {
    private PrintConst() {
    }

    /** Pages per PDF file before the next file starts ("prt.onePdfMaxPage", default 1000). */
    public static int onePdfMaxPage() {
        // The property is read on every call, so a change takes effect on the next call. A
        // non-integer value falls back to the default.
        return Integer.getInteger("prt.onePdfMaxPage", 1000);
    }

    /** Threads that paint pages ("prt.maxConsumeThread", default 2). */
    public static int maxConsumeThread() {
        return Integer.getInteger("prt.maxConsumeThread", 2);
    }
}
