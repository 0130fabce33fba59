package kd.bos.print.core.ctrl.print.config.extendui;

import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.ui.PrintConfigModel;

/**
 * Printer settings of a table print, with the kind of table content to print (2 by default).
 */
public class TablePrintSetupModel extends PrintConfigModel {

	private int printContentType = 2;

	public int getPrintContentType() {
		return printContentType;
	}

	public void setPrintContentType(int printContentType) {
		this.printContentType = printContentType;
	}

	/**
	 * Uses TablePrintSetupModelXmlTrans instead of the PrintGeneralTranslate of the parent.
	 */
	public IXmlTranslate createXmlTrans() {
		return new TablePrintSetupModelXmlTrans(this);
	}
}
