/*
 * Converts diagonal table-header info to and from a JDOM DiagonalHeader element. fromXml reads the
 * position and two row/column corners, plus optional comma-separated offset lists, and builds a
 * TableSplitRectInfo. It then applies each Triangle child to the triangle at that child's Index,
 * looking its style up in the supplied map by StyleID. toXml writes the same attributes, leaving
 * out null or empty offset arrays, and appends one Triangle child per triangle. Each non-empty
 * style goes into the caller's list, and the style's UID becomes the StyleID, so reading back
 * works only if the styles map is keyed by those UID strings.
 */
package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Style;

import org.jdom.Element;

/**
 * 对角线表头的序列化
 */
public class TableSplitRectInfoXml {

	/*
	 * 对角线表头元素名
	 */
	public static final String DIAGONALHEADER = "DiagonalHeader";
	/*
	 * 列索引
	 */
	static final String DH_COL = "Col";
	/*
	 * 行索引2
	 */
	static final String DH_ROW2 = "Row2";
	/*
	 * 列索引2
	 */
	static final String DH_COL2 = "Col2";
	/*
	 * 行偏移量
	 */
	static final String ROWOFFERS = "RowOffers";
	/*
	 * 列偏移量
	 */
	static final String COLOFFERS = "ColOffers";
	/*
	 * X拆分线偏移量
	 */
	static final String XOFFERS = "xOffers";
	/*
	 * Y拆分线偏移量
	 */
	static final String YOFFERS = "yOffers";
	/*
	 * 三角区域
	 */
	static final String TRIANGLE = "Triangle";
	/*
	 * 是否倾斜
	 */
	static final String LEAN = "Lean";
	/*
	 * 是否自动缩放
	 */
	static final String ZOOM = "Zoom";
	/*
	 * 是否绘制背景
	 */
	static final String DRAWBACK = "DrawBack";
	/*
	 * 位置
	 */
	static final String POSITION = "Position";
	/*
	 * 线型
	 */
	static final String LINESTYLE = "LineStyle";
	/*
	 * 线宽
	 */
	static final String WEIGHT = "Weight";
	/*
	 * 行
	 */
	static final String ROW = "Row";
	/*
	 * 风格ID
	 */
	static final String STYLEID = "StyleID";
	/*
	 * 索引
	 */
	static final String INDEX = "Index";
	/*
	 * 数据
	 */
	static final String DATA_STRING = "String";
	/*
	 * 真值
	 */
	static final String TRUEVALUE = "True";
	/*
	 * 假值
	 */
	static final String FALSEVALUE = "False";

	/**
	 * 从DiagonalHeader元素解析对角线表头信息
	 * 
	 * dhe为要解析的元素，styles为按风格ID查找风格的映射
	 */
	public static AbstractTableSplitRectInfo fromXml(Element dhe, Map styles) {
		// Position, Row, Col, Row2 and Col2 are required: a missing attribute gives a null string,
		// and parsing it throws NumberFormatException.
		Integer position = Integer.valueOf(dhe.getAttributeValue(POSITION));
		int row = Integer.parseInt(dhe.getAttributeValue(ROW));
		int col = Integer.parseInt(dhe.getAttributeValue(DH_COL));
		int row2 = Integer.parseInt(dhe.getAttributeValue(DH_ROW2));
		int col2 = Integer.parseInt(dhe.getAttributeValue(DH_COL2));
		// The offset arrays default to length zero because toXml omits the attribute when the
		// array is null or empty, so an absent attribute reads back as an empty array.
		int[] rowOffers = new int[0];
		int[] colOffers = new int[0];
		if (dhe.getAttributeValue(ROWOFFERS) != null)
			rowOffers = arrayToInt(dhe.getAttributeValue(ROWOFFERS));
		if (dhe.getAttributeValue(COLOFFERS) != null)
			colOffers = arrayToInt(dhe.getAttributeValue(COLOFFERS));
		TableSplitRectInfo info = new TableSplitRectInfo(row,col,row2,col2,position,rowOffers,colOffers);
		// The constructor takes only the row and column offsets, so the X/Y split-line offsets are
		// applied afterwards through setters.
		double[] xOffers = new double[0];
		double[] yOffers = new double[0];
		if (dhe.getAttributeValue(XOFFERS) != null)
			xOffers = arrayToDouble(dhe.getAttributeValue(XOFFERS));
		if (dhe.getAttributeValue(YOFFERS) != null)
			yOffers = arrayToDouble(dhe.getAttributeValue(YOFFERS));
		info.setXSplitOffs(xOffers);
		info.setYSplitOffs(yOffers);
		// Each Triangle child names its target by Index, so child order does not matter, and a
		// triangle with no child keeps what the constructor gave it.
		List children = dhe.getChildren(TRIANGLE);
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element triangle = (Element) children.get(i);
			fromTriangle(info, triangle, styles);
		}
		return info;
	}

	/**
	 * Splits on commas, e.g. "1.5,2,3.25" gives {1.5, 2.0, 3.25}. StringTokenizer skips empty
	 * tokens, so "1,,2" gives two values, and the array sized by countTokens is filled exactly. A
	 * non-numeric token throws NumberFormatException.
	 */
	private static double[] arrayToDouble(final String attributeValue) {
		StringTokenizer strToken = new StringTokenizer(attributeValue, ",");
		double[] arrayInts = new double[strToken.countTokens()];
		int i = 0;
		while (strToken.hasMoreTokens()) {
			arrayInts[i] = Double.parseDouble(strToken.nextToken());
			i++;
		}
		return arrayInts;
	}

	/**
	 * Same as arrayToDouble but for ints: "3,0,12" gives {3, 0, 12}. parseInt does not trim, so
	 * "1, 2" throws on " 2".
	 */
	private static int[] arrayToInt(final String attributeValue) {
		StringTokenizer strToken = new StringTokenizer(attributeValue, ",");
		int[] arrayInts = new int[strToken.countTokens()];
		int i = 0;
		while (strToken.hasMoreTokens()) {
			arrayInts[i] = Integer.parseInt(strToken.nextToken());
			i++;
		}
		return arrayInts;
	}

	/*
	 * 生成DiagonalHeader元素
	 */
	public static Element toXml(AbstractTableSplitRectInfo dh, List styles) {
		Element dhe = new Element(DIAGONALHEADER);
		// fromXml parses this text with Integer.valueOf, so the position's toString must be an
		// integer string.
		dhe.setAttribute(POSITION, dh.getPosition().toString());
		dhe.setAttribute(ROW, String.valueOf(dh.getRow()));
		dhe.setAttribute(DH_COL, String.valueOf(dh.getCol()));
		dhe.setAttribute(DH_ROW2, String.valueOf(dh.getRow2()));
		dhe.setAttribute(DH_COL2, String.valueOf(dh.getCol2()));
		int[] rowOffs = dh.getRowOffs();
		if (rowOffs != null && rowOffs.length > 0)
			dhe.setAttribute(ROWOFFERS, StringUtil.array2String(rowOffs, ","));
		int[] colOffs = dh.getColOffs();
		if (colOffs != null && colOffs.length > 0)
			dhe.setAttribute(COLOFFERS, StringUtil.array2String(colOffs, ","));
		double[] xOffs = dh.getXSplitOffs();
		if (xOffs != null && xOffs.length > 0)
			dhe.setAttribute(XOFFERS, StringUtil.array2String(xOffs, ","));
		double[] yOffs = dh.getYSplitOffs();
		if (yOffs != null && yOffs.length > 0)
			dhe.setAttribute(YOFFERS, StringUtil.array2String(yOffs, ","));
		// Writes one Triangle per index from 0 to size-1, and stores the index so fromXml can
		// route each child back to its triangle.
		int size = dh.size();
		for (int i = 0; i < size; i++)
			buildTraingleInfoElement(dh, i, dhe, styles);
		return dhe;
	}

	/**
	 * 按照三角区域元素设置info中对应的三角区域信息
	 */
	private static void fromTriangle(final TableSplitRectInfo info, final Element triangle, final Map styles) {
		int index = Integer.parseInt(triangle.getAttributeValue(INDEX));
		TriangleInfo tri = info.getTriangleInfo(index);
		String styleID = triangle.getAttributeValue(STYLEID);
		// With no StyleID attribute the triangle's style is left as it was.
		if (styleID != null)
			tri.setStyle((Style) styles.get(styleID));
		tri.setText(triangle.getAttributeValue(DATA_STRING));
		// Only the exact text "True" reads as true, so "true" or "FALSE" both give false. Lean,
		// Zoom and DrawBack must be present, because equals is called on the attribute value.
		tri.setLean(triangle.getAttributeValue(LEAN).equals(TRUEVALUE));
		tri.setAutoZoom(triangle.getAttributeValue(ZOOM).equals(TRUEVALUE));
		tri.setDrawBackground(triangle.getAttributeValue(DRAWBACK).equals(TRUEVALUE));
	}

	/*
	 * 生成三角区域元素并加入父元素
	 */
	private static void buildTraingleInfoElement(final AbstractTableSplitRectInfo dh, final int index, final Element pElement,
			final List styles) {
		// The child takes the parent's namespace so it sits in the same namespace as the
		// DiagonalHeader element.
		Element te = new Element(TRIANGLE, pElement.getNamespace());
		TriangleInfo ti = dh.getTriangleInfo(index);
		Style style = ti.getStyle();
		// An empty style writes no StyleID, so reading back leaves that triangle's style
		// untouched. A style object shared by several triangles is added to the list once per
		// triangle.
		if (style != null && !style.isEmpty()) {
			te.setAttribute(STYLEID, "" + style.getUID());
			styles.add(style);
		}
		te.setAttribute(INDEX, String.valueOf(index));
		te.setAttribute(DATA_STRING, ti.getText());
		te.setAttribute(LEAN, ti.isLean() ? TRUEVALUE : FALSEVALUE);
		te.setAttribute(ZOOM, ti.isAutoZoom() ? TRUEVALUE : FALSEVALUE);
		te.setAttribute(DRAWBACK, ti.isDrawBackground() ? TRUEVALUE : FALSEVALUE);
		pElement.addContent(te);
	}
}
