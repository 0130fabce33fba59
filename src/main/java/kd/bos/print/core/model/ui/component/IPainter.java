package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.model.ui.view.BasicPainterView;

/**
 * A node of the legacy painter tree: bounds, style, layered children and painting.
 */
public interface IPainter {

	void setId(String id);

	String getId();

	int getLayer();

	void setLayer(int layer);

	void setRender(IRender render);

	IRender getRender();

	/**
	 * Paper and TableCell translate the graphics to the painter's location before calling this, so
	 * the painter draws at its own origin.
	 */
	void painting(Graphics g, PainterInfo info);

	/**
	 * Called before the painter is moved to its location and painted, so it can adjust its bounds.
	 */
	void beforePainting();

	/**
	 * The translator that writes this painter to XML and reads it back; null when it has none.
	 */
	IXmlTranslate createXmlTrans();

	void setPainterView(BasicPainterView view);

	BasicPainterView getPainterView();

	Style getStyle();

	void setStyle(Style style);

	void removePainter(IPainter painter);

	void addPainter(IPainter painter);

	void addPainter(IPainter painter, int layer);

	List getAllPainter();

	IDecorate getDecorate();

	void setDecorate(IDecorate decorate);

	void setPainterLocation(float x, float y);

	Point2D.Float getPainterLocation();

	void setPainterSize(float width, float height);

	Dimension2D getPainterSize();

	Rectangle2D.Float getPainterBounds();

	void setPainterBounds(float x, float y, float width, float height);

	void setPainterBounds(Rectangle2D.Float rect);

	void setPainterKey(String key);

	String getPainterKey();

	void setBackGround(Color color);

	Color getBackGround();

	float getPainterExtend();

	void setPainterExtend(float extend);

	/**
	 * May be null; Paper then paints the body page with the paper's own info instead.
	 */
	PainterInfo getPainterInfo();

	void setPainterInfo(PainterInfo info);

	IPainter getParent();

	void setParent(IPainter parent);

	float getX();

	float getY();

	float getWidth();

	float getHeight();

	void setUserObject(Object o);

	Object getUserObject();

	/**
	 * StyleCell reads this to switch StyleRender into black-and-white mode before it draws its
	 * text.
	 */
	void setBlackWhite(boolean isBlackWhite);

	boolean isBlackWhite();
}
