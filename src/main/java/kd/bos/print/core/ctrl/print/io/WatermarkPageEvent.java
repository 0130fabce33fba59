/*
 * Page event that stamps a watermark on each finished PDF page. The watermark must be set through
 * setWaterMark before pages end, or nothing is drawn. The font is resolved again on every page,
 * and the drawing itself is left to PdfWaterMarkUtil.addWaterMark.
 */
package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.util.PdfWaterMarkUtil;

public class WatermarkPageEvent extends PdfPageEventHelper {

	private final static Log log = LogFactory.getLog(WatermarkPageEvent.class);
	private WaterMark watermark;
	
	public WatermarkPageEvent() {
		super();
	}
	
	public void setWaterMark(WaterMark wm) {
		watermark = wm;
	}
	
	public void onOpenDocument(PdfWriter writer, Document document) {
	}

	/**
	 * iText calls this as each page is completed, so the watermark is drawn over that page's
	 * content.
	 */
	public void onEndPage(PdfWriter writer,	Document document) {
	    if (watermark == null) {
	        return;
	    }
	    
	    Font font = PdfWaterMarkUtil.getFont(watermark);
	    PdfWaterMarkUtil.addWaterMark(writer, document, font, watermark);
	}
}
