/*
 * Base for painters that hold a position, size, style, decorator, view and a map from integer keys
 * to lists of child painters. painting clips to a box of the painter's own width and height. It
 * then draws the view, the children and the decorator in that order, shifting each child by its
 * own x and y. Errors raised during painting are logged and not thrown. Subclasses supply
 * updateView to pick the view.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.control.CtrlGraphics;
import kd.bos.print.core.model.ui.IPaintFilter;
import kd.bos.print.core.model.ui.view.BasicPainterView;

public abstract class BasicPainter implements IPainter {

	/**
	 * 默认的扩展系数为1
	 */
	public static final int DEFAULT_EXTEND = 1;

	protected int layer = 50; // 默认图层

	protected Style style; // 样式

	protected IDecorate decorate; // 修饰器

	protected IRender render; // 渲染器

	protected BasicPainterView painterView; // 视图

	protected Map<Integer, Object> childrenMap; // 子控件

	protected float x;

	protected float y;


	protected float width;

	protected float height;

	/**
	 * 扩展系数
	 */
	private float extend = DEFAULT_EXTEND;

	protected String painterKey;

	protected Color backGround; // 背景

	protected PainterInfo painterInfo;

	protected IPainter parent;

	protected boolean editable = true;

	protected Object userObject;

	private String id;

	private static final Log log = LogFactory.getLog(BasicPainter.class);

	@Override
	public void setId(String id) {
		this.id = id;

	}

	@Override
	public String getId() {
		return this.id;
	}


	@Override
	public int getLayer() {

		return layer;
	}


	@Override
	public void setLayer(int layer) {

		this.layer = layer;
	}


	@Override
	public void setRender(IRender render) {

		this.render = render;
	}


	@Override
	public IRender getRender() {

		return render;
	}


	public abstract void updateView();


	@Override
	public void painting(Graphics g, PainterInfo info) {
		Graphics realGra = null;


		// A painter with zero or negative width or height draws nothing, not even its children or
		// its decorator.
		if (width <= 0 || height <= 0) {
			return;
		}

		try {
			// The clip is local and starts at 0,0; paintChildren translates each child's graphics
			// to the child's x and y before calling it.
			Rectangle2D.Float clip = new Rectangle2D.Float(0, 0, width, height);
			realGra = createGraphicsByRect(g, clip, extend);
			// Order matters: the view is drawn first, children go over it, and the decorator goes
			// last, on top of both.
			paintSelf(realGra, info);
			paintChildren(realGra, info);
			paintDecorate(realGra, info);
		} catch (Exception ex) {
			// Exceptions are logged, so one failing painter does not stop the others; the derived
			// graphics are disposed in either case.
			log.error(ex);
		} finally {
			if (realGra != null) {
				realGra.dispose();
			}
		}
	}

	protected void paintSelf(Graphics g, PainterInfo info) {
		if (getPainterView() == null) {
			return;
		}
		getPainterView().update(g, this, info);
	}

	protected void paintDecorate(Graphics g, PainterInfo info) {
		if (getDecorate() == null) {
			return;
		}
		getDecorate().painting(g, this);
	}

	protected void paintChildren(Graphics g, PainterInfo info) {
		if (childrenMap == null) {
			return;
		}
		for (Map.Entry<Integer, Object> entry : childrenMap.entrySet()) {
			// In fast-run mode the paint filter is skipped and every group is drawn. Otherwise an
			// applied filter may skip a whole group by its key, taking into account whether this
			// is a preview.
			if (!ExecuteContext.get().isRunFast()) {
				final Integer key = entry.getKey();
				final IPaintFilter filter = info.getPaintFilter();
				if (filter != null && filter.isApply()) {
					if (filter.accept(key, info.isPreviewing())) {
						// 返回true继续绘制
					} else {
						continue;
					}
				}
			}
			List children = (List) entry.getValue();
			int len = children.size();
			for (int i = 0; i < len; i++) {
				IPainter child = (IPainter) children.get(i);
				// beforePainting runs before the translate reads getX and getY, so a child that
				// moves itself there, as a rotated barcode cell does, is placed at its new
				// position.
				child.beforePainting();
				// Each child gets its own copy of the graphics, so its translation does not carry
				// over to the next sibling.
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.translate(child.getX(), child.getY());
				paintChild(g2d, child, info);
				g2d.dispose();
			}
		}
	}

	/**
	 * Draws one child and disposes the graphics passed in, even when the child throws; the
	 * exception is logged and the loop goes on with the next sibling.
	 */
	protected void paintChild(Graphics g, IPainter child, PainterInfo info) {
		try {
			child.painting(g, info);
		} catch (Exception ex) {
			log.error(ex);
		} finally {
			if (g != null) {
				g.dispose();
			}
		}
	}

	/**
	 * Unpacks the rectangle and passes it, with the extend factor (1 by default), to
	 * CtrlGraphics.createGraphics; painting then owns the returned graphics and disposes them.
	 */
	protected Graphics createGraphicsByRect(Graphics g, Rectangle2D.Float rect, float extend) {
		float childX = rect.x;
		float childY = rect.y;
		float childW = rect.width;
		float childH = rect.height;
		Graphics realGra = CtrlGraphics.createGraphics(g, childX, childY, childW, childH, extend);
		return realGra;
	}


	/**
	 * The old view is uninstalled before the new one is installed, so only the current view stays
	 * installed on this painter; passing null just detaches the current view.
	 */
	@Override
	public void setPainterView(BasicPainterView view) {
		if (painterView != null) {
			painterView.unInstallView(this);
		}
		painterView = view;
		if (painterView != null) {
			painterView.installView(this);
		}

	}


	@Override
	public BasicPainterView getPainterView() {

		return painterView;
	}


	@Override
	public Style getStyle() {

		return style;
	}


	@Override
	public void removePainter(IPainter painter) {

	}


	@Override
	public void addPainter(IPainter painter) {

	}


	@Override
	public void addPainter(IPainter painter, int layer) {

	}


	@Override
	public List getAllPainter() {

		return null;
	}


	@Override
	public void setStyle(Style newValue) {

		this.style = newValue;
	}


	@Override
	public IDecorate getDecorate() {

		return decorate;
	}


	@Override
	public void setDecorate(IDecorate newValue) {

		this.decorate = newValue;
	}


	@Override
	public void setPainterLocation(float x, float y) {

		this.x = x;
		this.y = y;
	}


	@Override
	public Point2D.Float getPainterLocation() {

		return new Point2D.Float(x, y);
	}


	@Override
	public void setPainterSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	Dimension2D papinterSize = null;


	@Override
	public Dimension2D getPainterSize() {
		// The same DimensionFloat is returned on each call and refreshed from width and height, so
		// a caller holding it sees later size changes.
		if (papinterSize == null) {
			papinterSize = new DimensionFloat(width, height);
		}
		papinterSize.setSize(width, height);
		return papinterSize;
	}


	@Override
	public Rectangle2D.Float getPainterBounds() {

		return new Rectangle2D.Float(x, y, width, height);
	}


	@Override
	public void setPainterBounds(float x, float y, float width, float height) {

		setPainterLocation(x, y);
		setPainterSize(width, height);
	}


	@Override
	public void setPainterBounds(Rectangle2D.Float rect) {
		// A null rectangle leaves the bounds unchanged instead of throwing.
		if (rect != null) {
			setPainterLocation(rect.x, rect.y);
			setPainterSize(rect.width, rect.height);
		}
	}


	@Override
	public void setPainterKey(String key) {

		painterKey = key;
	}


	@Override
	public String getPainterKey() {

		return painterKey;
	}


	@Override
	public void setBackGround(Color color) {

		backGround = color;
	}


	@Override
	public Color getBackGround() {

		return backGround;
	}


	@Override
	public float getPainterExtend() {

		return extend;
	}


	@Override
	public void setPainterExtend(float extend) {
		this.extend = extend;
	}


	@Override
	public PainterInfo getPainterInfo() {

		return painterInfo;
	}


	@Override
	public void setPainterInfo(PainterInfo printPainterInfo) {

		painterInfo = printPainterInfo;
	}


	@Override
	public IPainter getParent() {

		return parent;
	}


	@Override
	public void setParent(IPainter parent) {

		this.parent = parent;
	}


	@Override
	public float getX() {

		return x;
	}

	public void setX(float x) {

		this.x = x;
	}


	@Override
	public float getY() {

		return y;
	}

	public void setY(float y) {

		this.y = y;
	}


	@Override
	public float getWidth() {

		return width;
	}

	public void setWidth(float width) {

		this.width = width;
	}


	@Override
	public float getHeight() {

		return height;
	}

	public void setHeight(float height) {

		this.height = height;
	}


	@Override
	public void setUserObject(Object o) {

		this.userObject = o;
	}


	@Override
	public Object getUserObject() {

		return userObject;
	}

	protected boolean isBlackWhite = false;


	@Override
	public void setBlackWhite(boolean isBlackwhite) {

		this.isBlackWhite = isBlackwhite;
	}


	@Override
	public boolean isBlackWhite() {

		return isBlackWhite;
	}

	public Map<Integer, Object> getChildrenMap() {
		return childrenMap;
	}
}
