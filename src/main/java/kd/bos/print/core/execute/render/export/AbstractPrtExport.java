/*
 * Base for exporters that turn painted papers into one output file per file index and collect the
 * saved files as attachments. begin binds the shared resource once and opens a fresh stream named
 * after the task and file index; subclasses call export for each page and endOne to finish a file.
 * end finishes the current file and hands the attachment list and page count to the shared
 * resource, while getFileName and savePrtFile give subclasses the download name and storage of a
 * finished file.
 */
package kd.bos.print.core.execute.render.export;

import com.lowagie.text.pdf.FontMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.service.PrtAttach;

public abstract class AbstractPrtExport<P extends APaperPainter> {
	protected OutputStream os;

	/**
	 * Incremented by subclasses for each exported page and passed to the shared resource by end.
	 */
	protected int curExpPageSize = 0;

	/**
	 * 当前文件index
	 */
	protected int curFileIndex;

	/**
	 * Filled by the subclasses' endOne, one entry per finished file, and handed over by end.
	 */
	protected List<PrtAttach.AttachDetail> attachList =new ArrayList<>();

	/**共享资源*/
	protected ShareResource share;

	/**字体映射*/
	public FontMapper DEFAULT_FONTMAPPER = PrintFontMapper.createInstance();

	/**日志*/
    protected final Log log = LogFactory.getLog(getClass());

	public void begin(P paper) {
		// Taken from the first paper only; later begin calls for new files keep it.
		if (share == null) {
			share = paper.getPaintContext().getShareResource();
		}
		curFileIndex = paper.getFileIndex();
		os = createOs();
	}

	public abstract void export(P painter);

    protected OutputStream createOs() {
    	// One folder per task id under temp, created before the stream, e.g. /temp/<taskId>/2.png
    	// for file index 2 of an image export on a Unix-like system.
    	String path = File.separator + "temp" + File.separator+ ExecuteContext.get().getTaskId();
        FileUtil.createFolder(path);
        path = path + File.separator + curFileIndex + "." + getFileNameSuffix();

        return new MemFileOutputStream(path);
    }
    public abstract void endOne() throws Exception ;

    protected abstract String getFileNameSuffix();

	/**
	 * Index 1 gets the plain shared name and later files a dash with the index minus one, so with
	 * name report the files are report.pdf, report-1.pdf, report-2.pdf. A plugin may rename the
	 * file; the suffix is re-added only when the new name lacks it, compared case-insensitively,
	 * so REPORT.PDF is kept.
	 */
	protected String getFileName() {
		String suffix = "." + getFileNameSuffix();
		String fileName = share.getFileName();
		if (curFileIndex == 1) {
			fileName = fileName + suffix;
		} else {
			fileName = fileName + "-" + (curFileIndex - 1) + suffix;
		}

		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			ExpFileEvent evt = new ExpFileEvent(fileName, curFileIndex);
			pluginProxy.fireBeforeExpFile(evt);
			fileName = evt.getFileName();
			if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(suffix)) {
				fileName = fileName + suffix;
			}
		}
		return fileName;
	}

	/**
	 * Must run after the last export, since endOne closes the current file before its attachments
	 * are published.
	 */
	public void end() throws Exception {
    	endOne();
		if (share != null) {
			share.addAttachList(attachList, curExpPageSize);
		} else {
			log.error("share为空。attachList.size()={},curPdfPageSize={}",attachList.size(),curExpPageSize);
		}
        log.info(String.format("线程%s执行完毕:%s",Thread.currentThread().getName(),System.currentTimeMillis()));
    }

	/**
	 * Streams made by createOs are saved through save2Attach; any other stream must be a
	 * ByteArrayOutputStream, whose bytes go to the attachment service.
	 */
	protected String savePrtFile(String saveFileName, OutputStream outputStream) throws Exception {
		if (outputStream instanceof MemFileOutputStream) {
			return ((MemFileOutputStream)os).save2Attach(saveFileName);
		}
		return ExecuteService.getAttachService().savePrtFile(saveFileName, ((ByteArrayOutputStream)outputStream).toByteArray());
	}
}
