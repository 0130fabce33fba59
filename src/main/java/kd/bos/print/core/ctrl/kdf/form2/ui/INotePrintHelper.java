package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.execute.RuntimeModel;

/**
 * Lays a template with its data out as a print job of a printer.
 */
public interface INotePrintHelper {

	/**
	 * The printer that createPrintJob adds its jobs to.
	 */
	void setPrinterCtrl(KDPrinter printer);

	/**
	 * With cross printing the jobs of several templates go to one printer, one after another.
	 */
	void setCrossPrint(boolean isCrossPrint);

	/**
	 * Lays the model out and adds the job to the printer.
	 */
	IPrintJob createPrintJob(RuntimeModel model);
}
