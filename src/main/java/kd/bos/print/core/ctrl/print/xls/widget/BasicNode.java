/*
 * Shared state and behaviour for the xls nodes: position, size, style, layer, id, background and
 * parent, plus the common XML fragment that subclasses embed. setBounds turns a painter's origin
 * and size into four Location corners, and adjustBounds later moves those corners, so setBounds
 * must run first. toXml writes the top-left location, the reduced width and height, the layer and
 * a style key computed from the current style.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.xls.output.Location;
import kd.bos.print.core.ctrl.print.xls.output.StyleHelper;
import kd.bos.print.core.ctrl.print.xls.output.xml.Painter2Xml;

import org.jdom.Element;

/**
 * XlsPainter的共有属性
 */
public abstract class BasicNode implements IXlsNode {
	/**
	 * Amount that setBounds subtracts from the width, the height and both far corners.
	 */
	public static final int DEFAULT_EXTEND = 1;
	/**
	 * 叠放顺序
	 */
	protected int _layer = 50;
	/**
	 * 元素样式
	 */
	protected Style _style;
	/**
	 * 下层子元素
	 */
	protected List _children;
	/**
	 * 左上角坐标
	 */
	protected Location _x1, _y1;
	/**
	 * 右下角坐标
	 */
	protected Location _x2, _y2;
	/**
	 * 宽度
	 */
	float _width;
	/**
	 * 高度
	 */
	float _height;
	/**
	 * 组件id
	 */
	protected String _id;
	/**
	 * 背景色
	 */
	protected Color backGround;
	/**
	 * 父组件
	 */
	protected IXlsNode _parent;

	/**
	 * 样式主键
	 */
	protected String _styleKey;

	/**
	 * 返回背景色
	 */
	public Color getBackGround() {
		return backGround;
	}

	/**
	 * 返回height
	 */
	public float getHeight() {
		return _height;
	}

	/**
	 * 返回图层
	 */
	public int getLayer() {
		return _layer;
	}

	/**
	 * 返回组件id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * 返回父Painter
	 */
	public IXlsNode getParent() {
		return _parent;
	}

	/**
	 * 返回style
	 */
	public Style getStyle() {
		return _style;
	}

	/**
	 * 返回宽度
	 */
	public float getWidth() {
		return _width;
	}

	/**
	 * 返回左上X坐标
	 */
	public Location getX1() {
		return _x1;
	}

	/**
	 * 返回左上Y坐标
	 */
	public Location getY1() {
		return _y1;
	}

	/**
	 * 返回右下X坐标
	 */
	public Location getX2() {
		return _x2;
	}

	/**
	 * 返回右下Y坐标
	 */
	public Location getY2() {
		return _y2;
	}

	/**
	 * 设置背景色
	 * 
	 * @param color
	 */
	public void setBackGround(Color color) {
		backGround = color;
	}

	public void setLayer(int layer) {
		_layer = layer;
	}

	/**
	 * 设定位置の信息
	 * 
	 * @param xf
	 *            x坐标
	 * @param yf
	 *            y坐标
	 * @param widthf
	 *            宽度
	 * @param heightf
	 *            高度
	 */
	public void setBounds(float xf, float yf, float widthf, float heightf) {
		// Example: x=10, y=20, width=100, height=30 gives x1=10, y1=20, width 99, height 29,
		// x2=109 and y2=49.
		float x = xf, y = yf, width = widthf, height = heightf;
		_x1 = new Location(x);
		_y1 = new Location(y);
		_width = width - DEFAULT_EXTEND;
		_height = height - DEFAULT_EXTEND;
		_x2 = new Location(x + width - DEFAULT_EXTEND);
		_y2 = new Location(y + height - DEFAULT_EXTEND);
	}

	/**
	 * 调整位置
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void adjustBounds(float x, float y) {
		// The corners exist only after setBounds, so calling this earlier throws
		// NullPointerException; both corners of each axis move by the same offset, so width and
		// height stay as they were.
		_x1.add(x);
		_y1.add(y);

		_x2.add(x);
		_y2.add(y);
	}

	/**
	 * 设置id
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * 设置父元素
	 */
	public void setParent(IXlsNode op) {
		_parent = op;
	}

	/**
	 * 设置样式
	 */
	public void setStyle(Style newValue) {
		_style = newValue;
	}

	/**
	 * BasicNode中固有属性的xml格式
	 */
	public Element toXml() {

		Element xml = new Element(Painter2Xml.TAB_COM);
		Element xmlLocation = new Element(Painter2Xml.TAB_LOCATION);
		// The key is computed from the current style here, not taken from the _styleKey field.
		String styleKey = StyleHelper.getKey(this.getStyle());

		// Only the top-left corner is written; the far corner follows from the width and height
		// attributes.
		xmlLocation.setText(_x1 + "," + _y1);
		// Floats are written as Java text, so a width of 99 appears as "99.0".
		xml.setAttribute(Painter2Xml.TAB_CELLWIDTH, _width + "");
		xml.setAttribute(Painter2Xml.TAB_CELLHEIGHT, _height + "");
		xml.setAttribute(Painter2Xml.TAB_LAYER, _layer + "");
		xml.setAttribute(Painter2Xml.TAB_STYLE, styleKey);
		xml.addContent(xmlLocation);

		return xml;
	}

	/**
	 * 获取样式主键
	 */
	@Override
	public String getStyleKey() {
		// Returns only what setStyleKey stored, which is null until that is called.
		return this._styleKey;
	}

	/**
	 * 设置样式主键
	 * 
	 * @param styleKey
	 */
	@Override
	public void setStyleKey(String styleKey) {
		this._styleKey = styleKey;
	}

}
