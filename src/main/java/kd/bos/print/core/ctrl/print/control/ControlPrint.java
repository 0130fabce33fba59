/*
 * Builds the paper for one page index counted across all of the printer's jobs. getPaper finds the
 * job that owns the index and turns it into that job's own page index. It sizes the paper from the
 * job's print request attributes and sets the page's location to the top-left corner of the
 * printable area. Header, footer, watermark and background come from the job's configuration,
 * while the text encoding comes from the printer-wide configuration.
 */
package kd.bos.print.core.ctrl.print.control;

import java.awt.geom.Rectangle2D;

import javax.print.attribute.PrintRequestAttributeSet;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.print.printjob.MultiPrintJob;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.MixVariantLabelCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * Puts the pages of a printer's jobs on papers: the paper of the job's configuration, the page
 * inside its margins, with the configured header, footer, watermark and background.
 */
public class ControlPrint {

	private final KDPrinter printer;

	public ControlPrint(KDPrinter printer) {
		this.printer = printer;
	}

	/**
	 * The paper of that index across all jobs; null past the last page.
	 */
	public Paper getPaper(int index) {
		MultiPrintJob jobs = printer.getPrintJob();
		IPrintJob job = jobs.getJobByPageIndex(index);
		if (job == null) {
			return null;
		}
		// Subtracts the pages of the earlier jobs. For jobs of 3 and 4 pages, index 5 falls in the
		// second job, so pageIndex = 5 - 3 = 2.
		int pageIndex = index - jobs.getFirstPageIndex(job);
		Page page = job.getPage(pageIndex);
		if (page == null) {
			return null;
		}
		PrintJobConfig config = job.getConfig();
		PrintRequestAttributeSet set = config.getPrintRequestAttributeSet();
		Rectangle2D.Float paperSize = KDPrinterUtils.getPaperSize(set);
		Rectangle2D.Float area = KDPrinterUtils.getPrintableArea(set);

		Paper paper = new Paper(index);
		paper.setPainterBounds(paperSize);
		// The body is offset by the left and top margins, so it starts inside them rather than at
		// the paper's edge.
		page.setPainterLocation(area.x, area.y);
		paper.setBody(page);
		paper.setHeader(config.getHeader());
		paper.setFooter(config.getFooter());
		paper.setDynamicPaper(config.isDynamicPaper());

		PageSetupModel setup = config.getPageSetupModel();
		MixVariantLabelCell waterMark = setup.getWaterMark();
		// A watermark needs text. With the first-page-only setting, it goes only on page 0 of each
		// job, not only on the very first paper overall.
		if (waterMark != null && waterMark.getText() != null && (!setup.isWaterMark_onlyFirstPage() || pageIndex == 0)) {
			// The watermark's view is built only when missing, so later papers drawing the same
			// cell reuse it.
			if (waterMark.getPainterView() == null) {
				waterMark.updateView();
			}
			paper.setWaterMark(waterMark);
		}
		paper.setBackGround(setup.getBackGroundColor());
		if (setup.getBackGround() != null) {
			paper.setBackGroundImage(setup.getBackGround());
			paper.setBackGroundImageFillMode(setup.getBackGroundFillMode());
		}

		PainterInfo info = new PainterInfo(config);
		// The encoding is taken from the printer-wide settings, so every job's papers share it.
		info.setEncode(printer.getPrintConfig().getEncode());
		paper.setPainterInfo(info);
		return paper;
	}
}
