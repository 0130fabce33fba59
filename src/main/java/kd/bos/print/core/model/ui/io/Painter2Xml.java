/*
 * Turns a tree of print painter components into JDOM elements. makePainter picks a builder by each
 * painter's exact runtime class. Page, Canvas and Paper recurse into their children through
 * makeChildren, and tables wrap each cell's element. makeCommon writes the shared geometry, layer,
 * colour, style and border attributes. Every registered style goes into the shared styles map and
 * into pageStyleIds, which makePage then writes out. An image without a key is rendered to a PNG
 * under a per-thread temp folder and referenced by its file path.
 */
package kd.bos.print.core.model.ui.io;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.TableSplitRectInfoXml;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate2;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IDecorate;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.LineBorder;
import kd.bos.print.core.model.ui.component.LineCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.model.ui.component.StyleCell;
import kd.bos.print.core.model.ui.component.TableCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;

import org.jdom.CDATA;
import org.jdom.Element;

public class Painter2Xml {

	public static final String T_PAPER = "Paper";
	public static final String T_TABLE = "Table";
	public static final String T_CELL = "cell";
	public static final String T_MERGEBLOCK = "mergeblock";
	public static final String T_HEADER = "Header";
	public static final String T_FOOTER = "Footer";
	public static final String T_PAGE = "Page";
	public static final String T_CANVAS = "Canvas";
	public static final String T_LABEL = "Label";
	public static final String T_VARIANT_LABEL = "VariantLabel";
	public static final String T_StyleCell = "StyleCell";
	public static final String T_LINE = "Line";
	public static final String T_POINT = "Point";
	public static final String T_IMAGE = "ImageCell";
	public static final String T_STYLES = "Styles";
	public static final String T_STYLE = "Style";

	public static final String A_STYLES = "styles";
	public static final String A_STYLE = "style";
	public static final String A_X = "x";
	public static final String A_Y = "y";
	public static final String A_WIDTH = "width";
	public static final String A_HEIGHT = "height";
	public static final String A_LAYER = "layer";
	public static final String A_ALIGN = "horiAlign";
	public static final String A_ID = "id";

	public static final String A_BACKGROUND = "background";
	public static final String A_FORCEGROUND = "color";

	public static final String A_BLACKWHITE = "isBlackWhite";
	public static final String A_BORDERSPACE = "borderspace";
	public static final String A_BORDERMODE = "bordermode";
	public static final String A_AROUNDSTYLE = "aroundstyle";
	public static final String A_DECORATE = "decorate";

	public static final String A_EXTEND = "extend";
	public static final String A_SCALE = "scale";
	public static final String A_X1 = "x1";
	public static final String A_Y1 = "y1";
	public static final String A_X2 = "x2";
	public static final String A_Y2 = "y2";

	public static final String A_GRID = "grid";
	public static final String A_ROWS = "rows";
	public static final String A_COLUMNS = "columns";
	public static final String A_ROW = "row";
	public static final String A_COLUMN = "column";

	/**
	 * Built from the current thread id, so on a Unix file system thread 17 writes its image files
	 * under /temp/17.
	 */
	private String workDir;
	/**
	 * Maps a style UID string to its Style. A repeated UID overwrites the earlier entry. When
	 * passed to the constructor, the caller's map is filled in place.
	 */
	private Map styles;
	/**
	 * Collects "uid," for every addStyle call, with duplicates kept, until the outermost makePage
	 * clears it.
	 */
	private StringBuilder pageStyleIds = new StringBuilder();
	private Log log = LogFactory.getLog(this.getClass());
	
	public Painter2Xml() {
		// Starts with an empty map that callers read back through getStyles.
		this(new HashMap());
	}

	public Painter2Xml(Map styles) {
		this.styles = styles;
		workDir = File.separator + "temp" + File.separator + Thread.currentThread().getId();
	}

	/**
	 * Classes are compared with equals, so a subclass such as a LabelCell subclass skips these
	 * builders and goes through its own createXmlTrans.
	 */
	public Element makePainter(IPainter pnt) {
		Class cls = pnt.getClass();
		if (Canvas.class.equals(cls))
			return makeCanvas((Canvas) pnt);
		if (LabelCell.class.equals(cls))
			return makeLabel((LabelCell) pnt);
		if (VariantLabelCell.class.equals(cls))
			return makeVariantLabel((VariantLabelCell) pnt);
		if (StyleCell.class.equals(cls))
			return makeStyleCell((StyleCell) pnt);
		if (ImageCell.class.equals(cls))
			return makeImage((ImageCell) pnt);
		if (LineCell.class.equals(cls))
			return makeLine((LineCell) pnt);
		if (Page.class.equals(cls))
			return makePage((Page) pnt);
		if (Paper.class.equals(cls))
			return makePaper((Paper) pnt);
		if (TableCell.class.equals(cls))
			return makeTable((TableCell) pnt);

		Element e = null;
		// If createXmlTrans returns null or an object that is not an IXmlTranslate, neither branch
		// runs and null is returned, which makeChildren and makeTable then skip.
		IXmlTranslate xmlTrans = (IXmlTranslate) pnt.createXmlTrans();
		if (xmlTrans instanceof IXmlTranslate2) {
			((IXmlTranslate2) xmlTrans).setPainter2Xml(this);
			e = xmlTrans.toXmlElement();
		} else if (xmlTrans instanceof IXmlTranslate) {
			e = xmlTrans.toXmlElement();
		}
		return e;
	}

	private void makeChildren(Canvas cv, Element xml) {
		List children = cv.getAllPainter();
		int len = children.size();
		for (int i = 0; i < len; i++) {
			// Children keep their getAllPainter order. A child that converts to null leaves no
			// element.
			Element xmlPnt = makePainter((IPainter) children.get(i));
			if (xmlPnt != null)
				xml.addContent(xmlPnt);
		}
	}

	public void makeCommon(IPainter pnt, Element xml) {
		// All four bounds go through Float2String, so a width of 100.0 is written as "100".
		Rectangle2D.Float rc = pnt.getPainterBounds();
		xml.setAttribute(A_X, Float2String(rc.x));
		xml.setAttribute(A_Y, Float2String(rc.y));
		xml.setAttribute(A_WIDTH, Float2String(rc.width));
		xml.setAttribute(A_HEIGHT, Float2String(rc.height));
		// Layer 50 and extend 1.0 are left out, so a missing attribute means that value.
		if (pnt.getLayer() != 50)
			xml.setAttribute(A_LAYER, pnt.getLayer() + "");
		float extend = pnt.getPainterExtend();
		if (extend != 1.0f) {
			xml.setAttribute(A_EXTEND, Float2String(extend));
		}
		Color backColor = pnt.getBackGround();
		if (backColor != null) {
			String colorStr = KDPrinterUtils.colorToHex(backColor);
			xml.setAttribute(A_BACKGROUND, colorStr);
		}

		Style style = pnt.getStyle();
		Style dStyle = Styles.getDefaultStyle();
		// Identity comparison: only an instance other than the shared default style is written and
		// registered.
		if (style != null && style != dStyle) {
			xml.setAttribute(A_STYLE, String.valueOf(style.getUID()));
			addStyle(style);
		}

		IDecorate decorate = pnt.getDecorate();
		// Other decoration types leave no attribute, so only a LineBorder's kind survives the
		// conversion.
		if (decorate instanceof LineBorder) {
			xml.setAttribute(A_DECORATE, LineBorder.getName() + ":" + ((LineBorder) decorate).getType());
		}
	}

	private Element makeStyleCell(StyleCell cell) {
		Element xml = new Element(T_StyleCell);
		makeCommon(cell, xml);
		// Attribute names carry the array index, aroundstyle0, aroundstyle1 and so on. Null
		// entries are skipped, so an index can be missing.
		Style[] aroundStyles = cell.getAroundStyles();
		if (aroundStyles != null) {
			for (int i = 0; i < aroundStyles.length; i++) {
				Style style = aroundStyles[i];
				if (style != null) {
					addStyle(style);
					String id = String.valueOf(style.getUID());
					xml.setAttribute(A_AROUNDSTYLE + i, id);
				}
			}
		}
		xml.setAttribute(A_BLACKWHITE, String.valueOf(cell.isBlackWhite()));
		// Written only when it differs from 1.
		if (cell.getBorderSpace() != 1) {
			xml.setAttribute(A_BORDERSPACE, String.valueOf(cell.getBorderSpace()));
		}
		xml.setAttribute(A_BORDERMODE, String.valueOf(cell.getBorderMode()));
		if (cell.getDiagonalInfo() != null) {
			AbstractTableSplitRectInfo info = cell.getDiagonalInfo();
			// This local list shadows the field. toXml fills it with the styles the split info
			// uses, and the loop below passes each one through addStyle so it reaches the field
			// map and page ids.
			List styles = new ArrayList();
			Element splitInfoElement = TableSplitRectInfoXml.toXml(info, styles);
			xml.addContent(splitInfoElement);

			int size = styles.size();

			for (int i = 0; i < size; i++) {
				addStyle((Style) styles.get(i));
			}
		} else {
			xml.addContent(new CDATA(cell.getText()));
		}
		return xml;
	}

	public Element makeLabel(LabelCell lbl) {
		Element xml = new Element(T_LABEL);
		makeCommon(lbl, xml);
		xml.setAttribute(A_BLACKWHITE, String.valueOf(lbl.isBlackWhite()));
		String text = lbl.getText();
		// Null text becomes an empty CDATA, so the element always has a text child.
		if (text == null) {
			text = "";
		}
		xml.addContent(new CDATA(text));
		return xml;
	}

	public Element makeVariantLabel(VariantLabelCell lbl) {
		Element xml = new Element(T_VARIANT_LABEL);
		makeCommon(lbl, xml);

		String text = lbl.getText();
		if (text == null) {
			text = "";
		}
		xml.addContent(new CDATA(text));
		return xml;
	}

	public Element makeLine(LineCell ln) {
		Element xml = new Element(T_LINE);
		makeCommon(ln, xml);

		Color color = ln.getColor();

		if (color != null) {
			// Written under the literal "color", which is the same name as A_FORCEGROUND.
			xml.setAttribute("color", KDPrinterUtils.colorToHex(color));
		}

		float x1 = ln.getX1();
		float y1 = ln.getY1();
		float x2 = ln.getX2();
		float y2 = ln.getY2();

		// Layer, extend, background, style and decoration from makeCommon stay. Only the rectangle
		// is dropped below.
		xml.setAttribute("x1", Float2String(x1));
		xml.setAttribute("y1", Float2String(y1));
		xml.setAttribute("x2", Float2String(x2));
		xml.setAttribute("y2", Float2String(y2));

		// 线条用端点坐标描述, 不需要矩形范围
		xml.removeAttribute(A_X);
		xml.removeAttribute(A_Y);
		xml.removeAttribute(A_WIDTH);
		xml.removeAttribute(A_HEIGHT);

		return xml;
	}

	public Element makeImage(ImageCell img) {
		Element xml = new Element(T_IMAGE);
		makeCommon(img, xml);

		Image image = img.getImage();
		String imageKey = img.getImageKey();
		
		// A non-blank image key wins over the image itself, and no file is written in that case.
		if(StringUtils.isNotBlank(imageKey)){
			xml.setText(imageKey);
		} else if (image != null) {
			// Millisecond time plus a random UUID keeps names apart between calls and threads
			// sharing the folder.
			imageKey = "PImageBuf-" + System.currentTimeMillis() + "-" + UUID.randomUUID();
			String filePath = workDir + "/" + imageKey + ".png"; // 把图片缓存到磁盘
			FileUtil.createFolder(workDir);
			try (FileOutputStream os = new FileOutputStream(filePath)) {
				// With a null observer, an image that is not yet loaded reports -1. Creating the
				// raster with a non-positive size then throws, which lands in the catch.
				int width = image.getWidth(null);
				int height = image.getHeight(null);

				// Drawing into a default-RGB buffer lets ImageIO write any Image implementation as
				// PNG, not just BufferedImage.
				ColorModel cm = ColorModel.getRGBdefault();
				WritableRaster wr = cm.createCompatibleWritableRaster(width, height);
				BufferedImage bufferedImage = new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(image, 0, 0, null);
				g.dispose();
				ImageIO.write(bufferedImage, "png", os);
				os.flush();
				xml.setText(filePath);
			} catch (Exception ex) {
				log.error("图片缓存磁盘失败：", ex);
				// After any failure the element still carries its common attributes and the scale,
				// with empty text.
				xml.setText(null);
			}
		} else {
			xml.setText(null);
		}

		xml.setAttribute(A_SCALE, String.valueOf(img.getScale()));
		return xml;
	}

	/**
	 * True while a makePage call is on the stack, so a nested page can tell that it is not the
	 * outermost one.
	 */
	private boolean reInFlag = false;

	public Element makePage(Page pg) {
		// 仅最外层的页面在结束时清空样式id
		boolean need_restore_reInFlag = (!reInFlag);
		reInFlag = true;
		Element xml = new Element(T_PAGE);
		makeCommon(pg, xml);
		makeChildren(pg, xml);
		int z = pageStyleIds.length();
		String ids = pageStyleIds.toString();
		// Drops the trailing comma. With no styles, z is 0 and the attribute is an empty string.
		if (z > 0) {
			ids = pageStyleIds.substring(0, z - 1);// 去掉末尾的','符号
		}
		xml.setAttribute(A_STYLES, ids);
		if (need_restore_reInFlag) {
			pageStyleIds.setLength(0);
			reInFlag = false;
		}
		return xml;
	}

	public Element makeCanvas(Canvas pg) {
		Element xml = new Element(T_CANVAS);
		makeCommon(pg, xml);
		makeChildren(pg, xml);
		return xml;
	}

	public Element makePaper(Paper pp) {
		Element xml = new Element(T_PAPER);
		makeCommon(pp, xml);
		makeChildren(pp, xml);
		return xml;
	}

	/**
	 * Row and column sizes are joined with commas. Cells are walked row by row, and empty or
	 * unconvertible cells are skipped. Each written cell is wrapped in an element holding its row
	 * and column index. Merge blocks follow all cells.
	 */
	private Element makeTable(TableCell table) {
		Element xml = new Element(T_TABLE);
		makeCommon(table, xml);
		xml.setAttribute(A_GRID, "" + table.isGrid());
		String rows = StringUtil.array2String(table.getRows(), ",");
		xml.setAttribute(A_ROWS, rows);
		String cols = StringUtil.array2String(table.getColumns(), ",");
		xml.setAttribute(A_COLUMNS, cols);
		int rowCount = table.getRowCount();
		int colCount = table.getcolumnCount();

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				IPainter painter = table.getCell(i, j);
				if (painter == null) {
					continue;
				}
				Element content = makePainter(painter);
				if (content == null) {
					continue;
				}
				Element cell = new Element(T_CELL);
				cell.setAttribute(A_ROW, "" + i);
				cell.setAttribute(A_COLUMN, "" + j);
				cell.addContent(content);
				xml.addContent(cell);
			}
		}

		Iterator mergs = table.getMerges().iterator();

		while (mergs.hasNext()) {
			TableCell.MergeBlock block = (TableCell.MergeBlock) mergs.next();
			Element mBlock = new Element(T_MERGEBLOCK);
			mBlock.setAttribute(A_ROW, "" + block.getRow());
			// Merge blocks use "col", "row2" and "col2" literally, alongside the shared "row"
			// name.
			mBlock.setAttribute("col", "" + block.getCol());
			mBlock.setAttribute("row2", "" + block.getRow2());
			mBlock.setAttribute("col2", "" + block.getCol2());
			xml.addContent(mBlock);
		}

		return xml;
	}

	/**
	 * Each call appends the id again, so a style used twice shows up twice in the page list, while
	 * the map keeps one entry.
	 */
	private void addStyle(Style ssa) {
		String id = String.valueOf(ssa.getUID());
		styles.put(id, ssa);
		if (pageStyleIds != null) {
			pageStyleIds.append(id).append(",");
		}
	}

	/**
	 * Returns the live map this converter has been filling, including styles from every page
	 * converted so far.
	 */
	public Map getStyles() {
		return this.styles;
	}

	/**
	 * Trims a trailing ".0": 12.0f gives "12", 12.5f stays "12.5", and 1.0E10 is left untouched
	 * because it ends in "E10".
	 */
	private String Float2String(float value) {
		String str = Float.toString(value);
		int length = str.length();
		if (str.endsWith(".0") && length > 2) {
			str = str.substring(0, length - 2);
		}
		return str;
	}
}
