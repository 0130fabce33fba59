/* Stand-in for the platform's kd.bos.svc.util.print.PrtTaskResultServiceHelper: the result store of print tasks.
   A result is kept as JSON in the file store (kd.bos.fileservice.FileServiceFactory), at prtresult/<taskId>.json;
   the print results are written there with saveResult (the project's attachment service saves through it)
   and read back with getPrtResult (null when the task left no result). */
package kd.bos.svc.util.print;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileServiceFactory;

public class PrtTaskResultServiceHelper {

    public static void saveResult(PrtTaskResult result) {
        File file = file(result.getTaskId());
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), SerializationUtils.toJsonString(result).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static PrtTaskResult getPrtResult(String taskId) {
        File file = file(taskId);
        if (!file.isFile()) {
            return null;
        }
        try {
            return SerializationUtils.fromJsonString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), PrtTaskResult.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /* The second argument changes nothing in this store. */
    public static PrtTaskResult getPrtResult(String taskId, boolean latest) {
        return getPrtResult(taskId);
    }

    private static File file(String taskId) {
        return new File(FileServiceFactory.getRootFolder(), "prtresult/" + new File(taskId).getName() + ".json");
    }
}
