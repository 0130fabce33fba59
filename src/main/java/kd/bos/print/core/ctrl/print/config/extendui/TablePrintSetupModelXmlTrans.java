/*
 * Writes a table print setup model to XML. The parent writes the general printer settings first,
 * then a contentType child is added with the model's print content type as decimal text.
 */
package kd.bos.print.core.ctrl.print.config.extendui;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.xml.PrintGeneralTranslate;

import org.jdom.Element;

public class TablePrintSetupModelXmlTrans extends PrintGeneralTranslate {
	
	public static final String CHILD_CONTENTTYPE = "contentType";
	
	public TablePrintSetupModelXmlTrans(IConfigModel model) {
		super(model);
	}
	
	@Override
	public Element toXmlElement() {
		// The parent's printer and dynamic-paper children go into rootElement first, so
		// contentType is added after them.
		super.toXmlElement();
		TablePrintSetupModel configModel = (TablePrintSetupModel)this.model;
		int contentType = configModel.getPrintContentType();
		Element e = createElement(CHILD_CONTENTTYPE);
		e.setText(String.valueOf(contentType));
		this.rootElement.addContent(e);
		return this.rootElement;
	}
	
	@Override
	public Object fromXmlElement(Element element) {

		return this;
	}
	
	private void fromContentType(Element child) {
		TablePrintSetupModel configModel = (TablePrintSetupModel)this.model;
		// A missing contentType element falls back to content type 2. Otherwise the text is parsed
		// as an int, and non-numeric text throws NumberFormatException.
		if (child == null) {
			configModel.setPrintContentType(2);
		} else {
			String text = child.getText();
			configModel.setPrintContentType(Integer.parseInt(text));
		}
	}
}
