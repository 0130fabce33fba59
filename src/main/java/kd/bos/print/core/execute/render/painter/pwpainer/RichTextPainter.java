/*
 * Draws a rich-text widget by stamping one page of its already rendered PDF onto the print PDF,
 * then draws its border through AWT Graphics. paint runs paintSelf first and paintBorder second.
 * paintSelf reads the PDF bytes the widget holds, imports the requested page through the
 * template's writer, and places it using the left margin and the footer and bottom heights as
 * offsets.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.execute.render.painter.BasePWPainter;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.PWRichText;

public class RichTextPainter extends BasePWPainter<PWRichText> {
	
	@Override
	public void paint(Graphics g) {
		PWRichText pwRichText = getPaintObj();
		try {
			paintSelf(pwRichText);
		} catch (IOException ex) {
			throw new KDBizException(ResManager.loadKDString("PdfReader创建异常", "RichTextPainter_0", "bos-print-ecore", new Object[0]));
		}
		paintBorder(g, pwRichText);
	}
	
	private void paintSelf(PWRichText pwRichText) throws IOException {
		PdfTemplate pdftemplate = context.getPdftemplate();
		PdfWriter pdfWriter =   pdftemplate.getPdfWriter();
		// The cast requires the widget's output stream to be a ByteArrayOutputStream; its bytes
		// are what the reader parses.
		ByteArrayOutputStream  os = (ByteArrayOutputStream) pwRichText.getHtmlPDFos();
		PdfReader reader = new PdfReader(os.toByteArray());
		try {
			PdfContentByte cb = pdfWriter.getDirectContent();
			Integer left = getPaperInfo().getR1PrintInfo().getMarginLeft();
			Integer x = pwRichText.getRectangle().x;
			// The horizontal position adds the paper's left margin to the widget's x, both in lom
			// units; for example, a margin of 100 and an x of 250 give 350 before conversion to
			// points.
			Integer starX = left+x;
			PdfImportedPage page = pdfWriter.getImportedPage(reader,pwRichText.getPdfPageNum());
			// PDF user space starts at the bottom-left corner, so the vertical offset is measured
			// upward from the page bottom as footer height plus bottom.
			Integer footerAndBottom = pwRichText.getFooterHeight() + pwRichText.getBottom();
			cb.addTemplate(page, (float)StyleUtil.lomToPt(starX), (float)StyleUtil.lomToPt(footerAndBottom));
		}catch(Exception ex) {
			throw new KDBizException(ResManager.loadKDString("富文本打印异常", "RichTextPainter_1", "bos-print-ecore", new Object[0]));
		}finally {
			// Closing in finally releases the reader whether placing the page succeeded or threw.
			reader.close();
		}
	}

	private void paintBorder(Graphics g, PWRichText pwRichText) {
		Style style = pwRichText.getStyle();
		// Only the left border is checked; when it is unset, no side of the border is drawn.
		if (style.getBorder(Styles.Position.LEFT).isNull()) {
			return;
		}
		
		Rectangle rectangle = pwRichText.getRectangle();
		StyleRender.drawBorders(lomToPixel(rectangle.x), lomToPixel(rectangle.y), lomToPixel(rectangle.width),
				lomToPixel(rectangle.height), style, g);
	}
}
