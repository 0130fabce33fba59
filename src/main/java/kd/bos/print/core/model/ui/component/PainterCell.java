package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

/**
 * A leaf painter (a cell): it has no children. By default it has no view, nothing to adjust before
 * painting and no XML translator of its own.
 */
public abstract class PainterCell extends BasicPainter {

	public void updateView() {
	}

	public void beforePainting() {
	}

	public IXmlTranslate createXmlTrans() {
		return null;
	}
}
