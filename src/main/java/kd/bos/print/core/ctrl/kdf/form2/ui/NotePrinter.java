package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.KDPrinter;

/**
 * The printer of the note (bill) print path.
 */
public class NotePrinter {

	/**
	 * One printer per NotePrinter, made with it and never replaced.
	 */
	private final KDPrinter printer = new KDPrinter();

	public NotePrinter() {
	}

	public KDPrinter getPrinter() {
		return printer;
	}
}
