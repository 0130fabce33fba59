/*
 * Builds the pixel painter tree for one laid-out widget, recursing through containers and grid
 * cells. translate picks a painter by the widget's kind, then sets its id and its pixel bounds
 * from the lom rectangle and calls updateView. translateGrid walks the output rows with running x
 * and y offsets, places each cell as a label and hands the cell's children to addCellChildren.
 * With a PDF template in the context, cell children get PWCellPainters carrying grid-based
 * offsets; otherwise they are translated recursively and shifted into their cell.
 */
package kd.bos.print.core.execute.exporter;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.BasicPainter;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.PWCellPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;

/**
 * Widget-to-view translator: turns an output print widget (lom, laid out by its runner) into the
 * painter tree of the view model (pixels) that paints it on a Graphics or is written to a sheet.
 * Texts become label cells, barcodes barcode cells, pictures image cells, grids and containers
 * canvases of their cells and children. The painter is placed at the widget's position in its
 * parent.
 */
public class R1PrintW2VExporter {

    /** Layer of the widgets placed inside grid cells, above the cells themselves. */
    private static final int CELL_CHILD_LAYER = 60;

    /**
     * Holds no state, so one instance can translate any number of widgets.
     */
    public R1PrintW2VExporter() throws ExportException {
    }

    /**
     * The painter of the widget. With a context holding a PDF template, widgets inside grid cells
     * are painted by their own painters (PWCellPainter); without, they are translated too.
     */
    public IPainter translate(AbstractPrintWidget widget, PaintContext context, PaintPaperInfo paperInfo) {
        IPainter painter;
        // The first matching branch wins; a widget of none of these kinds becomes an empty canvas.
        if (widget instanceof AbstractPWGrid) {
            painter = translateGrid((AbstractPWGrid) widget, context, paperInfo);
        } else if (widget instanceof PWText) {
            PWText text = (PWText) widget;
            painter = createLabel(text, text.getOutputText(), text.getRectangle());
        } else if (widget instanceof PWBarcode) {
            painter = createBarcode((PWBarcode) widget);
        } else if (widget instanceof PWPicture) {
            painter = createImage((PWPicture) widget);
        } else if (widget instanceof IPrintWidgetContainer) {
            painter = translateContainer((IPrintWidgetContainer) widget, context, paperInfo);
        } else {
            painter = new Canvas();
        }
        painter.setId(widget.getId());
        Rectangle rect = widget.getRectangle();
        if (widget instanceof AbstractPWGrid) {
            // The rectangle keeps the designed height; the grid takes the height of its output rows.
            rect = new Rectangle(rect.x, rect.y, rect.width, outputHeight((AbstractPWGrid) widget));
        }
        // updateView runs after setPainterBounds, so it sees the final pixel bounds; the cast
        // expects every painter built above to be a BasicPainter.
        painter.setPainterBounds(toPixel(rect));
        ((BasicPainter) painter).updateView();
        return painter;
    }

    /**
     * Sum of the heights of the rows actually output, 0 when none were. Example: rows of 50, 50
     * and 80 give 180.
     */
    private static int outputHeight(AbstractPWGrid grid) {
        int height = 0;
        for (Object row : grid.getOutputRows()) {
            height += ((AbstractPWGridRow) row).getHeight();
        }
        return height;
    }

    /**
     * Each of x, y, width and height is converted from lom to pixels on its own.
     */
    private static Rectangle2D.Float toPixel(Rectangle rect) {
        return new Rectangle2D.Float(StyleUtil.lomToPixel(rect.x), StyleUtil.lomToPixel(rect.y),
                StyleUtil.lomToPixel(rect.width), StyleUtil.lomToPixel(rect.height));
    }

    /**
     * Serves both text widgets and grid cells; text that DelayVarProvider marks as a variable gets
     * a VariantLabelCell. Min and max width and height of the line wrap are all pinned to the
     * rectangle, so wrapping fits exactly that box.
     */
    private R1PLabelCell createLabel(PWText widget, String text, Rectangle rect) {
        Style style = StyleAccess.getStyle(widget);
        R1PLabelCell cell = DelayVarProvider.isVar(text) ? new VariantLabelCell() : new R1PLabelCell();
        cell.setText(text);
        cell.setStyle(style);
        cell.setLineWrapParam(new LineWrapParam.Builder(text, widget.getLineWrapRule()).style(style)
                .minW(rect.width).maxW(rect.width).minH(rect.height).maxH(rect.height)
                .wordFlex(widget.isWordFlex()).build());
        cell.setFlexOffset(widget.getFlexOffset());
        cell.setUseAdjustHeightRender(widget.isUseAdjustHeightRender());
        cell.setTextHeight(widget.getTextHeight());
        cell.setDivideCharNums(widget.getDivideCharNums());
        // Set only when present, so the label otherwise keeps its own default divide model.
        if (widget.getDivideModel() != null) {
            cell.setDivideModel(widget.getDivideModel());
        }
        return cell;
    }

    private BarCodeCell createBarcode(PWBarcode widget) {
        BarCodeCell cell = new BarCodeCell();
        cell.setStyle(StyleAccess.getStyle(widget));
        Field value = widget.getOutputValue();
        // A barcode whose output value is not a MapField gets no config.
        if (value instanceof MapField) {
            cell.setConfig((Map) value.getValue());
        }
        return cell;
    }

    private ImageCell createImage(PWPicture widget) {
        ImageCell cell = new ImageCell();
        cell.setStyle(StyleAccess.getStyle(widget));
        Field value = widget.getOutputValue();
        // Only a String value becomes the image key; a null field or any other value leaves the
        // cell without one.
        if (value != null && value.getValue() instanceof String) {
            cell.setImageKey((String) value.getValue());
        }
        // Scale type 0 keeps the picture's own size; any other fits it into the widget.
        cell.setScale(widget.getScaleType() == 0 ? 0 : 3);
        return cell;
    }

    private Canvas translateContainer(IPrintWidgetContainer container, PaintContext context, PaintPaperInfo paperInfo) {
        Canvas canvas = new Canvas();
        List children = container.getChildren();
        if (children != null) {
            for (Object child : children) {
                // Children are translated with the same context, so nested grids follow the same
                // PDF-template rule for their cell children.
                canvas.addPainter(translate((AbstractPrintWidget) child, context, paperInfo));
            }
        }
        return canvas;
    }

    /**
     * The output rows of the grid one under the other, each cell at the width of its column (a
     * merge head at its merged size; covered cells are left out).
     */
    private Canvas translateGrid(AbstractPWGrid grid, PaintContext context, PaintPaperInfo paperInfo) {
        Canvas canvas = new Canvas();
        // Without output columns no row is drawn and the canvas stays empty.
        if (grid.getOutputColumns().isEmpty()) {
            return canvas;
        }
        Rectangle gridRect = grid.getRectangle();
        List<AbstractPWGridRow> rows = grid.getOutputRows();
        // x and y are lom offsets inside the grid, starting at its top left corner.
        int y = 0;
        for (AbstractPWGridRow row : rows) {
            int x = 0;
            for (int j = 0; j < row.getCellCount(); j++) {
                AbstractPWGridCell cell = row.getCell(j);
                AbstractPWGridColumn column = grid.getColumn(j);
                // The column width drives the x advance; with no column the cell's own width is
                // used, and 0 for a missing cell. Example: columns of 100, 150 and 200 put cells
                // at x 0, 100 and 250.
                int columnWidth = column != null ? column.getWidth() : (cell == null ? 0 : cell.getRectangle().width);
                // Null cells and cells covered by a merge paint nothing, but x still advances
                // below, so later cells stay aligned.
                if (cell != null && cell.getMergeType() != MergeType.BeMerged) {
                    Rectangle cellRect = cell.getRectangle();
                    // A merge head's own rectangle spans the merged size; a missing or zero size
                    // falls back to the column width and row height.
                    int width = cellRect != null && cellRect.width > 0 ? cellRect.width : columnWidth;
                    int height = cellRect != null && cellRect.height > 0 ? cellRect.height : row.getHeight();
                    Rectangle labelRect = new Rectangle(x, y, width, height);
                    R1PLabelCell label = createLabel(cell, cell.getOutputText(), labelRect);
                    // The label does not pass through translate, so its id, bounds and view are
                    // set here.
                    label.setId(cell.getId());
                    label.setPainterBounds(toPixel(labelRect));
                    label.updateView();
                    canvas.addPainter(label);
                    addCellChildren(canvas, cell, labelRect, gridRect, context, paperInfo);
                }
                x += columnWidth;
            }
            // y advances by the row height even when every cell of the row was skipped.
            y += row.getHeight();
        }
        return canvas;
    }

    /**
     * Children go on CELL_CHILD_LAYER so they are layered above the label just added for the cell.
     */
    private void addCellChildren(Canvas canvas, AbstractPWGridCell cell, Rectangle cellRect, Rectangle gridRect,
            PaintContext context, PaintPaperInfo paperInfo) {
        int x = cellRect.x;
        int y = cellRect.y;
        List<IPrintWidget> children = cell.getChildren();
        if (children == null) {
            return;
        }
        for (IPrintWidget child : children) {
            AbstractPrintWidget widget = (AbstractPrintWidget) child;
            IPainter painter;
            if (context != null && context.getPdftemplate() != null) {
                PWCellPainter cellPainter = new PWCellPainter(widget);
                // The PDF painter gets the grid's position plus the cell's offset as its parent
                // origin, while its painter bounds are the cell's.
                cellPainter.setParentX(gridRect.x + x);
                cellPainter.setParentY(gridRect.y + y);
                cellPainter.setContext(context);
                cellPainter.setPaintPaperInfo(paperInfo);
                cellPainter.setPainterBounds(toPixel(cellRect));
                painter = cellPainter;
            } else {
                // Translated without context, so grids inside it have their cell children
                // translated too; its position is then taken as relative to the cell and shifted
                // by the cell's offset.
                painter = translate(widget, null, paperInfo);
                painter.setPainterLocation(painter.getX() + StyleUtil.lomToPixel(x),
                        painter.getY() + StyleUtil.lomToPixel(y));
            }
            canvas.addPainter(painter, CELL_CHILD_LAYER);
        }
    }
}
