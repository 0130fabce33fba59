/*
 * Turns a JDOM element tree into painter objects for print layout. parsePainter dispatches on the
 * element name to a parse method, and each parse method builds its painter, applies the shared
 * attributes through parseCommon, then reads its own attributes and content. Container elements
 * call back into parsePainter for each child, so nesting in the XML becomes nesting of painters.
 * Style ids in attributes are looked up in the map given to the constructor, which all methods of
 * an instance share. Element names that are not built in are handed to a translator registered
 * with KDPrinter.
 */
package kd.bos.print.core.model.ui.io;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.TableSplitRectInfoXml;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate2;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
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

import org.jdom.Element;

public class Xml2Painter {

	/**
	 * Maps an id to a Style, or to other objects read through getObject; when it is null, every
	 * lookup yields null.
	 */
	private Map styles;

	private Log log = LogFactory.getLog(this.getClass());

	public Xml2Painter(Map styles) {
		this.styles = styles;
	}

	/**
	 * Built-in tag names are checked first, so a translator registered under one of those names is
	 * never consulted. The result is null only when a translator returns null.
	 */
	public IPainter parsePainter(Element xml) {

		String tag = xml.getName();

		if ("Label".equals(tag)) {
			return parseLabel(xml);
		}
		if ("StyleCell".equals(tag)) {
			return parseStyleCell(xml);
		}
		if ("ImageCell".equals(tag)) {
			return parseImage(xml);
		}
		if ("Line".equals(tag)) {
			return parseLine(xml);
		}
		if ("Page".equals(tag)) {
			return parsePage(xml);
		}
		if ("Canvas".equals(tag)) {
			return parseCanvas(xml);
		}
		if ("Paper".equals(tag)) {
			return parsePaper(xml);
		}
		if ("VariantLabel".equals(tag)) {
			return parseVariantLabel(xml);
		}
		if ("Table".equals(tag)) {
			return parseTable(xml);
		}

		IPainter painter = null;
		IXmlTranslate xmlTrans = KDPrinter.getPainterXmlTranslate(xml.getName());
		// The back-reference is set before fromXmlElement runs, so a translator can parse nested
		// elements with this same instance and style map.
		if (xmlTrans instanceof IXmlTranslate2) {
			((IXmlTranslate2) xmlTrans).setXml2Painter(this);
		}
		if (xmlTrans != null) {
			painter = (IPainter) xmlTrans.fromXmlElement(xml);
			return painter;
		}

		// A tag with no translator at all ends here, so every tag must be built in or registered.
		throw new UnsupportedOperationException("xml:[" + xml.getName() + "]:can't load.");
	}

	/**
	 * Adds painters in document order, and skips any null result from a translator instead of
	 * adding it.
	 */
	private void parseChildren(Canvas cv, Element xml) {
		for (Iterator itr = xml.getChildren().iterator(); itr.hasNext();) {
			Element ele = (Element) itr.next();
			IPainter pnt = parsePainter(ele);
			if (pnt != null) {
				cv.addPainter(pnt);
			}
		}
	}

	/**
	 * Each attribute is optional and, when absent, the painter keeps its own default. Bounds are
	 * read as a group keyed on x: if x is present, then y, width and height must also be present
	 * and numeric, or Float.parseFloat throws.
	 */
	public void parseCommon(IPainter pnt, Element xml) {
		if (xml.getAttributeValue("x") != null) {
			float x = Float.parseFloat(xml.getAttributeValue("x"));
			float y = Float.parseFloat(xml.getAttributeValue("y"));
			float width = Float.parseFloat(xml.getAttributeValue("width"));
			float height = Float.parseFloat(xml.getAttributeValue("height"));
			pnt.setPainterBounds(x, y, width, height);
		}

		if (xml.getAttributeValue("background") != null) {
			String rgb = xml.getAttributeValue("background");
			pnt.setBackGround(KDPrinterUtils.hexToColor(rgb));
		}

		if (xml.getAttributeValue("style") != null) {
			String styleID = xml.getAttributeValue("style");
			// A style id missing from the map, or a null map, sets a null style.
			Style style = getStyle(styleID);
			pnt.setStyle(style);
		}

		String decorate = xml.getAttributeValue("decorate");
		if (decorate != null) {
			IDecorate de = parseLineDecorate(decorate);
			pnt.setDecorate(de);
		}

		String extend = xml.getAttributeValue("extend");
		if (extend != null) {
			pnt.setPainterExtend(Float.parseFloat(extend));
		}

		String layer = xml.getAttributeValue("layer");
		if (layer != null) {
			pnt.setLayer(Integer.parseInt(layer));
		}

	}

	/**
	 * Expects name:type, split at the first colon; LineBorder.getName() followed by ":2" builds a
	 * LineBorder with type 2. Without a colon, or with another name, it returns null, and
	 * parseCommon still passes that null to setDecorate.
	 */
	private IDecorate parseLineDecorate(String s) {
		LineBorder de = null;
		int index = s.indexOf(":");
		String name = null;
		String type = null;
		if (index >= 0) {
			name = s.substring(0, index);
			type = s.substring(index + 1);
		}

		if (LineBorder.getName().equals(name)) {
			de = new LineBorder();
			de.setType(Integer.parseInt(type));
		}

		return de;
	}

	/**
	 * Reads the same map as getStyle but without the cast, so callers can fetch entries that are
	 * not Style objects.
	 */
	public Object getObject(String id) {
		if (styles != null) {
			return this.styles.get(id);
		}
		return null;
	}

	private Style getStyle(String styleID) {
		if (styles != null) {
			return (Style) styles.get(styleID);
		}
		return null;
	}

	public StyleCell parseStyleCell(Element xml) {
		StyleCell lbl = new StyleCell();
		parseCommon(lbl, xml);
		lbl.setText(xml.getText());

		// parse around styles.
		for (int i = 0; i < StyleCell.StylesDir.length; i++) {
			// Attribute aroundstyleN is matched to StylesDir[N], so aroundstyle0 sets the first
			// direction; indexes at or past the length of StylesDir are never read.
			String id = xml.getAttributeValue("aroundstyle" + i);
			if (id != null) {
				Style style = getStyle(id);
				lbl.setAroundStyles(StyleCell.StylesDir[i], style);
			}
		}

		String isBlackWhite = xml.getAttributeValue("isBlackWhite");
		// Unlike parseLabel, the flag is always set, because an absent attribute parses as false.
		lbl.setBlackWhite(Boolean.parseBoolean(isBlackWhite));
		// 单元格或合并数据块的框线样式
		int borderSpace = 1;

		// 设置框线间距
		if (xml.getAttributeValue("borderspace") != null) {
			// When borderspace is absent, setBorderSpace is not called at all.
			borderSpace = Integer.parseInt(xml.getAttributeValue("borderspace"));
			lbl.setBorderSpace(borderSpace);
		}

		// 设置内外框线
		int borderMode = Integer.parseInt(xml.getAttributeValue("bordermode"));
		// The bordermode attribute parsed just above is mandatory; without it Integer.parseInt
		// throws NumberFormatException before this call.
		lbl.setBorderMode(borderMode);

		// 斜线表头解析信息
		Element diagonal = xml.getChild("DiagonalHeader");
		if (diagonal != null) {
			// 获取所有斜线表头数据源信息
			AbstractTableSplitRectInfo info = TableSplitRectInfoXml.fromXml(diagonal, this.styles);
			// The diagonal header resolves its styles through the same map as this parser.
			lbl.setDiagonalInfo(info);
		}
		return lbl;
	}

	public LabelCell parseLabel(Element xml) {
		LabelCell lbl = new LabelCell();
		parseCommon(lbl, xml);
		String isBlackWhite = xml.getAttributeValue("isBlackWhite");
		if (isBlackWhite != null)
			lbl.setBlackWhite(Boolean.parseBoolean(isBlackWhite));
		lbl.setText(xml.getText());
		return lbl;
	}

	public LabelCell parseVariantLabel(Element xml) {
		VariantLabelCell lbl = new VariantLabelCell();
		parseCommon(lbl, xml);
		lbl.setText(xml.getText());
		return lbl;
	}

	public LineCell parseLine(Element xml) {
		LineCell ln = new LineCell();
		parseCommon(ln, xml);

		if (xml.getAttributeValue("color") != null) {
			String rgb = xml.getAttributeValue("color");
			ln.setColor(KDPrinterUtils.hexToColor(rgb));
		}

		if (xml.getAttributeValue("x1") != null) {
			String x1 = xml.getAttributeValue("x1");
			String y1 = xml.getAttributeValue("y1");
			String x2 = xml.getAttributeValue("x2");
			String y2 = xml.getAttributeValue("y2");

			ln.setLine(Float.parseFloat(x1), Float.parseFloat(y1), Float.parseFloat(x2), Float.parseFloat(y2));
		}

		return ln;
	}

	public ImageCell parseImage(Element xml) {
		ImageCell img = new ImageCell();
		parseCommon(img, xml);

		String text = xml.getText();

		// Text containing PImageBuf- is treated as a path to a disk cache file; any other
		// non-empty text is stored as a key for later lookup.
		if (!StringUtil.isEmptyString(text)) {
			if (text.contains("PImageBuf-")) {
				File file = new File(text);
				// A missing cache file is skipped without a message, and a read error is only
				// logged; in both cases the cell gets no image.
				if (file.exists())
					try (FileInputStream inputStream = new FileInputStream(text);) {
						// 从磁盘缓存文件读取图片数据
						byte[] bytes = StreamUtil.readInputStream(inputStream);
						img.setImage(ImageUtil.makeImage(bytes));
					} catch (Exception e) {
						log.error("从磁盘缓存读取图片失败：", e);
					}
			} else {
				img.setImageKey(text);
			}
		}

		String scale = xml.getAttributeValue("scale");
		// An empty scale is ignored, but a non-numeric one makes Integer.parseInt throw.
		if (scale != null && !"".equals(scale)) {
			img.setScale(Integer.parseInt(scale));
		}
		return img;
	}

	public Canvas parseCanvas(Element xml) {
		Canvas pg = new Canvas();
		parseCommon(pg, xml);
		parseChildren(pg, xml);

		return pg;
	}

	public Page parsePage(Element xml) {
		Page pg = new Page();
		parseCommon(pg, xml);
		parseChildren(pg, xml);
		return pg;
	}

	private IPainter parseTable(Element xml) {
		String rows = xml.getAttributeValue("rows");
		String columns = xml.getAttributeValue("columns");

		// The counts of the comma-separated sizes fix the table's dimensions: rows="10,20,30" and
		// columns="50,50" give a 3-by-2 table.
		float[] rowsHeight = StringUtil.str2FloatArray(rows, ",");
		float[] columnsHeight = StringUtil.str2FloatArray(columns, ",");

		TableCell table = new TableCell(rowsHeight.length, columnsHeight.length);
		parseCommon(table, xml);

		table.setRows(rowsHeight);
		table.setColumns(columnsHeight);

		String grid = xml.getAttributeValue("grid");
		// Only the exact string true turns the grid on; an absent or differently cased value
		// leaves it off.
		table.setGrid("true".equals(grid));

		List cellChildren = xml.getChildren("cell");
		int size = cellChildren.size();
		for (int i = 0; i < size; i++) {
			Element cell = (Element) cellChildren.get(i);
			int rowIndex = Integer.parseInt(cell.getAttributeValue("row"));
			int colIndex = Integer.parseInt(cell.getAttributeValue("column"));
			// Only the first element child of a cell is used: text and whitespace nodes before it
			// are skipped, and the loop breaks after it. That child must parse to a StyleCell, or
			// the cast throws.
			List content = cell.getContent();
			int length = content.size();
			for (int j = 0; j < length; j++) {
				Object pXml = content.get(j);
				if (pXml instanceof Element) {
					IPainter painter = parsePainter((Element) pXml);
					table.setValue(rowIndex, colIndex, (StyleCell) painter);
					break;
				}
			}

		}

		List mergChildren = xml.getChildren("mergeblock");
		int size1 = mergChildren.size();
		for (int i = 0; i < size1; i++) {
			Element block = (Element) mergChildren.get(i);
			int row = Integer.parseInt(block.getAttributeValue("row"));
			int col = Integer.parseInt(block.getAttributeValue("col"));
			int row2 = Integer.parseInt(block.getAttributeValue("row2"));
			int col2 = Integer.parseInt(block.getAttributeValue("col2"));

			// Each mergeblock gives two corners from row, col, row2 and col2, all of them required
			// integers.
			table.addMerge(row, col, row2, col2);
		}
		return table;
	}

	/**
	 * Paper, like Page and Canvas, applies the common attributes before parsing its children.
	 */
	public Paper parsePaper(Element xml) {
		Paper pp = new Paper();
		parseCommon(pp, xml);
		parseChildren(pp, xml);
		return pp;
	}

}
