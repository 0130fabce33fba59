package kd.bos.print.core.ctrl.print.printjob;

import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.model.ui.component.Page;

/**
 * A paginated print job. A job may hold child jobs (tasks); a job without children is its own
 * single task.
 */
public interface IPrintJob {

	String getID();

	PrintJobConfig getConfig();

	/**
	 * The page of that index; null past the last page.
	 */
	Page getPage(int index);

	/**
	 * The total over all tasks; getPage takes indexes 0 to this minus one.
	 */
	int getPageCount();

	/**
	 * 1 for a job without children, whose getPrintJob returns the job itself.
	 */
	int getTaskCount();

	IPrintJob getPrintJob(int index);

	/**
	 * The configurations of all tasks, in task order.
	 */
	PrintJobConfig[] getJobsConfigs();

	/**
	 * Lays the pages out again, e.g. after the margins changed.
	 */
	void rePagination();

	/**
	 * Lays the pages out again if the configuration changed since the last layout.
	 */
	void checkChange();
}
