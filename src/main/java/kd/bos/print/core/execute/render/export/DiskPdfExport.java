package kd.bos.print.core.execute.render.export;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.exception.PrintException;

/**
 * PDF export whose files stay on the local disk (the task's temporary folder) instead of being
 * saved as attachments: the total page numbers are drawn into them afterwards, and only then
 * are they saved. The path of the local file is recorded as the file path.
 */
public class DiskPdfExport extends PdfPrtExport {

    private String localPath;

    @Override
    protected OutputStream createOs() {
        String path = File.separator + "temp" + File.separator + ExecuteContext.get().getTaskId();
        FileUtil.createFolder(path);
        // Named by curFileIndex, so each file of the task gets its own name in the folder that
        // RenderCaptain.finish later deletes.
        localPath = path + File.separator + curFileIndex + "." + getFileNameSuffix();
        try {
            return new FileOutputStream(localPath);
        } catch (FileNotFoundException e) {
            // A missing or unwritable path surfaces as PrintException instead of a checked
            // exception.
            throw new PrintException("-1", e);
        }
    }

    @Override
    protected String saveFile(String fileName) {
        // The file name passed in is ignored.
        return localPath;
    }
}
