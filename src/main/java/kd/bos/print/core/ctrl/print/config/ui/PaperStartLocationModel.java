package kd.bos.print.core.ctrl.print.config.ui;

/**
 * Printing starts at the top of each paper.
 */
public class PaperStartLocationModel extends AbstractStartLocationModel {

	/**
	 * Holds no state, so every instance behaves the same.
	 */
	public PaperStartLocationModel() {
	}
}
