/*
 * Carries a reverse-order flag and a list of page entries as a print request attribute. Only the
 * flag goes through XML, as the element text "true" or "false"; the page list exists only in
 * memory.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttribute;

import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

import org.jdom.Element;

/**
 * 打印属性_页码设置
 * 
 */
public class PageRangeReverse implements PrintRequestAttribute, IXmlTranslate {
	private static final long serialVersionUID = -1050648654423611052L;
	private String NAME = "PageRangeReverse"; //$NON-NLS-1$
	private boolean isReve = false;
	private ArrayList printPage = new ArrayList();

	public boolean isReverse() {
		return isReve;
	}

	public void setReverse(boolean isReve) {
		this.isReve = isReve;
	}
	
	public void setPrintPage(ArrayList list){
		// Stores the caller's list itself, so later changes the caller makes to that list show
		// through getPrintPage.
		printPage = list;
	}
	
	public ArrayList getPrintPage(){
		return printPage;
	}

	public Class getCategory() {
		return PageRangeReverse.class;
	}

	public String getName() {
		return NAME;
	}

	@Override
	public Object fromXmlElement(Element element) {
		if (element == null)
			return null;
		if (element.getName().equals(getName())) {
			String s = element.getText();
			// Matches case-insensitively, so "TRUE" sets the flag, while empty or any other text
			// clears it.
			isReve = "true".equalsIgnoreCase(s); //$NON-NLS-1$
		}
		return this;
	}

	@Override
	public Element toXmlElement() {
		Element e = AbstractXmlTranslate.createElement(getName());
		e.setText(String.valueOf(isReve)); //$NON-NLS-1$
		return e;
	}

}
