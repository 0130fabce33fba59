package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of the xls page: only its border and fill are written. Nodes added to it are moved by
 * its position and handed on to its parent, so every leaf ends on the paper with paper
 * coordinates; the paper overrides addNode and keeps them.
 */
public class XlsContainer extends BasicNode {

	/**
	 * 是否是图片的容器
	 */
	private boolean _isPicContainer;

	public List getChildren() {
		if (_children == null) {
			_children = new ArrayList();
		}
		return _children;
	}

	public boolean isPicContainer() {
		return _isPicContainer;
	}

	public void setPicContianer() {
		_isPicContainer = true;
	}

	public void addNode(IXlsNode node) {
		if (node == null) {
			return;
		}
		node.adjustBounds(_x1.getValue(), _y1.getValue());
		if (_parent != null) {
			_parent.addNode(node);
		} else {
			getChildren().add(node);
		}
	}

	public void removeNode(IXlsNode node) {
		getChildren().remove(node);
	}

	public List getAllPainter() {
		return getChildren();
	}
}
