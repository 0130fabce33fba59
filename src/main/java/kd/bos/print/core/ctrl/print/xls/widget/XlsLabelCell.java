/*
 * Xls node for a text cell, which stores its text as the cell's value and keeps a divide model and
 * an adjust-height flag for callers. toXml puts the common cell XML and a value element holding
 * the text inside a text element.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.print.xls.output.xml.Painter2Xml;

import org.jdom.Element;

/**
 * 文本单元格的xls对象
 */
public class XlsLabelCell extends XlsCell {
	/**
	 * 分页模式
	 */
	private DivideModel _divideModel;
	/**
	 * Defaults to false until setAdjuestHeight is called.
	 */
	private boolean isAdjuestHeight;

	public void setText(String text) {
		this._value = text;
	}

	/**
	 * 设置分页模式
	 */
	public void setDivideModel(DivideModel model) {
		this._divideModel = model;
	}

	/**
	 * 获取分页模式
	 */
	public DivideModel getDivideModel() {
		return _divideModel;
	}

	public Element toXml() {
		Element element = new Element(Painter2Xml.TAB_TEXT);
		element.addContent(super.toXml());
		Element value = new Element(Painter2Xml.TAB_VALUE);
		// The value must be a String or null; any other type makes this cast throw
		// ClassCastException.
		value.addContent((String) getValue());
		element.addContent(value);
		return element;
	}

	public boolean isAdjuestHeight() {
		return isAdjuestHeight;
	}

	public void setAdjuestHeight(boolean adjuestHeight) {
		isAdjuestHeight = adjuestHeight;
	}
}
