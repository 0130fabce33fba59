package kd.bos.print.core.ctrl.print.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.server.ExportException;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.control.ControlPrint;
import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.service.PrtAttach;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes all papers of a printer to a PDF or an Excel file, stored as the print result of the
 * current task.
 */
public class PrintIOManager {

	/** Left and right indention of the sheet. */
	private static final int HOR_INDENTION = 10;

	/** Top and bottom indention of the sheet. */
	private static final int VER_INDENTION = 5;

	private final KDPrinter printer;

	public PrintIOManager(KDPrinter printer) {
		this.printer = printer;
	}

	public void exportToPdf(String name) {
		PdfExport export = new PdfExport();
		export.loadFont();
		export.export(name, printer);
	}

	/**
	 * All papers go to one workbook, "name.xlsx", one below the other.
	 */
	public void exportToXls(String name) {
		// SXSSF keeps only the last 5000 rows in memory and flushes older ones to temporary files.
		// dispose in finally deletes those files.
		SXSSFWorkbook workbook = new SXSSFWorkbook(5000);
		try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
			OutputHelper outputHelper = new OutputHelper(workbook);
			R1PrintV2XExporter exporter = new R1PrintV2XExporter();
			ControlPrint controlPrint = printer.getControlPrint();
			int index = 0;
			Paper paper;
			// getPaper returns null past the last page, which ends the loop.
			while ((paper = controlPrint.getPaper(index)) != null) {
				// The sheet is made of the paper's children, so the body becomes one.
				paper.addPainter(paper.getBody());
				XlsPaper xlsPaper = (XlsPaper) exporter.translate(paper, null);
				xlsPaper.setPaintInfo(paper.getPainterInfo());
				outputHelper.handPaper(xlsPaper, VER_INDENTION, HOR_INDENTION);
				index++;
			}
			// index now equals the number of papers written, and it is used as the page total.
			outputHelper.getXlsContext().setPageTotal(index);
			// endOutput runs before workbook.write, so everything it adds is in the saved bytes.
			outputHelper.endOutput(VER_INDENTION, HOR_INDENTION);
			workbook.write(os);

			PrtAttach attach = new PrtAttach();
			attach.setTaskId(ExecuteContext.get().getTaskId());
			attach.setOrgId(ExecuteService.getUserService().getOrgId());
			attach.setAppId(ExecuteContext.get().getAppId());
			attach.setUserId(ExecuteService.getUserId());
			attach.setFormId(ExecuteContext.get().getFormId());
			PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
			detail.setFileName(name + ".xlsx");
			detail.setSource("B");
			// The file is saved first, and the path it returns is stored in the detail before the
			// result record is saved.
			detail.setFilePath(ExecuteService.getAttachService().savePrtFile(detail.getFileName(), os.toByteArray()));
			attach.addAttachDetail(detail);
			ExecuteService.getAttachService().savePrtResult(attach);
		} catch (ExportException e) {
			// Both failures become a PrintException with code "-1".
			throw new PrintException("-1", e);
		} catch (IOException e) {
			throw new PrintException("-1", e);
		} finally {
			workbook.dispose();
		}
	}
}
