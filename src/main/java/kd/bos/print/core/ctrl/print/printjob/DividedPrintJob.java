/*
 * Divides each added content page into pages that fit the printable area of the job's paper. The
 * divided list is built lazily by getPages and cached. Adding content, rePagination, or a
 * configuration change seen by checkChange drops the cache, so the next lookup divides everything
 * again. getPage and getPageCount both go through the cache, so the first call pays for the
 * division.
 */
package kd.bos.print.core.ctrl.print.printjob;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.Page;

/**
 * A job whose content is a list of pages (one per printed record page). Each page is divided
 * into pages that fit the printable area of the job's paper, the area inside the margins.
 */
public class DividedPrintJob implements IPrintJob {

	private final String id;

	private final KDPrinter printer;

	private final List<Page> contents = new ArrayList<Page>();

	private final IDividePolicy dividePolicy = new DefaultDividePolicy();

	private PrintJobConfig config;

	private List<Page> pages;

	public DividedPrintJob(String id, KDPrinter printer) {
		this.id = id;
		this.printer = printer;
	}

	public void addContent(Page content) {
		contents.add(content);
		// Clears the cache so the next lookup divides the new content too.
		pages = null;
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
		List<Page> thePages = getPages();
		// An out-of-range index, negative or past the end, gives null.
		return index >= 0 && index < thePages.size() ? thePages.get(index) : null;
	}

	public int getPageCount() {
		return getPages().size();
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
		pages = null;
	}

	public void checkChange() {
		if (getConfig().isChange()) {
			rePagination();
			// The flag is reset after dropping the cache, so the next check re-divides only if the
			// configuration changes again.
			getConfig().setChange(false);
		}
	}

	private List<Page> getPages() {
		if (pages == null) {
			// Only the width and height are used. The margin offset is applied later, when the
			// page is placed on its paper.
			Rectangle2D.Float area = KDPrinterUtils.getPrintableArea(getConfig().getPrintRequestAttributeSet());
			List<Page> result = new ArrayList<Page>();
			for (Page content : contents) {
				// Each content page is divided on its own, so no divided page mixes two contents,
				// and the order follows the contents.
				List divided = dividePolicy.dividePage(new Rectangle2D.Float(0, 0, area.width, area.height), content);
				for (Object one : divided) {
					result.add((Page) one);
				}
			}
			pages = result;
		}
		return pages;
	}
}
