/*
 * Base for translators that turn one designer painter into its xls node. The exporter and the
 * painter are set through the setters before export runs. export creates the subclass's node with
 * createXlsNode, links it to the given parent and copies bounds, style, background, layer and id.
 * It then lets the subclass add type-specific data in exportSpecial. Subclasses can call
 * exportChildren, which hands each child painter back to the exporter's translate with the new
 * node as parent, so the xls tree is built recursively along the painter tree.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.util.Iterator;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;

/**
 * 设计解释器,将r1 中的非virtual 设计器中的Painter转换xls中的相应对象
 */
public abstract class AR1PNode_V2X {
	/**
	 * 解释器
	 */
	private R1PrintV2XExporter _exporter;
	/**
	 * 对应的 设计元素Painter对象
	 */
	private IPainter _node;

	/**
	 * 设置Painter2Xls 解释对象
	 */
	public void setExporter(R1PrintV2XExporter exporter) {
		this._exporter = exporter;
	}

	/**
	 * 返回Painter2Xls 解释器。
	 */
	public R1PrintV2XExporter getExporter() {
		return _exporter;
	}

	/**
	 * 设置相应的设计元素
	 */
	public void setNode(IPainter node) {
		this._node = node;
	}

	/**
	 * 返回相应的设计元素
	 */
	public IPainter getNode() {
		return _node;
	}

	/**
	 * 核心转换
	 */
	public IXlsNode export(IXlsNode parent) {
		IXlsNode xlsObj = this.createXlsNode();
		// The parent is set before exportSpecial runs, so subclasses can read getParent there, as
		// ImageCell_V2X does.
		xlsObj.setParent(parent);
		this.exportCommon(getNode(), xlsObj);// 普通属性
		this.exportSpecial(getNode(), xlsObj);// 特殊属性
		return xlsObj;
	}

	/**
	 * 设定一般性属性(适合于所有的Painter对象)
	 */
	private void exportCommon(IPainter n, IXlsNode o) {
		// setBounds derives both corners from this and subtracts BasicNode.DEFAULT_EXTEND from the
		// width and height.
		o.setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());
		o.setStyle(n.getStyle());
		o.setBackGround(n.getBackGround());
		o.setLayer(n.getLayer());
		o.setId(n.getId());
	}

	/**
	 * 枚举转换当前结点对应的子结点对象，并添加到当前对象中
	 */
	protected void exportChildren(IPainter n, IXlsNode o) {
		// A null list skips the loop and an empty list adds nothing, so the node keeps no
		// children.
		List children = n.getAllPainter();
		IXlsNode cx = null;
		if (children != null) {
			IPainter child = null;
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				child = (IPainter) iter.next();
				// The exporter must be set beforehand, or this throws NullPointerException; the
				// translated child gets o as its parent.
				cx = this.getExporter().translate(child, o);
				// Both branches call addNode the same way, so every translated child is added
				// whatever this test yields.
				if (child instanceof Canvas && child.getParent() instanceof Page) {
					o.addNode(cx);
				} else {
					o.addNode(cx);
				}
			}
		}
	}

	/**
	 * <font color="#ff0000">protected abstract </font>从Painter2Xls解释器中创建出相应的Xls元素
	 */
	protected abstract IXlsNode createXlsNode();

	/**
	 * 根据不同的类型做特定的转换
	 */
	protected abstract void exportSpecial(IPainter n, IXlsNode x);
}
