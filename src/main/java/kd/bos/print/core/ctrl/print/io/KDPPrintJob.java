/*
 * Serves the pages of a job stored in a KDP file, reading each page from the file when asked,
 * already laid out. setContent and setPageCount must come before getPage, and setPrinter before
 * the first getConfig, which binds the configuration once. The job is a single task, and
 * repagination does nothing.
 */
package kd.bos.print.core.ctrl.print.io;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.model.ui.component.Page;

/**
 * A print job loaded from a KDP file: its pages are read from the file when asked for, and are
 * laid out already.
 */
public class KDPPrintJob implements IPrintJob {

	private final String id;

	private KDPrinter printer;

	private KDPFile content;

	private int pageCount;

	private PrintJobConfig config;

	public KDPPrintJob(String id) {
		this.id = id;
	}

	public void setPrinter(KDPrinter printer) {
		this.printer = printer;
	}

	public void setContent(KDPFile content) {
		this.content = content;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getID() {
		return id;
	}

	public PrintJobConfig getConfig() {
		if (config == null) {
			config = new PrintJobConfig(this, printer);
		}
		return config;
	}

	public Page getPage(int index) {
		// The page count set from outside bounds the lookups, so a count of zero yields no pages.
		if (index < 0 || index >= pageCount) {
			return null;
		}
		// The file holds pages of several jobs, so the job id selects this job's pages.
		return content.getPage(index, id);
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTaskCount() {
		return 1;
	}

	public IPrintJob getPrintJob(int index) {
		return this;
	}

	public PrintJobConfig[] getJobsConfigs() {
		return new PrintJobConfig[] { getConfig() };
	}

	public void rePagination() {
	}

	public void checkChange() {
	}
}
