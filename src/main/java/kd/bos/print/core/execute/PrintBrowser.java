package kd.bos.print.core.execute;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import kd.bos.print.core.ctrl.kdf.form2.ui.INotePrintHelper;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.attribute.FreeMediaSize;
import kd.bos.print.core.ctrl.print.config.attribute.MediaSizeNameExtend;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.printjob.DividedPrintJob;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.util.MediaUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.compute.PrintPageCompute;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

/**
 * The normal (non-fast) print path: a template with its data is laid out into pages (by the same
 * page computation as the fast engine), each page becomes a painter tree, and the pages form a
 * print job of the printer on the template's paper and margins.
 */
public class PrintBrowser implements INotePrintHelper {

	/**
	 * Template sizes are in tenths of a millimetre. Example: 2100 x 2970 divided by 10 gives 210 x
	 * 297 mm.
	 */
	private static final float LOM_PER_MM = 10f;

	/**
	 * Must be set through setPrinterCtrl before createPrintJob, which clears it and adds the job
	 * to it.
	 */
	private KDPrinter printer;

	private boolean isCrossPrint;

	public PrintBrowser() {
	}

	public void setPrinterCtrl(KDPrinter printer) {
		this.printer = printer;
	}

	public void setCrossPrint(boolean isCrossPrint) {
		this.isCrossPrint = isCrossPrint;
	}

	/**
	 * Without cross printing the printer's earlier jobs are dropped first.
	 */
	public IPrintJob createPrintJob(RuntimeModel model) {
		if (!isCrossPrint) {
			printer.clear();
		}
		R1PrintInfo printInfo = model.getReportModel().getR1PrintInfo();
		// Every job gets a random id of its own.
		DividedPrintJob job = new DividedPrintJob(UUID.randomUUID().toString(), printer);
		PrintJobConfig config = job.getConfig();
		setPaper(config.getPrintRequestAttributeSet(), printInfo);
		// The dynamic paper flag comes from the template.
		config.setDynamicPaper(printInfo.isDynamicPaper());

		PageCompute compute = new PageCompute(model);
		try {
			// Layout runs synchronously on this thread; the collected pages are used only after it
			// returns.
			compute.call();
		} catch (RuntimeException e) {
			// Runtime exceptions pass unchanged, and checked ones are wrapped with code "-1".
			throw e;
		} catch (Exception e) {
			throw new PrintException("-1", e);
		} finally {
			// The task's life entry is released on every path, as ExecuteEngine does after its
			// computation.
			ExecuteLife.release();
		}
		R1PrintW2VExporter w2v = ExecuteWorkFactory.get().getW2VExporter();
		for (APaperPainter painter : compute.getPapers()) {
			// Pages are added in the order the collector received them.
			job.addContent(toPage((PWPage) painter.getPaintObj(), painter.getPaperInfo(), w2v));
		}
		// The job is handed to the printer only after all its pages are in.
		printer.addPrintJob(job);
		return job;
	}

	/**
	 * The page as painters: the widgets on a body of the printable area's size.
	 */
	private static Page toPage(PWPage pwPage, PaintPaperInfo paperInfo, R1PrintW2VExporter w2v) {
		Dimension area = paperInfo.getR1PrintInfo().getPrintableAreaSize();
		Page page = new Page();
		// The body has the printable area's size, turned from template units into pixels.
		page.setPainterBounds(0, 0, lomToPixel(area.width), lomToPixel(area.height));
		List<AbstractPrintWidget> children = pwPage.getChildren();
		// A page without children gives an empty body.
		if (children != null) {
			for (AbstractPrintWidget widget : children) {
				page.addPainter(w2v.translate(widget, null, paperInfo));
			}
		}
		return page;
	}

	private static float lomToPixel(int lom) {
		return StyleUtil.lomToPixel(lom);
	}

	/**
	 * The template's paper (a standard size when one matches within 1 mm, else a size of its own,
	 * turned for a paper wider than high) and margins.
	 */
	private static void setPaper(PrintRequestAttributeSet set, R1PrintInfo printInfo) {
		Dimension size = printInfo.getPaperSize();
		float width = size.width / LOM_PER_MM;
		float height = size.height / LOM_PER_MM;
		// Sides are sorted so the standard size is looked up whatever the orientation. Orientation
		// is set separately below. Example: 297 x 210 looks up 210 x 297.
		float shortSide = Math.min(width, height);
		float longSide = Math.max(width, height);
		MediaSizeName media = MediaSize.findMedia(shortSide, longSide, MediaSize.MM);
		MediaSize found = media == null ? null : MediaSize.getMediaSizeForName(media);
		// findMedia gives the closest standard size, which may not match. A mismatch gets a name
		// built from the sizes, e.g. "215.0x280.0mm".
		if (found == null || !MediaUtil.isSameSize(found.getX(MediaSize.MM), found.getY(MediaSize.MM), shortSide, longSide)) {
			MediaSizeNameExtend extend = MediaSizeNameExtend.create(shortSide + "x" + longSide + "mm");
			// The new object is not kept, because building it is what ties the size to the name.
			// The lookup keeps this from happening twice for one name.
			if (MediaSize.getMediaSizeForName(extend) == null) {
				new FreeMediaSize(shortSide, longSide, MediaSize.MM, extend);
			}
			media = extend;
		}
		set.add(media);
		// Uses the unsorted sizes: wider than high is landscape, and equal sides are portrait.
		set.add(width > height ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
		// Margins are converted to mm and passed in the order top, left, bottom, right.
		set.add(new PageIntervalInfo(printInfo.getMarginTop() / LOM_PER_MM, printInfo.getMarginLeft() / LOM_PER_MM,
				printInfo.getMarginBottom() / LOM_PER_MM, printInfo.getMarginRight() / LOM_PER_MM, PageIntervalInfo.MM));
	}

	/**
	 * The page computation of the fast engine for one model, keeping the pages instead of
	 * rendering them, and the model's data for the caller.
	 */
	private static class PageCompute extends PrintPageCompute {

		PageCompute(RuntimeModel model) {
			// The base works on a list of models; here it holds only this one.
			super(new ArrayList<RuntimeModel>(Collections.singletonList(model)));
		}

		@Override
		protected RenderCaptain createPainterCaptain() {
			// Pages go to the collector instead of to rendering.
			return new PaperCollector(executeLife);
		}

		List<APaperPainter> getPapers() {
			// The cast holds while the captain is the one built by createPainterCaptain.
			return ((PaperCollector) renderCaptain).papers;
		}

		@Override
		protected void compute() throws Exception {
			// Only the first model is laid out. The constructor puts exactly one there.
			RuntimeModel model = runModelList.get(0);
			R1PrintInfo printInfo = model.getReportModel().getR1PrintInfo();
			// A paper process is made per computation from the template's print info.
			paperProcess = createPaperProcess(printInfo);
			compute(model, getPaperInfo(model));
			// Hands over any pages the process still holds, such as the last packed sheet of
			// EcomizePaperProcess.
			paperProcess.endProcess(renderCaptain);
		}
	}

	/**
	 * Keeps the pages handed over for rendering.
	 */
	private static class PaperCollector extends RenderCaptain<APaperPainter> {

		private final List<APaperPainter> papers = new ArrayList<APaperPainter>();

		PaperCollector(ExecuteLife executeLife) {
			super(executeLife);
		}

		@Override
		public void put(APaperPainter paper) {
			papers.add(paper);
		}
	}
}
