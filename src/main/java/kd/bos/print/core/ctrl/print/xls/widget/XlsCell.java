package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A leaf of the xls page: one value (text, image, barcode) over its area. It has no children.
 */
public abstract class XlsCell extends BasicNode {

	/**
	 * 单元格的值
	 */
	protected Object _value;

	public Object getValue() {
		return _value;
	}

	public void setValue(Object value) {
		this._value = value;
	}

	public void addNode(IXlsNode xlsobj) {
	}

	public void removeNode(IXlsNode xlsobj) {
	}

	public List getAllPainter() {
		return new ArrayList();
	}
}
