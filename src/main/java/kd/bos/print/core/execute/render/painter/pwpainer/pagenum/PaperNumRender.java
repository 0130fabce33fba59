/*
 * Stamps the final page total onto PDF files that are already on disk, and needs a `pageTotal`
 * that is final before `render` is called. `render` takes the attachment details in seq order and
 * opens each file with `PdfReader`. For each page it looks up the recorded page-number items under
 * a running page key, which is the page offset plus the page number within the file. `draw` paints
 * each item onto the stamper's over-content through a `ViewWidgetPainter`, and `pageText` fills
 * the total into the widget text. The stamped bytes are saved through the attach service, and the
 * returned path replaces the detail's file path.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.view.ViewWidgetPainter;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.service.PrtAttach;

import org.apache.commons.lang3.StringUtils;

/**
 * Draws the total page numbers into the PDF files written to disk, once the total is known, and
 * saves the finished files as attachments (their paths replace the local ones).
 */
public class PaperNumRender {

	private PageNumRecord pageNumRecord;

	private int pageTotal;

	private ExecuteLife executeLife;

	private PaintPaperInfo paperInfo;

	public PaperNumRender(PageNumRecord pageNumRecord, int pageTotal, ExecuteLife executeLife, PaintPaperInfo paperInfo) {
		this.pageNumRecord = pageNumRecord;
		this.pageTotal = pageTotal;
		this.executeLife = executeLife;
		this.paperInfo = paperInfo;
	}

	public void render(PrtAttach attach) {
		// Sorting a new list leaves the list held by the attachment in its own order.
		List<PrtAttach.AttachDetail> details = new ArrayList<>(attach.getAttachDetail());
		details.sort(Comparator.comparingInt(PrtAttach.AttachDetail::getSeq));
		// Page keys count over all files, so each file starts after the pages of the ones before.
		int pageOffset = 0;
		for (PrtAttach.AttachDetail detail : details) {
			// The stop check runs only between files. Files already stamped keep their saved
			// paths, and the rest keep their local paths unstamped.
			if (executeLife.isStop()) {
				return;
			}
			try {
				PdfReader reader = new PdfReader(Files.readAllBytes(Paths.get(detail.getFilePath())));
				int pages = reader.getNumberOfPages();
				// Keys are global page numbers. For example, if the first file has 3 pages, page 1
				// of the second file is looked up under key 4.
				Map<Integer, List<PageNumItem>> items = pageNumRecord.getPageNumItems(detail.getSeq());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				PdfStamper stamper = new PdfStamper(reader, out);
				// When the record has no items for this seq, no page is drawn on, but the file is
				// still rewritten and saved below.
				for (int i = 1; items != null && i <= pages; i++) {
					List<PageNumItem> pageItems = items.get(pageOffset + i);
					if (pageItems != null) {
						draw(stamper.getOverContent(i), reader.getPageSize(i), pageItems);
					}
				}
				// Closing the stamper is what writes the finished PDF into `out`, so it must come
				// before `out.toByteArray()`.
				stamper.close();
				reader.close();
				// The offset grows only after this file's pages are stamped, so the next file's
				// keys start after them.
				pageOffset += pages;
				detail.setFilePath(ExecuteService.getAttachService().savePrtFile(detail.getFileName(), out.toByteArray()));
			} catch (Exception e) {
				// A failure in reading, stamping or saving any one file aborts the whole run, and
				// files handled before it stay saved under their new paths.
				throw new PrintException("-1", e);
			}
		}
	}

	private void draw(PdfContentByte cb, Rectangle pageSize, List<PageNumItem> pageItems) {
		Graphics2D g = cb.createGraphics(pageSize.getWidth(), pageSize.getHeight(), PrintFontMapper.createInstance());
		// Widgets are laid out in pixels at the current dpi, while PDF user space is 72 points per
		// inch. For example, at 96 dpi, 96 pixels become 72 points.
		g.scale(72.0 / KDToolkit.getCurrentDpi(), 72.0 / KDToolkit.getCurrentDpi());
		for (PageNumItem item : pageItems) {
			PageNumWidget numWidget = pageNumRecord.getPageNumWidget(item.getKey());
			// An item whose key has no recorded widget is skipped, and the other items on the page
			// are still drawn.
			if (numWidget == null) {
				continue;
			}
			// The total is set on a copy. `pageText` reads the text from the recorded widget, so
			// each item starts again from the recorded text.
			PWText text = (PWText) numWidget.getWidget().copy();
			text.setOutputText(pageText(numWidget.getWidget()));
			// The copy keeps the widget's width and height, and only its position is replaced by
			// the coordinates recorded for this page.
			java.awt.Rectangle rect = new java.awt.Rectangle(text.getRectangle());
			rect.x = item.getrX1();
			rect.y = item.getrY1();
			text.setRectangle(rect);
			// Each item gets its own child graphics, so the margin translation does not add up
			// from one item to the next.
			Graphics2D wg = (Graphics2D) g.create();
			// The margins are in lom and are converted to pixels, which moves the origin to the
			// page's content area.
			wg.translate(StyleUtil.lomToPixel(numWidget.getMarginLeft()), StyleUtil.lomToPixel(numWidget.getMarginTop()));
			ViewWidgetPainter painter = new ViewWidgetPainter();
			painter.setPaperInfo(paperInfo);
			painter.addPaintObj(text);
			painter.paint(wg);
			wg.dispose();
		}
		g.dispose();
	}

	/**
	 * The widget's text with the total filled into its ${pageTotal} signs; a widget without text
	 * shows the total alone.
	 */
	private String pageText(PWText widget) {
		String text = widget.getOutputText();
		// A null, empty or whitespace-only text counts as blank.
		if (StringUtils.isBlank(text)) {
			return String.valueOf(pageTotal);
		}
		return KPrintUtil.parsePageVariant(text, pageTotal);
	}
}
