package kd.bos.print.core.model.ui.view;

/**
 * View of a label cell: background, borders and the parsed text in the cell style.
 */
public abstract class LabelCellView extends BasicPainterView {

	/**
	 * Each call returns a new LabelCellViewPainter, so no border info is shared between views.
	 */
	public static BasicPainterView createPainterView() {
		return LabelCellViewPainter.getPainter();
	}
}
