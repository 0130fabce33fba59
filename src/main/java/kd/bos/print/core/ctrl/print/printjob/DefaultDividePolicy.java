/*
 * Splits a page that is larger than a target rectangle into target-sized pieces. dividePage
 * returns the page itself when it fits. Otherwise divideByOrientation walks a grid of clip
 * rectangles across the source, and for each one divideByRect builds a new Page from copies of the
 * child painters that intersect it. In keep-whole mode, getKeepWholePosition pulls each cut back
 * so that no painter straddles it. The two XML converters held in fields are used to duplicate
 * leaf painters.
 */
package kd.bos.print.core.ctrl.print.printjob;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

import org.jdom.Element;

public class DefaultDividePolicy implements IDividePolicy 
{
	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;
	public static final int DIVIDE_FORCE = 0;
	public static final int DIVIDE_KEEPWHOLE = 2;
	/**
	 * Only DIVIDE_KEEPWHOLE is tested, so any other value divides with fixed-size steps.
	 */
	private int type = 0;
	/**
	 * Never changed in this class, so pages are cut row by row: left to right within a row, then
	 * down to the next row.
	 */
	private int orientation = LANDSCAPE;
	private Painter2Xml painter2Xml = new Painter2Xml();
	private Xml2Painter xml2Painter = new Xml2Painter(null);

	@Override
	public void setPolicyType(int type) 
	{
		this.type = type;
	}

	public int getPolicyType() 
	{
		return type;
	}

	@Override
	public List dividePage(Rectangle2D.Float rectBounds, Canvas page) 
	{
		List resultPages = null;
		Rectangle2D.Float pageBounds = page.getPainterBounds();
		if (isRectangleContainingRectangle(rectBounds, pageBounds)) {
			resultPages = new ArrayList();
			resultPages.add(page);
		} else 
		{
			resultPages = divideByOrientation(rectBounds, page, this.orientation);
		}
		return resultPages;
	}

	private boolean isRectangleContainingRectangle
							(Rectangle2D.Float rect, Rectangle2D.Float pageRect)
	{
		// A slack of 3.5 units lets a slightly larger page still count as fitting: a 598-wide page
		// fits a 595-wide rectangle because 595 + 3.5 >= 598.
		return rect.width + 3.5D >= pageRect.width && 
			rect.height + 3.5D >= pageRect.height;
	}

	private List divideByOrientation(Rectangle2D.Float rectBounds, Canvas page, int orien) 
	{
		List resultPageList = new ArrayList();
		float width = rectBounds.width;
		float height = rectBounds.height;
		Rectangle2D.Float pageBounds = page.getPainterBounds();
		float srcWidth = pageBounds.width;
		float srcHeight = pageBounds.height;
		float x = 0.0F;
		float y = 0.0F;
		float theWidth = width;
		float theHeight = height;
		// The first column width and row height are pulled back to a cut that splits no painter;
		// -1 means a painter at the origin cannot be kept whole, so the full target size is used
		// and that painter is cut.
		if (this.type == DIVIDE_KEEPWHOLE)
		{
			float resultWidth = getKeepWholePosition(page, 0.0F, width,true);
			if (resultWidth == -1.0F)
				theWidth = width;
			else
				theWidth = resultWidth;
			theHeight = getKeepWholePosition(page, 0.0F, height,false);
			if (theHeight == -1.0F)
				theHeight = height;
		}
		// One clip rectangle is reused for every piece, and divideByRect shrinks it at the right
		// and bottom edges, which is why its size is reset at the start of each pass.
		Rectangle2D.Float clipRect = new Rectangle2D.Float(x, y, theWidth, theHeight);
		do {
			if (orien == LANDSCAPE) 
			{
				x = 0.0F;
				clipRect.width = theWidth;
				clipRect.height = theHeight;
			} 
			else 
			{
				y = 0.0F;
				clipRect.height = theHeight;
			}
			// Steps along one row; the 1.5-unit slack only drops a sliver narrower than that. For
			// a 1200-wide source cut at 595, x goes 0, 595, 1190, and since 1191.5 < 1200 a third
			// piece, clamped to 10 wide, is made.
			do {
				clipRect.x = x;
				clipRect.y = y;
				Page newpage = divideByRect(clipRect, page);
				// A clip area that meets no painter yields null and is left out, so there can be
				// fewer pieces than grid cells.
				if (newpage != null) {
					resultPageList.add(newpage);
				}
				if (orien == LANDSCAPE) 
				{
					if (this.type == DIVIDE_KEEPWHOLE)
					{
						// The next cut is searched from the current column start up to one current
						// step further, and the step width becomes whatever was found.
						float nextX = getKeepWholePosition(page, x, x + theWidth, true);
						if (nextX == -1.0F)
							nextX = x + theWidth;
						theWidth = nextX - x;
						x = nextX;
					} else {
						x += theWidth;
					}
				}
				else if (this.type == DIVIDE_KEEPWHOLE)
				{
					float nextY = getKeepWholePosition(page, y, y + theHeight,false);
					if (nextY == -1.0F)
						nextY = y + theHeight;
					theHeight = nextY - y;
					y = nextY;
				} else {
					y += theHeight;
				}
			} while ((x + 1.5D < srcWidth) && (y + 1.5D < srcHeight));

			// After a row ends, the other coordinate advances in the same way, with the keep-whole
			// search run in that direction.
			if (orien == LANDSCAPE) 
			{
				if (this.type == DIVIDE_KEEPWHOLE)
				{
					float nextY = getKeepWholePosition(page, y, y + theHeight,false);
					if (nextY == -1.0F)
						nextY = y + theHeight;
					theHeight = nextY - y;
					y = nextY;
				} else {
					y += theHeight;
				}
			}
			else if (this.type == DIVIDE_KEEPWHOLE)
			{
				// As in the landscape branch, the search is anchored at the current column.
				float nextX = getKeepWholePosition(page, x, x + theWidth, true);
				if (nextX == -1.0F)
					nextX = x + theWidth;
				theWidth = nextX - x;
				x = nextX;
			} else {
				x += theWidth;
			}

		}while ((((orien != LANDSCAPE) || (y + 1.5D < srcHeight)))
				&& (((orien != PORTRAIT) || (x + 1.5D < srcWidth))));
		return resultPageList;
	}

	/**
	 * Moves the cut position back so that no painter is split; returns -1 when
	 * a painter starting at the origin cannot be kept whole.
	 */
	protected float getKeepWholePosition(Canvas page, float startX, float toX
			, boolean orien)
	{
		float resultX = toX;
		List childList = page.getAllPainter();
		int size = childList.size();
		boolean isFind;
		// Each pass looks for a painter that straddles resultX; one ending less than 1 unit past
		// the cut does not count. With toX 500 and a leaf painter at 450 and 100 wide, 450 < 500 <
		// 549 moves the cut to 450 and the scan restarts until a pass finds no straddler.
		do {
			isFind = true;
			for (int i = 0; i < size; i++) {
				IPainter one = (IPainter)childList.get(i);
				Rectangle2D oneRect = one.getPainterBounds();
				float rX; float width;
				if (orien) 
				{
					rX = (float)oneRect.getX();
					width = (float)oneRect.getWidth();
				}
				else
				{
					rX = (float)oneRect.getY();
					width = (float)oneRect.getHeight();
				}
				if ((resultX <= rX) || (resultX >= rX + width - 1.0F))
					continue;
				isFind = false;
				if (!(one instanceof Canvas)) 
				{
					// Moving the cut to the origin would leave an empty first piece, so the search
					// gives up instead.
					if ((rX == 0.0F) && (startX == 0.0F))
						return -1.0F;
					resultX = rX;
					break;
				}

				// A straddling canvas is searched recursively in its own coordinates. The cut
				// moves only if a child inside it forces an earlier position; otherwise the canvas
				// may straddle and the scan goes on.
				float newStartX = startX-rX;
				float myX = getKeepWholePosition((Canvas)one, newStartX, resultX - rX, orien);
				if (myX == -1.0F)
					return -1.0F;
				if (rX + myX < resultX) 
				{
					resultX = rX + myX;
					break;
				}
				isFind = true;
			}

		}while (!isFind);
		return resultX;
	}

	private Page divideByRect(Rectangle2D.Float rect, Canvas srcPage) 
	{
		// The clamps change the caller's clip rectangle too: a 500-wide clip at x 600 on an
		// 800-wide source becomes 200 wide.
		Page page = new Page();
		Rectangle2D.Float srcBounds = srcPage.getPainterBounds();
		if (rect.width > srcBounds.width)
			rect.width = srcBounds.width;
		if (rect.height > srcBounds.height)
			rect.height = srcBounds.height;
		if (rect.x + rect.width > srcBounds.x + srcBounds.width)
			rect.width = (srcBounds.width - rect.x);
		if (rect.y + rect.height > srcBounds.y + srcBounds.height)
			rect.height = (srcBounds.height - rect.y);
		page.setPainterBounds(0.0F, 0.0F, rect.width, rect.height);
		page.setStyle(srcPage.getStyle());
		divideCanvas(page, new Point2D.Float(0.0F, 0.0F), rect, srcPage);
		if (isEmpty(page))
			page = null;
		return page;
	}

	private boolean isEmpty(Page page)
	{
		boolean ret = false;
		if (page.getAllPainter().size() == 0)
			ret = true;
		return ret;
	}

	private void divideCanvas(Canvas page, Point2D.Float offset, Rectangle2D.Float rect, IPainter srcPage) 
	{
		List childList = srcPage.getAllPainter();
		int size = childList.size();
		for (int i = 0; i < size; i++) {
			IPainter one = (IPainter)childList.get(i);
			Rectangle2D.Float oneRect = one.getPainterBounds();
			Rectangle2D.Float oneRect2 = one.getPainterBounds();
			// Only direct children are tested; for a canvas, oneRect2 becomes its visible part in
			// the child's own coordinates, which clipCanvas expects.
			if (rect.intersects(oneRect)) {
				computeIntersection(rect.x, rect.y, rect.width, rect.height, oneRect2);
				oneRect2.x -= oneRect.x;
				oneRect2.y -= oneRect.y;
				IPainter newPainter;
				if ((one instanceof Canvas))
					newPainter = clipCanvas(oneRect2, (Canvas)one);
				else
					newPainter = this.xml2Painter.parsePainter(this.painter2Xml.makePainter(one));
				// The copy keeps the child's full bounds and is placed relative to the clip
				// origin, so a painter crossing the edge keeps its size and overhangs the page. A
				// child at x 450 in a clip at x 400 lands at 50; one starting before the clip gets
				// a negative position.
				newPainter.setPainterBounds(oneRect);
				newPainter.setStyle(one.getStyle());
				newPainter.setDecorate(one.getDecorate());
				newPainter.setPainterLocation(oneRect.x - rect.x, oneRect.y - rect.y);
				page.addPainter(newPainter);
			}
		}
	}

	/**
	 * Copies a canvas with only the children that intersect rect, given in the canvas's
	 * coordinates. Nested canvases recurse with the overlap shifted into their coordinates, and
	 * leaf painters are duplicated by writing them to XML and parsing the result.
	 */
	private IPainter clipCanvas(Rectangle2D.Float rect, Canvas canvas) {
		Canvas newCanvas = new Canvas();
		newCanvas.setPainterBounds(canvas.getPainterBounds());
		newCanvas.setStyle(canvas.getStyle());
		newCanvas.setLayer(canvas.getLayer());
		newCanvas.setDecorate(canvas.getDecorate());
		List childList = canvas.getAllPainter();
		int size = childList.size();
		for (int i = 0; i < size; i++) {
			IPainter one = (IPainter)childList.get(i);
			Rectangle2D.Float oneRect = one.getPainterBounds();
			if (rect.intersects(oneRect))
				if ((one instanceof Canvas)) {
					Rectangle2D.Float oneRect2 = one.getPainterBounds();
					computeIntersection(rect.x, rect.y, rect.width, rect.height, oneRect2);
					oneRect2.x -= oneRect.x;
					oneRect2.y -= oneRect.y;
					IPainter newPainter = clipCanvas(oneRect2, (Canvas)one);
					newCanvas.addPainter(newPainter);
				} else {
					Element e = this.painter2Xml.makePainter(one);
					IPainter painter = this.xml2Painter.parsePainter(e);
					painter.setStyle(one.getStyle());
					newCanvas.addPainter(painter);
				}
		}
		return newCanvas;
	}

	public static Rectangle2D.Float computeIntersection(float x, float y, float width, float height, Rectangle2D.Float dest) 
	{
		// Overwrites dest with its overlap with the given rectangle and returns it: (0,0,100,100)
		// against dest (80,50,40,80) gives (80,50,20,50). Disjoint rectangles collapse to an
		// all-zero rectangle, while rectangles that only touch keep a zero width or height at the
		// shared edge.
		float x1 = x > dest.x ? x : dest.x;
		float x2 = x + width < dest.x + dest.width ? 
					x + width : dest.x + dest.width;
		float y1 = y > dest.y ? y : dest.y;
		float y2 = y + height < dest.y + dest.height ? 
				y + height : dest.y + dest.height;
		dest.x = x1;
		dest.y = y1;
		dest.width = (x2 - x1);
		dest.height = (y2 - y1);
		if ((dest.width < 0.0F) || (dest.height < 0.0F)) {
			dest.height = 0.0F;
			dest.width = 0.0F;
			dest.y = 0.0F;
			dest.x = 0.0F;
		}
		return dest;
	}
}
