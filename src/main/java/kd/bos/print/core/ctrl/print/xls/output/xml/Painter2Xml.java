/*
 * Holds the element and attribute names that the xls widgets use when they build their jdom trees,
 * so every node's toXml writes matching tags. toXml casts its argument to XlsPaper and returns an
 * empty paper element, while exportChildren returns null.
 */
package kd.bos.print.core.ctrl.print.xls.output.xml;

import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;

import org.jdom.Element;

/**
 * IPainter到jdom 中的element的映射类
 */
public class Painter2Xml {

	public static final String TAB_PAPER = "paper";
	public static final String TAB_PAGE = "page";
	public static final String TAB_Node = "abstractNode";

	/**
	 * Attribute names under which BasicNode.toXml writes the node's reduced width and height.
	 */
	public static final String TAB_CELLWIDTH = "cell.width";
	public static final String TAB_CELLHEIGHT = "cell.height";

	/**
	 * Element whose text BasicNode.toXml sets to the top-left corner, written as "x1,y1".
	 */
	public static final String TAB_LOCATION = "location";

	/**
	 * Attribute under which BasicNode.toXml stores the key that StyleHelper derives from the
	 * node's style.
	 */
	public static final String TAB_STYLE = "stylecode";
	public static final String TAB_LAYER = "layer";
	public static final String TAB_IMG = "image";
	public static final String TAB_TEXT = "text";
	public static final String TAB_COM = "common";

	public static final String TAB_CHILDREN = "children";

	public static final String TAB_VALUE = "value";

	/**
	 * 对应的ELEMENT对象
	 */
	private Element _xml;

	/**
	 * 创建一个纸张Element对象
	 */
	public Element toXml(Object obj) {
		// Any non-null argument that is not an XlsPaper makes this cast throw ClassCastException.
		XlsPaper paper = (XlsPaper) obj;
		Element xml = new Element(TAB_PAPER);
		return xml;
	}

	/**
	 * 子元素导出，当前返回null
	 */
	public Element exportChildren(){
		return null;
	}

}
