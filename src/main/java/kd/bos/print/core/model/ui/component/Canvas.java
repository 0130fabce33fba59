package kd.bos.print.core.model.ui.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.print.core.ctrl.print.config.IXmlTranslate;

/**
 * A container painter: children are kept per layer, and lower layers are painted first.
 */
public class Canvas extends BasicPainter {

	public Canvas() {
		// TreeMap keeps layers in ascending order, which gives getAllPainter its lowest-first
		// order.
		childrenMap = new TreeMap<Integer, Object>();
	}

	public void updateView() {
	}

	public void beforePainting() {
	}

	public IXmlTranslate createXmlTrans() {
		return null;
	}

	/**
	 * Adds the painter on its own layer.
	 */
	@Override
	public void addPainter(IPainter painter) {
		addPainter(painter, painter.getLayer());
	}

	@Override
	public void addPainter(IPainter painter, int layer) {
		List children = (List) childrenMap.get(layer);
		if (children == null) {
			children = new ArrayList();
			childrenMap.put(layer, children);
		}
		// The layer is recorded on the painter so removePainter can find it under that layer.
		painter.setLayer(layer);
		painter.setParent(this);
		children.add(painter);
	}

	@Override
	public void removePainter(IPainter painter) {
		List children = (List) childrenMap.get(painter.getLayer());
		// A painter not found on its recorded layer is left unchanged, parent included.
		if (children != null && children.remove(painter)) {
			painter.setParent(null);
			if (children.isEmpty()) {
				// Empty layers are dropped, so the map holds only layers that have children.
				childrenMap.remove(painter.getLayer());
			}
		}
	}

	/**
	 * A new list of all children, layer by layer from the lowest.
	 */
	@Override
	public List getAllPainter() {
		List all = new ArrayList();
		for (Map.Entry<Integer, Object> entry : childrenMap.entrySet()) {
			all.addAll((List) entry.getValue());
		}
		return all;
	}
}
