package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.xls.output.Location;

import org.jdom.Element;

/**
 * 报表输出节点基本接口
 */
public interface IXlsNode {
	/**
	 * 设置样式
	 */
	void setStyle(Style style);

	/**
	 * 获取样式
	 */
	Style getStyle();

	/**
	 * 获取样式主键(由样式生成)
	 */
	String getStyleKey();

	/**
	 * 设置样式主键
	 */
	void setStyleKey(String styleKey);


	/**
	 * 增加下层元素,建议不要使用
	 */
	void addNode(IXlsNode xlsobj);

	/**
	 * 得到图层
	 */
	int getLayer();

	/**
	 * 设置图层
	 */
	void setLayer(int layer);

	/**
	 * 删除下层对象
	 */
	void removeNode(IXlsNode xlsobj);

	/**
	 * 取所有下层List，如果没有则返回size为0的List，不返回null
	 */
	List getAllPainter();

	/**
	 * 设定位置の信息
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param xwidth
	 *            宽度
	 * @param xheight
	 *            高度
	 */
	void setBounds(float x, float y, float xwidth, float xheight);

	/**
	 * 调整位置
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	void adjustBounds(float x, float y);

	/**
	 * 左上X坐标
	 */
	Location getX1();

	/**
	 * 左上y坐标
	 */
	Location getY1();

	/**
	 * 右下x坐标
	 */
	Location getX2();

	/**
	 * 右下y坐标
	 */
	Location getY2();

	/**
	 * 获得宽度
	 */
	float getWidth();

	/**
	 * 获得高度
	 */
	float getHeight();

	/**
	 * 设定控件id
	 */
	void setId(String xid);

	/**
	 * 获得控件id
	 */
	String getId();

	/**
	 * 设置背景颜色
	 */
	void setBackGround(Color color);

	/**
	 * 获取背景颜色
	 */
	Color getBackGround();

	/**
	 * 获得父Painter
	 */
	IXlsNode getParent();

	/**
	 * 设置父Painter
	 */
	void setParent(IXlsNode parent);


	/**
	 * 获得Xml Element形式
	 */
	Element toXml();


}
