package kd.bos.print.core.ctrl.print.config.ui;

/**
 * The printer's paper adjustment; the papers are printed as laid out.
 */
public class PaperAdjustModel {

	/**
	 * Holds no state, so every instance behaves the same.
	 */
	public PaperAdjustModel() {
	}
}
