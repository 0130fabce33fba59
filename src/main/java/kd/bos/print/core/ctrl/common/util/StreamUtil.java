package kd.bos.print.core.ctrl.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /** Copies everything left in the input to the output, bufferSize bytes at a time. */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // bufferSize must be at least 1. With an empty buffer read returns 0, and the loop never
        // ends.
        byte[] buf = new byte[bufferSize];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Neither stream is closed; the caller keeps ownership of both.
        out.flush();
    }

    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 4096);
        return out.toByteArray();
    }

    /** Closes quietly; null is allowed. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
