package kd.bos.print.core.ctrl.print.io;

import java.io.File;

import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * Writes the papers of a printer to files: begin opens a file, exportPaper adds one paper, end
 * finishes and stores the output.
 */
public abstract class AbstractExport {

	public abstract void export(String fileName, KDPrinter printer);

	public abstract void begin(String fileName, KDPrinter printer);

	protected abstract void exportPaper(Paper paper, String fileNamePre, int index);

	public abstract void end();

	/**
	 * Deletes the images the painter writer cached on disk for this thread while the printer's
	 * pages were laid out.
	 */
	protected void clearTempFile(KDPrinter printer) {
		// The directory is named after the current thread's id, so this must run on the thread
		// that laid out the pages.
		FileUtil.deleteFile(File.separator + "temp" + File.separator + Thread.currentThread().getId());
	}
}
