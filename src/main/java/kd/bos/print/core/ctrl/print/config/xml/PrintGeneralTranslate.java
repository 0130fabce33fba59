/*
 * Translates the printer element of a PrintConfigModel: the selected printer's name and the
 * dynamic paper flag. Reading checks the element name, then finds the printer by name and sets the
 * flag. Writing adds printerName only when the service has a non-empty name and always adds
 * dynamicpaper.
 */
package kd.bos.print.core.ctrl.print.config.xml;

import javax.print.PrintService;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.ui.PrintConfigModel;

import org.jdom.Element;

/**
 * 连接一些通用属性的xml转换器
 * 
 */
public class PrintGeneralTranslate extends AbstractPrintAttributeTranslate {
	public static final String NAME = "printer";
	// 子元素  
	public static final String CHILD_DynamicPaper = "dynamicpaper";
  
	public PrintGeneralTranslate(IConfigModel model) {
		super(model);
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Object fromXmlElement(Element element) {
		super.fromXmlElement(element);
		if(element == null)
			return null;
		if(! element.getName().equals(NAME))
			return null;
		
		fromPrinter(getChild(element, "printerName"));
		fromDynamicPaper(getChild(element,CHILD_DynamicPaper));
		return this;
	}
	
	private void fromDynamicPaper(Element child) {
		PrintConfigModel configModel = (PrintConfigModel)model;
		// A missing dynamicpaper means false, and text other than "true" also gives false. Null
		// text leaves the flag unchanged.
		if(child == null){
			configModel.setDynamicPaper(false);
		} else {
			String text = child.getText();
			if(text != null)
				configModel.setDynamicPaper(text.equals("true"));
		}
	}
	
	private void fromPrinter(Element child) {

		// Without a printerName child, the model's current service is left as it is.
		if(child != null){
			String printer = child.getText();
			PrintConfigModel configModel = (PrintConfigModel)model;
            configModel.setCurrentServiceByName(printer);
		}
	}
	

	@Override
	public Element toXmlElement() {
		PrintConfigModel configModel = (PrintConfigModel)this.model;
		toPrinter(configModel.getPrintServiceDirect());
		toDynamicPaper(configModel.isDynamicPaper());
		return this.rootElement;
	}
	
	/**
	 * The parameter holds the dynamic paper flag. String.valueOf writes "true" or "false", and
	 * fromDynamicPaper reads that back.
	 */
	private void toDynamicPaper(boolean isFrugal) {
		Element e = createElement(CHILD_DynamicPaper);
		e.setText(String.valueOf(isFrugal));
		this.rootElement.addContent(e);
	}
	
	private void toPrinter(PrintService printer) {
		Element printerElement = null;
		String name = null;
		if(printer != null){
			name = printer.getName();
		}

		if(!StringUtil.isEmptyString(name)){
			printerElement = createElement("printerName");
			printerElement.setText(name);
		}
		
		if(printerElement != null)
			rootElement.addContent(printerElement);
	}
}
