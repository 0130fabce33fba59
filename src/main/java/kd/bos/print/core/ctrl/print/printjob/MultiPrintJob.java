package kd.bos.print.core.ctrl.print.printjob;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.model.ui.component.Page;

/**
 * The jobs of a printer printed one after another: its pages are the pages of the first job, then
 * those of the second, and so on.
 */
public class MultiPrintJob implements IPrintJob {

	private final String id;

	private final List<IPrintJob> jobs = new ArrayList<IPrintJob>();

	public MultiPrintJob(String id) {
		this.id = id;
	}

	public void addPrintJob(IPrintJob job) {
		jobs.add(job);
	}

	/**
	 * Page counts are not cached here, so later queries see the jobs left after this.
	 */
	public void clear() {
		jobs.clear();
	}

	public String getID() {
		return id;
	}

	/**
	 * The configuration of the first job; null without jobs.
	 */
	public PrintJobConfig getConfig() {
		return jobs.isEmpty() ? null : jobs.get(0).getConfig();
	}

	public Page getPage(int index) {
		int first = 0;
		for (IPrintJob job : jobs) {
			int count = job.getPageCount();
			// The index runs across all jobs; subtracting the pages of earlier jobs gives the
			// index inside this one. With jobs of 3 and 5 pages, index 4 is page 1 of the second
			// job.
			if (index < first + count) {
				return job.getPage(index - first);
			}
			first += count;
		}
		return null;
	}

	/**
	 * The job printing the page of that index across all jobs; null past the last page.
	 */
	public IPrintJob getJobByPageIndex(int index) {
		int first = 0;
		for (IPrintJob job : jobs) {
			first += job.getPageCount();
			// A job with no pages is never returned, since first does not grow for it.
			if (index < first) {
				return job;
			}
		}
		return null;
	}

	/**
	 * The number of pages of the jobs before the given one.
	 */
	public int getFirstPageIndex(IPrintJob job) {
		int first = 0;
		for (IPrintJob one : jobs) {
			// Jobs are compared by identity; a job not in the list gives the page total of all
			// jobs.
			if (one == job) {
				break;
			}
			first += one.getPageCount();
		}
		return first;
	}

	public int getPageCount() {
		int count = 0;
		for (IPrintJob job : jobs) {
			count += job.getPageCount();
		}
		return count;
	}

	public int getTaskCount() {
		return jobs.size();
	}

	public IPrintJob getPrintJob(int index) {
		// Unlike getPage, an index outside 0 to getTaskCount() minus one throws
		// IndexOutOfBoundsException.
		return jobs.get(index);
	}

	public PrintJobConfig[] getJobsConfigs() {
		PrintJobConfig[] configs = new PrintJobConfig[jobs.size()];
		for (int i = 0; i < configs.length; i++) {
			configs[i] = jobs.get(i).getConfig();
		}
		return configs;
	}

	public void rePagination() {
		for (IPrintJob job : jobs) {
			job.rePagination();
		}
	}

	public void checkChange() {
		for (IPrintJob job : jobs) {
			job.checkChange();
		}
	}
}
