/*
 * Converts one XlsPaper page into an APaper made of BasicCell objects placed by grid indexes.
 * exportPaper stores the page and its horizontal lines in fields. exportBody then walks the page's
 * direct children, sending containers to containerToCell and other nodes to toCell, and adds each
 * non-null result. Both converters turn X coordinates into positions in the vertical line list and
 * Y coordinates into positions in the page's horizontal line list. Styles go through getStyle,
 * which caches POI CellStyle objects by style key in the map given to the constructor, so pages
 * exported with the same map share style objects.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.util.List;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsBarcodeCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * <pre>
 * 这个类主要做一些页面级别导出的辅助类
 * </pre>
 *
 */
public class PaperHelper {

    private Workbook _wb;
    private XlsPaper _paper;
    /**
     * Set per page by exportPaper; toCell and containerToCell read it, so they only give sensible
     * results after exportPaper has run for the current page.
     */
    private LinesList _horizonLines;
    private LinesList _verticalLines;
    /**
     * Maps a style key to its POI CellStyle. The caller supplies it and this class fills it, so it
     * can be reused across pages of the same workbook.
     */
    private Map _styleMap;

    /**
     * @param wb
     * @param verticalLines 竖线列表
     * @param styleMap 样式缓存
     */
    public PaperHelper(Workbook wb, LinesList verticalLines, Map styleMap) {
        _wb = wb;
        _verticalLines = verticalLines;
        _styleMap = styleMap;
    }

    /**
     * 将一页XlsPaper导出为APaper
     *
     * @param paper
     * @return
     */
    public APaper exportPaper(XlsPaper paper) {
        _paper = paper;
        _horizonLines = paper.getHorizonLines();
        APaper apaper = exportBody();
        return apaper;
    }

    /**
     * 创建明细部分
     */
    private APaper exportBody() {
        APaper returnPaper = new APaper();
        List children = _paper.getChildren();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                // Every child is cast to IXlsNode, and any child that is not a container is also
                // cast to XlsCell, so a child of another node type throws ClassCastException here.
                IXlsNode node = (IXlsNode) children.get(i);
                BasicCell aCell = null;
                if (node instanceof XlsContainer) {
                    // 导出Container
                    aCell = containerToCell((XlsContainer) node);
                } else {
                    // 导出普通的cell
                    aCell = toCell((XlsCell) node);
                }
                // A null result means the node has nothing to draw, such as a container with no
                // fill and no border or a barcode with no config, so it is left out of the page.
                if (null != aCell) {
                    returnPaper.addChild(aCell);
                }
            }
        }
        return returnPaper;
    }

    /**
     * 将container中的内容(内容是一个焕染框)转化到一个容器中
     *
     * @param container
     */
    private BasicCell containerToCell(XlsContainer container) {
        // 首先取出容器的焕染信息
        Style style = container.getStyle();
        // The type is 2 for picture containers and 3 otherwise. Unlike toCell, containers get no
        // layer, size or value.
        BasicCell cell = new BasicCell(container.getId());
        if (container.isPicContainer()) {
            cell.setType(2);
        } else {
            cell.setType(3);
        }

        cell.setX1(_verticalLines.indexOf(container.getX1()));
        cell.setX2(_verticalLines.indexOf(container.getX2()));
        cell.setY1(_horizonLines.indexOf(container.getY1()));
        cell.setY2(_horizonLines.indexOf(container.getY2()));

        // The style is chosen in this order: the node's Style turned into a key, then its stored
        // style key, then the null-style key.
        CellStyle cellstyle = null;
        if (style != null) {
            // 再取出style，注意这里不是真正创建一个cellstyle，而是查阅缓存中是否已经有等价的，如果有就直接拿出来，那么不同位置的cell实际上都用的一个相同的style对象
            cellstyle = getStyle(style, cell);
        } else if (container.getStyleKey() != null) {
            cellstyle = getStyle(container.getStyleKey(), cell);
        } else {
            cellstyle = getStyle("cellstyleisnull!!!", cell);
        }
        // A container that draws nothing is dropped. For example, a background with alpha 0 gets
        // NO_FILL from StyleHelper, and if all four borders are also NONE the method returns null.
        if (cellstyle.getFillPattern() == FillPatternType.NO_FILL && cellstyle.getBorderLeft() == BorderStyle.NONE
                && cellstyle.getBorderRight() == BorderStyle.NONE && cellstyle.getBorderTop() == BorderStyle.NONE
                && cellstyle.getBorderBottom() == BorderStyle.NONE) {
            // 填充模式和4个边距都是空的，而且背景也是透明，那么实际没有进行设置，也无需绘制
            return null;
        }
        cell.setStyle(cellstyle);
        return cell;

    }

    /**
     * 将一XlsCell转为BasicCell
     *
     * @param cell
     */
    private BasicCell toCell(XlsCell cell) {
        Style style;
        style = cell.getStyle();
        BasicCell returnCell = new BasicCell(cell.getId());
        returnCell.setLayer(cell.getLayer());
        returnCell.setX1(_verticalLines.indexOf(cell.getX1()));
        returnCell.setX2(_verticalLines.indexOf(cell.getX2()));
        returnCell.setY1(_horizonLines.indexOf(cell.getY1()));
        returnCell.setY2(_horizonLines.indexOf(cell.getY2()));
        // 因为有自适应高度的存在，所以高度需要在这指定一次，在后面合并的时候，再以此值为基础
        returnCell.setHeight(cell.getHeight());
        returnCell.setWidth(cell.getWidth());

        CellStyle cellstyle = null;
        if (style != null) {
            cellstyle = getStyle(style, returnCell);
        } else if (cell.getStyleKey() != null) {
            cellstyle = getStyle(cell.getStyleKey(), returnCell);
        } else {
            cellstyle = getStyle("cellstyleisnull!!!", returnCell);
        }
        if (cell instanceof XlsLabelCell) {
            // 标签自适应高度的话，需要设置换行
            if (((XlsLabelCell) cell).isAdjuestHeight()) {
                // The style comes from the shared cache, so turning on wrap here changes it for
                // every cell that uses the same key.
                cellstyle.setWrapText(true);
            }
        }
        returnCell.setStyle(cellstyle);
        if (cell instanceof XlsVariantCell) {
            // 组装变量数据
            if (ExecuteContext.get().isRunFast()) {
                returnCell.setType(5);
                returnCell.setValue(cell.getValue());
            } else {
                String value = KPrintUtil.parseVariant(_paper.getPainterInfo(), (String) cell.getValue());
                returnCell.setValue(value);
            }
        } else if (cell instanceof XlsImageCell) {
            // 组装图片数据
            returnCell.setType(1);
            returnCell.setScaleModel(((XlsImageCell) cell).getScaleModel());
            returnCell.setValue(cell.getValue());
        } else if (cell instanceof XlsBarcodeCell) {
            XlsBarcodeCell barcodeCell = (XlsBarcodeCell) cell;
            Map config = ((XlsBarcodeCell) cell).getConfig();
            if (config == null || config.isEmpty()) {
                // 条码没配置也不再导出
                return null;
            }
            // The paint bounds are written into the barcode's own config map, and that same map is
            // then handed to the cell.
            config.put("painBounds", barcodeCell.getPainBounds());// 画入条码的区域
            returnCell.setConfig(config);
            returnCell.setType(4);
            returnCell.setValue(cell.getValue());
        } else {
            // Labels and any other cells keep the default type and carry their value unchanged.
            returnCell.setValue(cell.getValue());
        }
        return returnCell;
    }

    /**
     * 获取style
     *
     * @param style
     * @return
     */
    private CellStyle getStyle(Style style, BasicCell cell) {
        String key = generateStyleKey(style);
        return getStyle(key, cell);
    }

    /**
     * 获取style，优先从缓存中取
     *
     * @param style
     * @return
     */
    private CellStyle getStyle(String style, BasicCell cell) {
        // On a miss, a new CellStyle is created in the workbook and cached. Each distinct key
        // therefore builds at most one style per map. The key is used exactly as given.
        String key = style;
        CellStyle cstyle = (CellStyle) _styleMap.get(key);
        if (cstyle == null) {
            cstyle = StyleHelper.getStyle(style, _wb);
            _styleMap.put(key, cstyle);
        }
        return cstyle;
    }

    /**
     * 生成styleKey
     *
     * @param style
     */
    private String generateStyleKey(Style style) {
        return StyleHelper.getKey(style);
    }

    /**
     * Exposes the shared cache so a caller can pass the same map on to the next helper.
     */
    public Map getStyleMap() {
        return _styleMap;
    }
}
