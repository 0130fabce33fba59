/*
 * Holds the header and footer canvases of a job's configuration; set and copy pass the same canvas
 * objects along, and setDefault clears both.
 */
package kd.bos.print.core.ctrl.print.config.ui;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.xml.HeaderFooterConfigTranslate;
import kd.bos.print.core.model.ui.component.Canvas;

/**
 * The header and footer printed on every paper of a job; none by default.
 */
public class HeaderFooterModel extends AbstractConfigModel {

	private Canvas header;

	private Canvas footer;

	public HeaderFooterModel(PrintJobConfig manager) {
		installManager(manager);
	}

	public Canvas getHeader() {
		return header;
	}

	public Canvas getFooter() {
		return footer;
	}

	public void setDefault() {
		header = null;
		footer = null;
	}

	public IXmlTranslate createXmlTrans() {
		return new HeaderFooterConfigTranslate(this);
	}

	public void set(IConfigModel from) {
		// from must be a HeaderFooterModel, or the cast throws ClassCastException; the canvases
		// are shared, not copied.
		HeaderFooterModel model = (HeaderFooterModel) from;
		this.header = model.header;
		this.footer = model.footer;
	}

	public Object copy() {
		// The copy is bound to the same job configuration as this model.
		HeaderFooterModel model = new HeaderFooterModel(manager);
		model.set(this);
		return model;
	}
}
