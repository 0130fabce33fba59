/*
 * Xls paper node that collects the nodes placed on one page. As each node is added, its left and
 * right x positions go into the vertical line list and its top and bottom y positions into the
 * horizontal line list. Callers read these lists through the getters. toXml nests the container's
 * own XML and a children element holding each child's XML, in the order the children were added.
 * The painter info and paint-paper info are only stored for callers.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.output.LinesList;
import kd.bos.print.core.ctrl.print.xls.output.xml.Painter2Xml;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.PainterInfo;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * xls的纸张对象.
 */
public class XlsPaper extends XlsContainer {
	private PainterInfo _painterInfo;
	/**
	 * 纸张横向统计框
	 */
	private LinesList _horizonLines;
	private PaintPaperInfo paintPaperInfo;

	/**
	 * 纸张纵向统计框
	 */
	private LinesList _verticalLines;

	/**
	 * 日志
	 */
	private Logger _log;

	public XlsPaper() {
		super();
		this._horizonLines = new LinesList();
		this._verticalLines = new LinesList();
		this._log = Logger.getLogger(XlsPaper.class);
	}

	/**
	 * 往纸张中添加元素
	 */
	public void addNode(IXlsNode node) {
		// A null node is ignored: it is neither recorded in the line lists nor added as a child.
		if (node == null)
			return;

		// If OutOfSizeException is thrown partway through, the positions added before it stay
		// recorded and the rest are skipped.
		try {
			this._verticalLines.add(node.getX1());
			this._verticalLines.add(node.getX2());
			this._horizonLines.add(node.getY1());
			this._horizonLines.add(node.getY2());
		} catch (OutOfSizeException exc) {
			// The logged message reports a column count above 255; the node is still added as a
			// child afterwards.
			_log.error(String.format(
					ResManager.loadKDString("单页列数大于255？!%s", "XlsPaper_0", "bos-print-core", new Object[0]), exc.getMessage()));
		}
		this.getChildren().add(node);
	}

	/**
	 * 纸张横向统计框
	 */
	public LinesList getHorizonLines() {
		return _horizonLines;
	}

	/**
	 * 纸张纵向统计框
	 */
	public LinesList getVerticalLines() {
		return _verticalLines;
	}

	/**
	 * 设置页视图
	 */
	public void setPaintInfo(PainterInfo painterInfo) {
		this._painterInfo = painterInfo;
	}

	/**
	 * 获取页视图
	 */
	public PainterInfo getPainterInfo() {
		return _painterInfo;
	}

	@Override
	public Element toXml() {
		Element pageXml = new Element(Painter2Xml.TAB_PAPER);
		pageXml.addContent(super.toXml());
		pageXml.addContent(this.child2Xml());
		return pageXml;
	}

	/**
	 * 取得子元素的xml对象
	 */
	private Element child2Xml() {
		// 先取得儿子的xml对象集合.
		Element childrenNode = new Element(Painter2Xml.TAB_CHILDREN);
		// Children are written in the order addNode appended them.
		List children = this.getChildren();
		IXlsNode node;
		for (int index = 0; index < children.size(); index++) {
			node = (IXlsNode) children.get(index);
			childrenNode.addContent(node.toXml());
		}
		return childrenNode;
	}

	public PaintPaperInfo getPaintPaperInfo() {
		return paintPaperInfo;
	}

	public void setPaintPaperInfo(PaintPaperInfo printPaperInfo) {
		this.paintPaperInfo = printPaperInfo;
	}

}
