/*
 * A painter cell that holds label text and a keep-clip flag. In fast-run mode its view is the cell
 * view painter supplied by the execute work factory; otherwise it is a new LabelCellView.
 */
package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.model.ui.view.LabelCellView;
import kd.bos.print.core.model.ui.view.LabelCellViewPainter;

public class LabelCell extends PainterCell {


	protected String text; //标签值


	protected boolean isKeepClip = false; //是否保持Graphics画图不越过格子边界

	public LabelCell() {
		super();
	}

	public LabelCell(String text) {
		super();
		this.setText(text);
	}

	public void setText(String text) {
		// Empty strings are stored as null, so getText returns null in both cases and callers only
		// need to test for null.
		if (text == null || text.equals("")) {
			text = null;
		}
		this.text = text;

	}

    public String getText(){
         return text;
    }

	public String getParserText(PainterInfo info) {
		return getText();
	}

	public void updateView() {
		if (ExecuteContext.get().isRunFast()) {
			LabelCellViewPainter cellViewPainter = ExecuteWorkFactory.get().getCellViewPainter();
			setPainterView(cellViewPainter);
		} else {
			setPainterView(LabelCellView.createPainterView());
		}
	}

	public boolean isKeepClip() {
		return isKeepClip;
	}

	public void setKeepClip(boolean isKeepClip) {
		this.isKeepClip = isKeepClip;
	}

}
