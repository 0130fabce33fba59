package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import kd.bos.print.core.model.widget.PWText;

/**
 * A total-page widget of a template with the paper it prints on (margins and size in lom).
 */
public class PageNumWidget {

	private PWText widget;

	private int marginLeft;

	private int marginTop;

	private int pageWidth;

	private int pageHeight;

	/**
	 * Values are kept as given in lom; PaperNumRender converts the margins to pixels when it
	 * draws.
	 */
	public PageNumWidget(PWText widget, int marginLeft, int marginTop, int pageWidth, int pageHeight) {
		this.widget = widget;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	public PWText getWidget() {
		return widget;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}
}
