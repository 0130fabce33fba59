/*
 * Lays out a print grid widget row by row. For each design row it copies the row and its cells,
 * resolves each cell's text from a literal, a formula, a system value, a bound field, a statistic
 * or an image, wraps the text to the column width and the height left on the page, and appends the
 * finished row to the grid's output. When height runs out, it caches the rows produced so far,
 * moves the grid to a new page and carries unfinished text on the design row (remain-content flag,
 * remaining height, cell output text) so the next call can continue it. At cache time, merged
 * cells are resized, the grid's top and bottom borders are pushed onto the edge rows, and plugin
 * events fire around grid and row output. Sub grids attached below or to the right are run after
 * each parent row. Whole-row pagination checks go through a helper created in execute, so execute
 * must run before any row is output.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.IWholeRowPaginationSupport;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.HSubGridRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.VSubGridRunner;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.model.widget.runner.util.MergeUtils;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;
import kd.bos.print.core.model.widget.runner.util.SubGridUtils;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputGridEvent;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.service.IFormulaService;

/**
 * Base runner for grid widgets of type T. Subclasses walk the design rows and call executeTitleRow
 * or executeRow for each one, passing a GridDataVisitor that resolves bound fields against the
 * current data. Instance fields carry row numbering and pagination state across those calls, so
 * one runner must not drive two grids at the same time.
 */
public abstract class AbstractGridRunner<T extends AbstractPWGrid> extends AbstractRunner<T> implements IWholeRowPaginationSupport {
    /**
     * Number of consecutive outputs that ended with a title row, used when the title row is printed on every page;
     * kept per thread, so print jobs running at the same time do not count or reset each other's
     */
    private static final ThreadLocal<Integer> titleRowOut = ThreadLocal.withInitial(() -> 0);
    /**
     * judgeTitleRowOut throws once the per-thread counter reaches this value, which is on the 50th
     * counted call without an endOutput reset in between.
     */
    private static final int MAX_TITLE_ROW_OUT = 50;
    /**
     * Height of one text quark from RelativeContext. It is the lower bound for a carried-over row
     * height in executeRow and the threshold used by needPagination.
     */
    protected static final int MIN_ROW_HEIGHT = RelativeContext.getTextQuarkHeight() ;
    /**
     * The number of rows
     */
    protected int detailRowNumber = 1;
    /**
     * Group row cursor
     */
    protected int groupRowCursor = -1;
    /**
     * Row-level execution class
     */
    private IWholeRowPageRunner wholeRowPageRunner;

    /**
     * Builds the whole-row pagination helper first, because isOpenWholeRowPage,
     * isRowDesignPagination and isRowRuntimePagination dereference it without a null check. It
     * then stores the helper that every later row method reads, and fires BeforeOutputGridEvent
     * for the output widget.
     */
    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // The row-level pagination runner depends on the sub grid direction of the output widget
        wholeRowPageRunner = createWholeRowPageRunner();

        this.helper = helper;
        // With no plugin proxy in the execute context, no plugin events are fired and nothing can
        // cancel output.
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputGridEvent evt = new BeforeOutputGridEvent((AbstractPWGrid) getOutputWidget());
            pluginProxy.fireBeforeOutputWidget(evt);
        }
    }

    /**
     * Output a single row, repeating while the row still has remaining content.
     *
     * @param outputGrid
     * @param row
     */
    protected void executeTitleRow(T outputGrid, AbstractPWGridRow row) {
        // A plugin may cancel a title row in BeforeOutputRowEvent. In that case nothing is output,
        // the available height is unchanged and no repeat pass happens.
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, helper.getDataHelper());
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }

        // The visitor reads the value straight from the data helper by data source and field name,
        // without the per-row lookup that data-row callers pass in.
        executeRow(outputGrid, row, (ds, field) -> {
            Field fieldValue = helper.getDataHelper().getFieldValue(ds, field.getField());
            return fieldValue;
        });

        // If pagination inside executeRow switched a splice context to skip this grid, stop here
        // and leave the design row's remain-content flag as it is, rather than repeating.
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            if (((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                return;
            }
        }

        // Each pass outputs as much of the row as fits. executeRow sets the flag again only when
        // some cell still has text left over, so the recursion ends on the first pass that
        // finishes the row.
        if (row.isRemainContent()) {
            // The row still has content left, output it again
            executeTitleRow(outputGrid, row);
        }
    }

    /**
     * Starts a new page before the row is output if the remaining height is not enough.
     *
     * @param outputGrid
     */
    protected void beforeExecuteRow(T outputGrid) {
        // Hook run before every row and again after a runtime whole-row break. By default it
        // caches output and starts a new page only when needPagination or needWholePagination says
        // so.
        executePagination(outputGrid);
    }

    /**
     * @param outputGrid
     * @param row
     * @param visitor
     */
    protected void executeRow(T outputGrid, AbstractPWGridRow row, GridDataVisitor visitor) {

        // Pagination is checked before anything is measured, so the row is laid out against the
        // height of the page it will actually land on.
        beforeExecuteRow(outputGrid);
        // Skip the grid if the splice context says so
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            if (((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                return;
            }
        }

        // When whole-row paging is on, a row of the same type as the one that forced the last
        // whole-row break clears the break flag again.
        resetRowPaginationFlag(outputGrid, row);
        int columnCursor = 0;
        int columnCount = outputGrid.getColumnCount();
        // The height still free on the current page. executePagination resets it for each new
        // page, and it is reduced by each output row at the end of this method.
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();

        // The row and its cells are copied so that per-page changes do not touch the design row.
        // The design row keeps the cross-page state: remain flag, remaining height and leftover
        // cell text.
        AbstractPWGridRow outputRow = (AbstractPWGridRow) row.copy();
        outputRow.setMaxHeightToAdjust(maxHeightToAdjust);
        // True only when this call continues a row split on an earlier page. It stays fixed for
        // the whole method, while row.isRemainContent() is cleared below and may be set again by
        // later cells.
        boolean remainContent = row.isRemainContent();

        if (remainContent) {
            // Set table row height
            int remainHeight = row.getReaminHeight();
            // A leftover height smaller than one text line is raised to MIN_ROW_HEIGHT, so the
            // continued row always has room for at least one line.
            if (remainHeight < MIN_ROW_HEIGHT) {
                // Use the minimum row height for rows that are too short
                remainHeight = MIN_ROW_HEIGHT;
            }
            if (remainHeight != 0) {
                outputRow.setHeight(remainHeight);
            }
            // Reset the remain content flag of the design row
            row.setRemainContent(false);
            // After obtaining outputRow height, reset the remaining height
            row.setReaminHeight(0);
        }
        // Clips the row to the free height. For example, a row height of 300 with 200 free gives a
        // realHeight of 200, a remaining height of 100, and sets the remain flag again. realHeight
        // is then carried from column to column.
        int realHeight = designRowHeightAdjust(row, outputRow.getHeight(), maxHeightToAdjust);

        // realMaxRowHeight tracks the tallest cell. isBlankRow stays true until a cell yields
        // text, or until a vertical merge block is met on a first pass.
        int realMaxRowHeight = 0;
        boolean isBlankRow = true;
        // Every column index needs a cell in the design row, because the cell is copied without a
        // null check.
        for (; columnCursor < columnCount; columnCursor++) {
            AbstractPWGridColumn column = outputGrid.getColumn(columnCursor);
            int columnWidth = column.getWidth();
            AbstractPWGridCell cell = row.getCell(columnCursor);
            // Work is done on the copy. The design cell only receives the leftover text and the
            // adjust-height flag, so the next pass can resume.
            AbstractPWGridCell outputCell = (AbstractPWGridCell) cell.copy();
            // On a continuation pass, nested widgets have already been printed with the first part
            // of the row, so they are removed from the copy.
            if (remainContent) {
                // Child widgets are not output again for the remaining content
                outputCell.getChildren().clear();

            }
            String outputText = "";
            String dataSource = outputCell.getDatasource();
            List<IPrintWidget> children = outputCell.getChildren();

            // A cell with child widgets is sized to the column width and the current realHeight.
            // executeChildren may grow it to fit the lowest child, and realHeight takes that
            // height for this and the following columns.
            if (children != null && children.size() > 0) {
                outputCell.setRectangle(new Rectangle(columnWidth, realHeight));
                outputCell.setAdjustHeight(outputRow.isAdjustHeight());
                outputCell.setMaxHeightToAdjust(maxHeightToAdjust);
                executeChildren(outputCell, children);
                realHeight = outputCell.getRectangle().height;

            } else {

                // Determine the output text by the cell value type
                ACellValue cellValue = outputCell.getCellValue();
                // On a continuation pass, the text is what the previous pass left in the design
                // cell. No value is fetched again, so formulas and fields are evaluated only once
                // per row.
                if (remainContent) {
                    // Set table row height
                    int remainHeight = row.getReaminHeight();
                    // Use the text left over from the last output
                    outputText = cell.getOutputText();
                    // getReaminHeight was reset to 0 above and is non-zero here only if
                    // designRowHeightAdjust just recorded a new overflow. Only in that case is the
                    // output row height changed.
                    if (remainHeight != 0) {
                        outputRow.setHeight(remainHeight);
                    }

                } else {
                    // With no data source, only a CellValueText value produces text. Any other
                    // value type leaves outputText empty.
                    if (StringUtils.isBlank(dataSource)) {
                        // If the data source value is empty, it is a literal
                        if (cellValue instanceof CellValueText) {
                            outputText = ((CellValueText) cellValue).getValue();
                            Field outputValue = null;
                            List<Object> formulaData = outputCell.getFormulaData();
                            TextRunner runner = (TextRunner) outputCell.getRunner();
                            // With no formula data, the literal text is used unchanged, and it
                            // still goes through the runner's formatting below.
                            if (formulaData == null || formulaData.isEmpty()) {
                                outputValue = new TextField(outputText);
                            } else {

                                // Detail rows and card grids parse the formula data with the row data, other rows use the text runner
                                if (row instanceof PWDetailRow || this instanceof CardGridRunner) {
                                    outputValue = new TextField(getFormulaValue(formulaData, outputGrid, outputCell, helper, visitor));
                                } else {
                                    outputValue = new TextField(runner.getFormulaValue(formulaData, outputGrid, helper));
                                }

                            }
                            if (outputValue != null) {
                                // Set the original data
                                outputCell.setOriOutPutText(outputValue.toString());
                                outputValue = runner.formatOutputValue(outputValue);
                                outputText = outputValue.toString();
                            }
                        }


                    } else {
                        // System data source
                        if (StringUtil.equals(dataSource, "$DsKey=[System]")) {

                            // When the grid prints on every page (PrintAtPage.All), system values
                            // are not filled in, so the cell text stays empty and no original text
                            // is stored.
                            if (outputGrid.getPrintAtPage() != PrintAtPage.All) {
                                // Detail rows show detailRowNumber, which is only read here and
                                // advanced by subclasses. Every other row type shows "1".
                                if (StringUtil.equals(outputCell.getBindField(), "=getRowNumber()")) {
                                    if (outputRow instanceof PWDetailRow) {
                                        Field outputValue = new TextField(String.valueOf(detailRowNumber));
                                        outputText = outputValue.toString();
                                    } else {
                                        // Non-detail rows are counted as the first row
                                        outputText = "1";
                                    }

                                } else {
                                    // 设置页码
                                    outputCell.setPageIndex(outputGrid.getPageIndex());
                                    // The page index is set on the cell first, so page-based
                                    // formulas see the grid's current page. A null result becomes
                                    // an empty string.
                                    Object formulaResult = runFormula(helper, outputCell, outputCell.getBindField());
                                    Field outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
                                    outputText = outputValue.toString();

                                    // In the case of system date/time
                                    if (("Date".equals(outputCell.getTextFormat()) || "Time".equals(outputCell.getTextFormat())) && !StringUtil.equals(getFormat(outputCell.getFormat(), outputValue), "-")) {
                                        String format = getFormat(outputCell.getFormat(), outputValue);
                                        if (!StringUtil.equals(format, "-")) {
                                            FormatResult result = Formats.getFormat(format).format(new Variant(outputValue.getValue()));
                                            outputValue = new TextField(result.toString());
                                            outputText = outputValue.toString();
                                        }
                                    }

                                }
                                // 设置原始数据
                                outputCell.setOriOutPutText(outputText);
                            }

                        } else {
                            if (cellValue instanceof CellValueStat) {
                                // Statistic cells get their value from the visitor and are
                                // formatted by the cell's TextRunner. The original text is not
                                // stored for them.
                                CellValueStat statField = (CellValueStat) cellValue;
                                Field field = visitor.getFieldVal(dataSource, statField);
                                TextRunner runner = (TextRunner) outputCell.getRunner();
                                field = runner.formatOutputValue(field);
                                outputText = field.toString();

                            } else if (cellValue instanceof CellValueField) {
                                CellValueField cellField = (CellValueField) cellValue;
                                Field<?> outputValue = visitor.getFieldVal(dataSource, cellField);
                                // An image value replaces the text with a picture child that is as
                                // wide as the column and as high as the current realHeight. The
                                // cell text is emptied, so the image alone does not make the row
                                // non-blank.
                                if (outputValue instanceof ImageField) {
                                    ImageField imageField = (ImageField) outputValue;
                                    // When the image shows its display value and that value is
                                    // masked or blank, the image value is emptied.
                                    if (imageField.showDisplayVal() && (imageField.isDesensitive() || kd.bos.util.StringUtils.isBlank(imageField.getDisplayVal()))) {
                                        imageField.setValue("");
                                    }
                                    // The picture has an empty id, is printable and adapts its
                                    // height. It is added as a child of the output cell, and this
                                    // pass does not run it through executeChildren.
                                    PWPicture pwPicture = new PWPicture();
                                    pwPicture.setId("");
                                    pwPicture.setPrintable(true);
                                    pwPicture.setType("Picture");
                                    pwPicture.setScaleType(3);
                                    pwPicture.setAdjustHeight(true);
                                    pwPicture.setRectangle(new Rectangle(0, 0, columnWidth, realHeight));
                                    pwPicture.setOutputValue(imageField);
                                    outputCell.addChild(pwPicture);
                                    outputText = "";
                                    // 设置原始数据
                                    outputCell.setOriOutPutText(outputText);
                                } else if (outputValue != null) {
                                    // 设置原始数据
                                    outputCell.setOriOutPutText(outputValue.toString());
                                    //对数据进行格式化
                                    TextRunner runner = (TextRunner) outputCell.getRunner();
                                    // Non-image values keep their raw text as original text and
                                    // are then formatted by the cell's TextRunner. A null value
                                    // gives empty text.
                                    outputValue = runner.formatOutputValue(outputValue);
                                    outputText = outputValue.toString();
                                } else {
                                    outputText = "";
                                }
                            }
                        }
                    }
                }
                // The design row is flagged here when designRowHeightAdjust clipped it, or when an
                // earlier column in this same row already overflowed. Every later cell is then cut
                // at the same height, and its leftover is saved on the design cell.
                if (row.isRemainContent()) {
                    // 如果原始行已经存在未完数据，采用原始行的单元格宽度来判断高度
                    // 看列宽是否为合并单元格的大小，从而重新指定宽度判断行高
                    int width = columnWidth;
                    int height = realHeight;
                    // A merged cell is measured by the whole merge block: its summed width, and
                    // its summed height when that exceeds realHeight.
                    if (cell.getMergeType() == MergeType.Merged) {
                        MergeBlock mergeBlock = cell.getMergeBlock();
                        Dimension mergeInfo = getMergeInfo(mergeBlock);
                        width = mergeInfo.width;
                        if (mergeInfo.height > height) {
                            height = mergeInfo.height;
                        }

                    }
                    //延迟绑定的单元格不切割文本
                    if (!DelayVarProvider.isBindDelayVar(outputCell)) {
                        // The wrapper fits the text between the cell width and the empty page
                        // width, and between the cell height and the free page height. The used
                        // part prints now, the remaining part waits on the design cell for the
                        // next pass.
                        AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
                                .style(StyleAccess.getStyle(outputCell)).wordFlex(outputCell.isWordFlex())
                                .minW(width)
                                .maxW(getRelativeContext().getEmptyPage().getRectangle().width)
                                .minH(height)
                                .maxH(maxHeightToAdjust)
                                .offsetY(0).build());

                        outputText = adjustInfo.getUsedText();
                        outputCell.setFlexOffset(adjustInfo.getFlexOffset());
                        outputCell.setTextHeight(adjustInfo.getTextHeight());
                        cell.setOutputText(adjustInfo.getRemainText());

                    }
                    // The flag makes the final loop stretch this cell to the row's tallest height.
                    outputCell.setAdjustHeight(true);
                } else {
                    // 如果上一行没有内容剩余，只有当本行自适应时，才调整本行单元格的剩余文本
                    if (isAdjuestHeightRow(outputRow)
                            && cell.getDivideCharNums() <= 0) {

                        int width = columnWidth;
                        int height = realHeight;
                        if (cell.getMergeType() == MergeType.Merged) {
                            MergeBlock mergeBlock = cell.getMergeBlock();
                            Dimension mergeInfo = getMergeInfo(mergeBlock);
                            width = mergeInfo.width;
                            if (mergeInfo.height > height) {
                                height = mergeInfo.height;
                            }
                        }
                        // On a continuation pass without clipping, the minimum height is the
                        // design row height instead of the running realHeight.
                        LineWrapParam param = new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
                                .style(StyleAccess.getStyle(outputCell)).wordFlex(outputCell.isWordFlex())
                                .minW(width)
                                .maxW(getRelativeContext().getEmptyPage().getRectangle().width)
                                // 如果是跨页输出的行，把设计行高作为最小高度
                                .minH(remainContent ? row.getHeight() : height)
                                .maxH(maxHeightToAdjust).build();
                        AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(param);

                        int usedHeight = adjustInfo.getUsedHeight();
                        // 页面内容区高度的一半，用于判断是否整行换页
                        int contentHeight = (getRelativeContext().getEmptyPage().getRectangle().height - getRelativeContext().getHeaderHeight() - getRelativeContext().getFooterHeight()) / 2;

                        //残行判断
                        if (isRowRuntimePagination(adjustInfo, contentHeight, row)) {
                            // 存在跨页行
                            outputGrid.getContext().setMaxHeightToAdjust(0);
                            outputGrid.getContext().setRowPagination(true);
                            outputGrid.getContext().setRowType(row.getRowType());
                            // 剩余高度不够时,新起一页,不输出本页
                            beforeExecuteRow(outputGrid);
                            return;
                        }

                        // The row grows by the text's extra height. For example, with a height of
                        // 30 and a usedHeight of 50, 20 is added. A merged cell whose realHeight
                        // of 25 is below a design row height of 30 becomes 50; otherwise
                        // realHeight itself grows by 20.
                        if (usedHeight > height) {
                            int addHeight = usedHeight - height;
                            if (cell.getMergeType() == MergeType.Merged && realHeight < row.getHeight()) {
                                realHeight = row.getHeight() + addHeight;
                            } else {
                                realHeight += addHeight;
                            }
                        }
                        outputCell.setAdjustHeight(true);
                        outputCell.setFlexOffset(adjustInfo.getFlexOffset());
                        outputCell.setTextHeight(adjustInfo.getTextHeight());
                        cell.setAdjustHeight(true);
                        // By default, text beyond the free height is cut and carried to the next
                        // page. A subclass returning false keeps the full text on this row.
                        if (rowOverPage()) {
                            String remainText = adjustInfo.getRemainText();
                            // Delayed-variable cells leave no remainder and keep their full text.
                            if (DelayVarProvider.isBindDelayVar(outputCell)) {
                                remainText = null;
                            } else {
                                outputText = adjustInfo.getUsedText();
                            }
                            cell.setOutputText(remainText);
                            // The first cell that overflows sets the row height to usedHeight and
                            // flags the design row, which switches later columns to the cutting
                            // branch. Grids printed on every page are not split this way.
                            if (!row.isRemainContent() && remainText != null && outputGrid.getPrintAtPage() != PrintAtPage.All) {
                                realHeight = usedHeight;
                                row.setRemainContent(true);
                            }
                        } else {
                            // In fast-run mode, the text is trimmed to what fits even when nothing
                            // is carried over.
                            if (ExecuteContext.get().isRunFast() && !DelayVarProvider.isBindDelayVar(outputCell)) {
                                outputText = adjustInfo.getUsedText();
                            }
                        }
                    } else {
                        //不取剩余文本
                        cell.setOutputText("");
                        cell.setRemainContent(false);
                    }
                }
            }
            // The rectangle uses the single column width. handMerge widens merged cells to their
            // full block when the grid is cached.
            outputCell.setRectangle(
                    new Rectangle(columnWidth, realHeight));
            outputCell.setOutputText(outputText);
            outputRow.addCell(outputCell);

            if (realHeight > realMaxRowHeight) {
                realMaxRowHeight = realHeight;
            }
            MergeBlock mergeBlock;
            // A vertical merge block keeps an otherwise empty row, but only on a first pass. On a
            // continuation pass, only text counts.
            if (StringUtils.isNotBlank(outputText) || (!remainContent && (mergeBlock = cell.getMergeBlock()) != null && mergeBlock.isVerticalMerge())) {
                isBlankRow = false;
            }
        }
        //空行且没有子表格时，不输出
        if (isBlankRow && (outputGrid.isNotBlankRow() || remainContent)
                && !isHaveSubGrid(outputGrid)) {
            return;
        }
        if (isBlankRow && (outputGrid.isNotBlankRow() || remainContent)) {
            outputRow.setBlankRow(true);
        }
        // Cells are stretched to the tallest cell so that all cell bottoms line up. Cells removed
        // from the row are skipped.
        if (outputRow.isAdjustHeight() || row.isRemainContent()) {
            int cellCount = outputRow.getCellCount();
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                AbstractPWGridCell cell = outputRow.getCell(cellIndex);
                if (cell == null) continue;
                cell.adjustHeight(realMaxRowHeight);
            }
        }

        outputRow.setHeight(realMaxRowHeight);

        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // A plugin may cancel the finished row. It is then not added, the free height is not
        // reduced and no sub grid runs for it.
        if (pluginProxy != null) {
            AfterOutputRowEvent evt = new AfterOutputRowEvent(outputRow);
            evt.setGrid(outputGrid);
            pluginProxy.fireAfterOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        outputGrid.outputRow(outputRow);

        maxHeightToAdjust = maxHeightToAdjust - outputRow.getHeight();
        // The free height is reduced for the next row, for example 500 − 40 = 460. After that, a
        // sub grid attached to the grid is run for this row with the reduced height.
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        //如果有子表格重新执行子表格
        executeCalSubGrid(outputGrid, row, visitor, outputRow, maxHeightToAdjust, remainContent);

    }

    /**
     * 设计时的行高调整，可解决设计时行高较大导致该行无法输出的问题
     *
     * @param row
     * @param rowHeight
     * @param maxHeightToAdjust
     * @return
     */
    protected int designRowHeightAdjust(AbstractPWGridRow row, int rowHeight, int maxHeightToAdjust) {
        // For example, a row height of 300 with 200 free returns 200, records 100 as remaining
        // height and flags the row. With 400 free, it returns 300 and leaves the row unchanged.
        if (rowHeight > maxHeightToAdjust) {
            row.setReaminHeight(rowHeight - maxHeightToAdjust);
            row.setRemainContent(true);
            return maxHeightToAdjust;
        }
        return rowHeight;
    }

    /**
     * 输出与换页行同类型的行时，重置整行分页标记
     *
     * @param row
     */
    protected final void resetRowPaginationFlag(T outputGrid, AbstractPWGridRow row) {
        // The break flag is cleared only when whole-row paging is on and the row matches the type
        // stored at the last whole-row break.
        if (isOpenWholeRowPage()) {
            if(row.getRowType() == outputGrid.getContext().getRowType()) {
                outputGrid.getContext().setRowPagination(false);
            }
        }

    }

    /**
     * 是否打开自适应行高逻辑
     *
     * @return
     */
    protected boolean isAdjuestHeightRow(AbstractPWGridRow outputRow) {
        // Row type 3 never takes the wrapping path, even when the row is marked adjust-height.
        if (outputRow.isAdjustHeight() && outputRow.getRowType() != 3) {
            return true;
        }
        return false;
    }

    /**
     * 超出可用高度的文本是否切割到下一页输出
     *
     * @return
     */
    protected boolean rowOverPage() {
        return true;
    }

    /**
     * 执行单元格内的子控件，并按子控件的高度调整单元格高度
     *
     * @param cell
     */
    @Override
    public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {
        // Each child is clipped to the cell, or to the whole merge block for a merged cell. It is
        // given its share of the free height, run with this runner's helper and page context, and
        // the cell grows to the lowest child bottom.
        AbstractPWGridCell outputCell = (AbstractPWGridCell) cell;
        Rectangle rectangle = outputCell.getRectangle();

        int containerHeight = rectangle.height;
        int containerWidth = rectangle.width;
        int maxHeight = 0;
        for (IPrintWidget child : children) {
            // For a merged cell, the container takes the merge block's full width and height
            // instead of the cell rectangle, for every child.
            if (outputCell.getMergeType() == MergeType.Merged) {
                MergeBlock mergeBlock = outputCell.getMergeBlock();
                Dimension mergeInfo = getMergeInfo(mergeBlock);
                containerWidth = mergeInfo.width;
                containerHeight = mergeInfo.height;

            }
            Rectangle curReact = child.getRectangle();
            //计算子控件新大小
            int realWidth = curReact.width;
            int realHeight = curReact.height;
            // Size is clipped to the container's remaining space. A child at y 10 with height 50
            // in a container 40 high becomes 30 high. A child at x 5 with width 100 in a container
            // 80 wide becomes 75 wide.
            if (containerHeight - curReact.y < curReact.getHeight()) {
                realHeight = containerHeight - curReact.y;
            }
            if (containerWidth - curReact.x - curReact.width < 0) {
                realWidth = containerWidth - curReact.x;
            }

            // In an adapting cell, a child may grow up to the cell's free height minus its own top
            // offset. For example, 200 free and y 10 allow 190. Otherwise the limit is the
            // container height minus y.
            int maxHeightToAdjuest = outputCell.isAdjustHeight() ? outputCell.getMaxHeightToAdjust() : containerHeight;
            // 设置子控件可用的最大自适应高度,此值需减去上边距
            maxHeightToAdjuest = maxHeightToAdjuest - curReact.y;
            child.setMaxHeightToAdjust(maxHeightToAdjuest);
            if (child instanceof AbstractPrintWidget) {
                ((AbstractPrintWidget) child).setPrintAtPage(PrintAtPage.InContainer);
            }

            curReact.setSize(realWidth, realHeight);
            child.getRectangle().setRect(curReact);

            // The child runner lays out against the same page context as this grid.
            IRunner runner = child.getRunner();
            runner.setRelativeContext(getRelativeContext());
            runner.execute(helper);

            // maxHeight tracks the lowest child bottom, taken as y plus height after the child has
            // run.
            int height = curReact.height;
            int rY = curReact.y + height;
            if (maxHeight < rY) {
                maxHeight = rY;
            }

        }
        // The cell only grows, never shrinks, and it takes the container width, which is the
        // merged width for a merged cell.
        if (maxHeight > containerHeight) {
            rectangle.setSize(containerWidth, maxHeight);
            outputCell.setRectangle(rectangle);
        }
    }


    /**
     * 剩余高度不够输出当前行时，缓存已输出内容并新起一页
     *
     * @param outputGrid
     */
    protected void executePagination(T outputGrid) {

        // When neither check asks for a new page, the method returns. Otherwise the rows output so
        // far are cached before the grid moves.
        if (!needPagination(outputGrid) && !needWholePagination(outputGrid)) return;

        //输出之前上一页的表格
        cacheOutput(outputGrid);
        // In a splice context with design widgets mapped to pages, the grid is ended first. That
        // clears the merge map and the shared title-row counter, and unsets the output widget.
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            if (!((SpliceRelativeContext) getRelativeContext()).getDesignWidgetToPage().isEmpty()) {
                endOutput(outputGrid);
            }
        }
        // The new top comes from the every-page pool when it returns a position. Otherwise the
        // grid starts just below the header.
        int relativeY = getRelativeContext().scanYFromEveryPagePool(outputGrid);
        int startY = getHeaderHeight();
        if (relativeY != -1) {
            startY = relativeY;
        }

        // 更新页
        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);

        // The grid moves to startY and keeps its x, width and height. The free height is then
        // reset to the page height minus footer minus startY, for example 1100 − 50 − 80 = 970.
        Rectangle rectangle = outputGrid.getRectangle();
        rectangle.setRect(rectangle.getX(), startY,
                rectangle.getWidth(), rectangle.getHeight());

        // 更新新页的可用高度
        outputGrid.getContext().setMaxHeightToAdjust(getRelativeContext().getEmptyPage().getRectangle().height - getFooterHeight() - startY);

        // In a splice context, setting skipGrid makes executeRow and executeTitleRow return at
        // once. Two grids are then added: a style-only copy of this grid placed at the design x
        // and the page header height on the new page, and a copy of the design widget at its
        // design position for the splice paging list.
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            if (!((SpliceRelativeContext) getRelativeContext()).getDesignWidgetToPage().isEmpty()) {
                AbstractPrintWidget designWidget = RelativeContextUtils.getDesignWidget(outputGrid.getId(), (SpliceRelativeContext) getRelativeContext());
                if (designWidget != null) {
                    //跳过DataGrid所在根容器
                    ((SpliceRelativeContext) getRelativeContext()).setSkipGrid(true);
                    AbstractPrintWidget copy = (AbstractPrintWidget) outputGrid.copy();
                    Rectangle copyRect = new Rectangle();
                    copyRect.setLocation(designWidget.getRectangle().x, RelativeContextUtils.getPageHeaderOrFooterHeight(((SpliceRelativeContext) getRelativeContext()).getCalPage(), true));
                    copyRect.setSize(designWidget.getRectangle().width, designWidget.getRectangle().height);
                    copy.setRectangle(copyRect);
                    // cache复制的表格
                    if (copy instanceof PWDataGrid) {
                        // 复制的表格不输出内容，只输出样式
                        ((PWDataGrid) copy).getOutputColumns().clear();
                        //复制整个Grid样式
                        ((PWDataGrid) copy).setStyle(outputGrid.getStyle());
                        // A title-row-every-page runner resets the copy's row cursor to 0, so the
                        // title rows are met again on the new page.
                        if (this instanceof TitleRowEveryPageRunner) {
                            ((GridExecuteContext) copy.getContext()).setRowCursor(0);
                        }
                    } else if (copy instanceof PWLayoutGrid) {
                        ((PWLayoutGrid) copy).getOutputColumns().clear();
                        //复制整个Grid样式
                        ((PWLayoutGrid) copy).setStyle(outputGrid.getStyle());
                    }
                    // 只需添加表格样式做为锚点即可,内容在真正执行时才添加
                    ((SpliceRelativeContext) getRelativeContext()).addWidgetToNewPage(copy);

                    //页面添加补足空高
                    AbstractPrintWidget copyRaw = (AbstractPrintWidget) designWidget.copy();
                    // The raw copy keeps the design widget's own location and size, and its output
                    // columns are cleared in the same way.
                    Rectangle rawRect = new Rectangle();
                    rawRect.setLocation(designWidget.getRectangle().x, designWidget.getRectangle().y);
                    rawRect.setSize(designWidget.getRectangle().width, designWidget.getRectangle().height);
                    copyRaw.setRectangle(rawRect);

                    // cache复制的表格
                    if (copyRaw instanceof PWDataGrid) {
                        // 复制的表格不输出内容，只输出样式
                        ((PWDataGrid) copyRaw).getOutputColumns().clear();
                    } else if (copy instanceof PWLayoutGrid) {
                        ((PWLayoutGrid) copyRaw).getOutputColumns().clear();
                    }

                    ((SpliceRelativeContext) getRelativeContext()).addWidgetToSplicePagingWidget(copyRaw);
                }

            }

        }
    }

    /**
     * 判断当前行是否满足设计态的整行换页条件
     *
     * @param outputGrid
     * @return
     */
    protected final boolean needWholePagination(T outputGrid) {
        // Looks at the design row under the grid's cursor. If it meets the design whole-row break
        // rule, the break flag and row type are set before returning true.
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();

        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        if (isRowDesignPagination(row, maxAdjustHeight)) {
            outputGrid.getContext().setRowPagination(true);
            outputGrid.getContext().setRowType(row.getRowType());
            return true;
        }
        return false;
    }

    protected boolean needPagination(AbstractPWGrid outputGrid) {
        // Example, supposing MIN_ROW_HEIGHT were 20: a row of 30 with 15 free breaks by the first
        // check, and a row of 10 with 8 free breaks by the second. A row of 30 with 25 free does
        // not break; it starts here and designRowHeightAdjust clips it.
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // Once the cursor is past the last design row, no page break is requested.
        if (rowCursor >= rowsCount) {
            return false;
        }
        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        int rowHeight = row.getHeight();
        //设计时行高不小于最小行高
        if (rowHeight >= MIN_ROW_HEIGHT && maxAdjustHeight < MIN_ROW_HEIGHT) {
            return true;
        }
        // 设计行高不大于最小行高
        if (rowHeight <= MIN_ROW_HEIGHT && maxAdjustHeight < rowHeight) {
            return true;
        }
        return false;
    }

    /**
     * 缓存前触发表格输出后事件
     */
    @Override
    protected void beforeCacheOutput(AbstractPrintWidget outputWidget) {

        // Fires AfterOutputGridEvent with the widget being cached, when a plugin proxy exists.
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            AfterOutputGridEvent evt = new AfterOutputGridEvent((AbstractPWGrid) outputWidget);
            pluginProxy.fireAfterOutputWidget(evt);
        }

    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {

        // Only canvas widgets with at least one output row are cached. The rows are replayed onto
        // a copy, which gets the same sub grid list, patched borders and merged sizes before it
        // goes to the parent cache. The order matters: recordPosition sums the output row heights,
        // so it must run before the rows are cleared for the next page.
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        if (grid.isCanvasWidget() && grid.getOutputRows().size() > 0) {
            AbstractPWGrid copy = (AbstractPWGrid) grid.copy();
            List<AbstractPWGridRow> outputRows = grid.getOutputRows();
            for (AbstractPWGridRow row : outputRows) {
                copy.outputRow(row);
            }

            if (grid instanceof PWDataGrid) {
                ((PWDataGrid) copy).setSubDataGrids(((PWDataGrid) grid).getSubDataGrids());
            }
            //设置边框样式
            handGridBorder(grid, copy);

            handMerge(copy);
            super.cacheOutput(copy);
            recordPosition(grid);

            grid.getOutputRows().clear();
        }
    }

    /**
     * 合并单元格在缓存中输出后的处理
     */
    protected void handMerge(AbstractPWGrid outputGrid) {

        // Resizes each Merged cell to span its block within the cached rows. BeMerged cells are
        // removed from the row, except on the first or last sub row, where they stay with empty
        // text and adjusted borders.
        List<AbstractPWGridRow> outputRows = outputGrid.getOutputRows();
        int columnCount = outputGrid.getColumnCount();

        //是否有子表格
        boolean haveSubGrid = isHaveSubGrid(outputGrid);

        // A sub grid to the right adds its columns to the count used for parent rows.
        if (haveSubGrid) {
            PWDataGrid subGrid = getSubGrid((PWDataGrid) outputGrid);
            if ("right".equals(subGrid.getSubGridDirection())) {
                columnCount += subGrid.getColumnCount();
            }
        }
        AbstractPWGrid curDesignGrid = outputGrid;

        // curDesignGrid is the grid passed to MergeUtils.getMergeAddHeight. It becomes the first
        // sub grid once a sub row or sub cell is met.
        for (int i = 0; i < outputRows.size(); i++) {
            int curColumnCount;
            AbstractPWGridRow row = outputRows.get(i);
            if (row.isSubRow() && haveSubGrid) {
                curDesignGrid = getSubGrid((PWDataGrid) outputGrid);
                curColumnCount = curDesignGrid.getColumnCount();
            } else {
                curColumnCount = columnCount;
            }
            for (int j = 0; j < curColumnCount; j++) {
                AbstractPWGridCell cell = row.getCell(j);
                if (cell == null) {
                    continue;
                }
                if (cell.isSubCell() && haveSubGrid) {
                    curDesignGrid = getSubGrid((PWDataGrid) outputGrid);
                }
                // Only cells of the first cached row can be promoted to Merged, as decided by
                // MergeUtils.canChangeMergeType for that column index.
                if (i == 0) {
                    if (MergeUtils.canChangeMergeType(cell, j)) {
                        cell.setMergeType(MergeType.Merged);
                    }
                }

                // 取合并Block信息，主要是要这个数据的大小，也就是宽度和高度的信息.
                if (cell.getMergeType() == MergeType.Merged) {
                    // Height is summed over the following rows of the block, stopping at the last
                    // cached row. Example: a block from top 2 to bottom 4, owned by the cell at
                    // row 0 of 5 cached rows, adds the heights of rows 1 and 2. A sub cell adds
                    // only the following cells that are BeMerged.
                    MergeBlock block = cell.getMergeBlock();
                    Rectangle rectangle = cell.getRectangle();

                    int columnStart = block.getLeft();
                    int colunmEnd = block.getRight();
                    int rowStart = block.getTop();
                    int rowEnd = block.getBottom();
                    int step = 1;
                    int rowHeight = rectangle.height;
                    for (int rowIndex = rowStart; rowIndex < rowEnd && i + step < outputRows.size(); step++, rowIndex++) {
                        AbstractPWGridRow nextRow = outputRows.get(i + step);
                        //如果是子表格单元格，那么取单元格矩形高度
                        if (cell.isSubCell()) {
                            AbstractPWGridCell nextCell = nextRow.getCell(j);
                            if (nextCell != null && MergeType.BeMerged == nextCell.getMergeType()) {
                                rowHeight += nextCell.getRectangle().height;
                            }
                        } else {
                            rowHeight += MergeUtils.getMergeAddHeight(curDesignGrid, nextRow, block);
                        }
                    }
                    step = 1;
                    // Width adds the cells to the right, one per block column, within the column
                    // count. Example: a block from left 1 to right 3 adds the next two cells'
                    // widths.
                    int columnWidth = rectangle.width;
                    for (int colIndex = columnStart; colIndex < colunmEnd && j + step < curColumnCount; step++, colIndex++) {
                        columnWidth += row.getCell(j + step).getRectangle().width;
                    }
                    cell.setRectangle(new Rectangle(
                            rectangle.x,
                            rectangle.y,
                            columnWidth,
                            rowHeight));

                    // 合并单元格，最后一行下边框颜色区别处理
                    if (rowEnd > rowStart && (i + rowEnd - rowStart) >= outputRows.size() - 1) {
                        MergeUtils.adjustMergeCellStyle((AbstractPWGrid) getOutputWidget(), cell);
                    }

                } else if (cell.getMergeType() == MergeType.BeMerged) {
                    // On the first cached row, a BeMerged sub cell keeps its place with empty
                    // text. It is removed only when its block lies in one row and it sits right of
                    // the block's left column.
                    if (row.isSubRow() && outputGrid instanceof PWDataGrid && i == 0 && cell.getMergeBlock().getBottom() > 0) {
                        //第一行非合并 如果有子表格，清空子表格合并列值
                        cell.setOutputText("");
                        MergeBlock block = cell.getMergeBlock();
                        if (block.getBottom() == block.getTop()) {//合并列底行等于顶行
                            if (j > block.getLeft() && j <= block.getRight()) {//处理水平合并表格
                                row.setCell(j, null);
                            }
                        } else if (block.getBottom() - block.getTop() > 0) {//合并行底行大于顶行
                        }
                    } else if (row.isSubRow() && outputGrid instanceof PWDataGrid && i == outputRows.size() - 1 && cell.getMergeBlock().getBottom() > 0) {
                        //最后一行非合并 如最后一行有子表格，顶边框设置为null
                        Style style = cell.getStyle();
                        //复制样式对象，后续可能会修改这个样式
                        StyleAttributes sa = style.getNewAttribute();
                        // On the last cached row, the top border is removed, plus the left border
                        // in the first column or the right border in the last column. The style is
                        // copied through a new attribute set.
                        sa.setBorderLineStyle(Styles.Position.TOP, LineStyle.NULL_LINE);
                        if (j == 0) {
                            sa.setBorderLineStyle(Styles.Position.LEFT, LineStyle.NULL_LINE);
                        } else if (j == curColumnCount - 1) {
                            sa.setBorderLineStyle(Styles.Position.RIGHT, LineStyle.NULL_LINE);
                        }
                        cell.setStyle(Styles.getStyle(sa));
                        //清空子表格合并列值
                        cell.setOutputText("");
                        MergeBlock block = cell.getMergeBlock();
                        //合并列底行等于顶行
                        if (block.getBottom() == block.getTop()) {
                            //处理水平合并表格
                            if (j > block.getLeft() && j <= block.getRight()) {
                                row.setCell(j, null);
                            }
                        }
                    } else {
                        // Every other BeMerged cell is removed, so its area is drawn only by the
                        // owning Merged cell.
                        row.setCell(j, null);
                    }
                }
            }
        }

    }

    private PWDataGrid getSubGrid(PWDataGrid outputGrid) {
        // Always the first entry of the grid's sub grid list.
        return outputGrid.getSubDataGrids().get(0);
    }

    /**
     * 获取合并区域的宽度和高度
     */
    protected Dimension getMergeInfo(MergeBlock block) {
        // Sums the design row heights and column widths over the block, both ends inclusive.
        // Example: rows 1–2 of heights 20 and 30 and columns 0–1 of widths 50 and 60 give 110 ×
        // 50.
        int columnStart = block.getLeft();
        int colunmEnd = block.getRight();
        int rowStart = block.getTop();
        int rowEnd = block.getBottom();

        int rowHeight = 0;
        for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
            rowHeight += ((AbstractPWGrid) getOutputWidget()).getRow(rowIndex).getHeight();
        }

        int columnWidth = 0;
        for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
            columnWidth += ((AbstractPWGrid) getOutputWidget()).getColumn(colIndex).getWidth();
        }
        return new Dimension(columnWidth, rowHeight);
    }

    /**
     * 处理grid控件的边框
     *
     * @param grid 原生控件
     * @param copy 拷贝控件
     */
    protected void handGridBorder(AbstractPWGrid grid, AbstractPWGrid copy) {
        // The grid's top border goes onto the first cached row and its bottom border onto the
        // last, but only for cells whose own border on that side has no line. The line style and
        // colour are then taken from the matching design cell.
        Style gridStyle = grid.getStyle();
        int rowCount = copy.getOutputRows().size();
        // An empty default, so the sub grid lookups below are skipped for grids other than
        // PWDataGrid.
        List<PWDataGrid> subDataGrids = new ArrayList<>(10);

        if (copy instanceof PWDataGrid) {
            subDataGrids = ((PWDataGrid) copy).getSubDataGrids();
        }

        Border borderTop = gridStyle.getBorder(Styles.Position.TOP);
        //顶边框应用第一行，如果存在子表格也应用
        if (borderTop != null && !borderTop.isNull()) {
            // The design row used for borders comes from the sub grid when the first cached row is
            // a sub row.
            AbstractPWGridRow outputRow = copy.getOutputRow(0);
            int curRowIndex = outputRow.getRowIndex();
            AbstractPWGridRow curDesignRow;
            if (outputRow.isSubRow()) {
                curDesignRow = getSubGrid((PWDataGrid) copy).getRow(curRowIndex);
            } else {
                curDesignRow = copy.getRow(curRowIndex);
            }
            int cellCount = outputRow.getCellCount();
            for (int i = 0; i < cellCount; i++) {
                AbstractPWGridCell cell = outputRow.getCell(i);
                if (cell == null) {
                    continue;
                }
                Style style = cell.getStyle();
                LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.TOP);
                // On a new attribute copy, the grid border is set first. Its line style and colour
                // are then replaced by the design cell's own top values when the index exists.
                if (borderLineStyle == LineStyle.NULL_LINE) {
                    StyleAttributes sa = style.getNewAttribute();
                    sa.setBorder(borderTop);
                    if (!cell.isSubCell()) {
                        if (i <= curDesignRow.getCellCount() - 1) {
                            Style curCellStyle = curDesignRow.getCell(i).getStyle();
                            sa.setBorderLineStyle(Styles.Position.TOP, curCellStyle.getBorderLineStyle(Styles.Position.TOP));
                            sa.setBorderColor(Styles.Position.TOP, curCellStyle.getBorderColor(Styles.Position.TOP));
                        }
                    } else {
                        if (!subDataGrids.isEmpty()) {
                            int subRowIndex = cell.getRowIndex();
                            AbstractPWGridRow curSubDesignRow = subDataGrids.get(0).getRow(subRowIndex);
                            // Sub cells follow the parent's cells in the row. For example, with 4
                            // parent cells, index 5 maps to sub cell 1.
                            Style curSubCellStyle = curSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
                            sa.setBorderLineStyle(Styles.Position.TOP, curSubCellStyle.getBorderLineStyle(Styles.Position.TOP));
                            sa.setBorderColor(Styles.Position.TOP, curSubCellStyle.getBorderColor(Styles.Position.TOP));
                        }
                    }
                    cell.setStyle(Styles.getStyle(sa));
                }
            }
        }

        //注意：最后一行在有子表格时，判断单元格是属于父表还是子表的标识是isSubCell()，不是getRow().isSubRow()，运行态有区别
        Border borderButtom = gridStyle.getBorder(Styles.Position.BOTTOM);
        // The bottom border of the first sub grid is used for sub cells in the last row, when a
        // sub grid exists.
        Border subBorderButtom = null;
        if (grid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) grid).getSubDataGrids())) {
            PWDataGrid subGrid = getSubGrid((PWDataGrid) grid);
            if (subGrid != null) {
                subBorderButtom = subGrid.getStyle().getBorder(Styles.Position.BOTTOM);
            }
        }
        //底边框应用最后一行
        if (borderButtom != null && !borderButtom.isNull()) {
            // cacheOutput only calls this with at least one cached row, so index rowCount − 1
            // exists there.
            AbstractPWGridRow outputRow = copy.getOutputRow(rowCount - 1);

            int curRowIndex = outputRow.getRowIndex();
            int designRowCount = copy.getRowsCount();

            boolean subRow = outputRow.isSubRow();
            AbstractPWGridRow curDesignRow = null;
            if (!subRow) {
                curDesignRow = copy.getRow(curRowIndex);
            }
            AbstractPWGridRow finalDesignRow = null;
            AbstractPWGridRow nextDesignRow = null;

            //当前行是设计时的最后一行，则取当前行作为基准
            if (curRowIndex + 1 == designRowCount) {
                finalDesignRow = copy.getRow(curRowIndex);
                //当前行不是设计时的最后一行，则取后一行作为基准
            } else if (curRowIndex + 1 < designRowCount) {
                nextDesignRow = copy.getRow(curRowIndex + 1);
            }
            //有横向子表格时，列数为父表格加子表格的列数
            int cellCount = getCellCountWithHSubGrid(grid, outputRow);
            for (int i = 0; i < cellCount; i++) {
                //直接取对应列单元格
                AbstractPWGridCell cell = outputRow.getCell(i);
                // A column emptied by handMerge takes its style from the nearest earlier cached
                // row that still has a cell there, starting with the row just before the last.
                if (cell == null) {
                    //最后一行该列为空时，向前面的行取单元格样式
                    ListIterator<AbstractPWGridRow> outRowIt = copy.getOutputRows().listIterator(rowCount - 1);
                    while (outRowIt.hasPrevious()) {
                        cell = outRowIt.previous().getCell(i);
                        if (cell != null) {
                            break;
                        }
                    }
                    if (cell == null) {
                        continue;
                    }
                }
                Style style = cell.getStyle();
                MergeType mergeType = cell.getMergeType();
                LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
                if (borderLineStyle == LineStyle.NULL_LINE) {
                    StyleAttributes sa = style.getNewAttribute();
                    //如果单元格是子表格单元格，且子表格有底边框
                    if (cell.isSubCell() && subBorderButtom != null) {
                        sa.setBorder(subBorderButtom);
                        if (!subDataGrids.isEmpty() && curDesignRow != null) {
                            int curSubRowIndex = cell.getRowIndex();
                            AbstractPWGridRow finalSubDesignRow = null;
                            AbstractPWGridRow nextSubDesignRow = null;
                            //子表格最后一行
                            if (curSubRowIndex + 1 == subDataGrids.get(0).getRowsCount()) {
                                finalSubDesignRow = subDataGrids.get(0).getRow(curSubRowIndex);
                                Style finalCellStyle = finalSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
                                if (!(finalSubDesignRow instanceof PWDetailRow)) {
                                    sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
                                    sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
                                }
                                //子表格非最后一行，那么底边框样式取子表格下一行顶边框样式
                            } else {
                                nextSubDesignRow = subDataGrids.get(0).getRow(curSubRowIndex + 1);
                                //如果当前单元格是垂直合并而且合并行数超过当前行下一行
                                if (mergeType == MergeType.Merged) {
                                    MergeBlock mergeBlock = cell.getMergeBlock();
                                    int bottom = mergeBlock.getBottom();
                                    if (bottom + 1 < subDataGrids.get(0).getRowsCount()) {
                                        //取合并区域之后一行的样式
                                        nextSubDesignRow = subDataGrids.get(0).getRow(bottom + 1);
                                    }
                                }
                                Style nextCellStyle = nextSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
                                sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
                                sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
                            }
                        }
                        //单元格是普通单元格
                    } else if (!subRow) {
                        sa.setBorder(borderButtom);
                        //存在最后一行，取最后一行底边框为主导设置
                        if (finalDesignRow != null) {
                            //当前列数小于最后一行的单元格列数
                            if (i < finalDesignRow.getCellCount()) {
                                Style finalCellStyle = finalDesignRow.getCell(i).getStyle();
                                if (!(finalDesignRow instanceof PWDetailRow)) {
                                    sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
                                    sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
                                }
                            }
                            //不存在最后一行，那么取下一行顶边框为主导设置
                        } else if (nextDesignRow != null) {
                            //当前列数小于下一个行的单元格列数
                            if (i < nextDesignRow.getCellCount()) {
                                Style nextCellStyle = nextDesignRow.getCell(i).getStyle();
                                if (mergeType == MergeType.Merged) {
                                    MergeBlock mergeBlock = cell.getMergeBlock();
                                    int bottom = mergeBlock.getBottom();
                                    if (bottom + 1 < designRowCount) {
                                        nextDesignRow = copy.getRow(bottom + 1);
                                    }
                                }
                                sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
                                sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
                            }
                        }
                        //最后一行是子表格行
                    } else {
                        // When the last cached row is itself a sub row, the sub grid's border is
                        // used. The cell index then maps straight onto the sub design row.
                        if (subBorderButtom != null && !subDataGrids.isEmpty()) {
                            sa.setBorder(subBorderButtom);
                            int curSubRowIndex = outputRow.getRowIndex();
                            AbstractPWGridRow finalSubDesignRow = null;
                            AbstractPWGridRow nextSubDesignRow = null;
                            if (curSubRowIndex + 1 == subDataGrids.get(0).getRowsCount()) {
                                finalSubDesignRow = subDataGrids.get(0).getRow(curSubRowIndex);
                                Style finalCellStyle = finalSubDesignRow.getCell(i).getStyle();
                                if (!(finalSubDesignRow instanceof PWDetailRow)) {
                                    sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
                                    sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
                                }
                            } else {
                                nextSubDesignRow = subDataGrids.get(0).getRow(curSubRowIndex + 1);
                                if (mergeType == MergeType.Merged) {
                                    MergeBlock mergeBlock = cell.getMergeBlock();
                                    int bottom = mergeBlock.getBottom();
                                    if (bottom + 1 < subDataGrids.get(0).getRowsCount()) {
                                        nextSubDesignRow = subDataGrids.get(0).getRow(bottom + 1);
                                    }
                                }
                                Style nextCellStyle = nextSubDesignRow.getCell(i).getStyle();
                                sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
                                sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
                            }

                        }
                    }
                    // The style is replaced only for cells whose bottom border had no line.
                    cell.setStyle(Styles.getStyle(sa));
                }
            }
        }

    }

    /**
     * 获取当前outputGrid的列数
     * 如果是水平子表格，列数是父表格加子表格，如果是垂直，那么就是父表格
     *
     * @param grid
     * @param outputRow
     * @return
     */
    private int getCellCountWithHSubGrid(AbstractPWGrid grid, AbstractPWGridRow outputRow) {
        // Example: the last parent design row of the same type has 4 cells and the last sub design
        // row of that type has 3, giving 7. A missing match counts 0 for that side. Other grids
        // use the row's own cell count.
        if (grid instanceof PWDataGrid && SubGridUtils.isHaveSubGrid(grid) && !SubGridUtils.checkVSubGrid((PWDataGrid) grid)) {
            PWDataGrid dataGrid = (PWDataGrid) grid;
            int pCells = 0;
            int subCells = 0;
            for (int i = dataGrid.getRowsCount() - 1; i >= 0; i--) {
                //寻找父表格中与输出行类型相同的最后一行
                if (dataGrid.getRow(i).getRowType() == outputRow.getRowType()) {
                    pCells = dataGrid.getRow(i).getCellCount();
                    break;
                }
            }

            //列数 = 父表格列数+子表格列数
            PWDataGrid subGrid = dataGrid.getSubDataGrids().get(0);
            for (int i = subGrid.getRowsCount() - 1; i >= 0; i--) {
                //寻找子表格中与输出行类型相同的最后一行
                if (subGrid.getRow(i).getRowType() == outputRow.getRowType()) {
                    subCells = subGrid.getRow(i).getCellCount();
                    break;
                }
            }
            return pCells + subCells;
        } else {
            return outputRow.getCellCount();
        }
    }


    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        // 重置合并信息和标题行计数
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        // Merge types recorded during output are dropped, so the next output of the grid starts
        // fresh.
        grid.getContext().getMergeTypeMap().clear();
        // The title row counter is shared by all runners of the thread's job, so it is reset
        // whenever any of its grids ends.
        titleRowOut.set(0);
        // Unsets the output widget. The pagination helper built from it in execute is kept.
        this.outputWidget = null;
    }

    /**
     * 按已输出行的总高度记录表格在当前页的输出位置
     *
     * @param grid
     */
    protected void recordPosition(AbstractPWGrid grid) {
        // The grid keeps its x, y and width. Its height becomes the sum of the non-null output
        // rows, for example 20 + 30 + 25 = 75, and the position is recorded with the page context.
        Rectangle rectangle = grid.getRectangle();
        int height = 0;
        List<AbstractPWGridRow> outputRows = grid.getOutputRows();
        if (outputRows != null) {
            height = outputRows.stream().filter(Objects::nonNull).mapToInt(AbstractPWGridRow::getHeight).sum();
        }
        rectangle.setRect(rectangle.getX(), rectangle.getY(),
                rectangle.getWidth(), height);
        getRelativeContext().recordOutPutPosition(grid);
    }

    /**
     * Only data rows (type 2) run a sub grid placed below. A sub grid on the right runs for row
     * types 1, 2 and 3. A blank sub grid data source returns early, which skips both parts.
     */
    private void executeCalSubGrid(T outputGrid, AbstractPWGridRow row, GridDataVisitor visitor, AbstractPWGridRow outputRow, int maxHeightToAdjust, boolean remainContent) {
        //只处理数据行
        if (2 == row.getRowType() && outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids())) {
            //纵向子表格按行执行
            PWDataGrid subDataGrid = getSubGrid((PWDataGrid) outputGrid);
            String subDataSource = subDataGrid.getDatasource();
            if (StringUtils.isBlank(subDataSource)) {
                return;
            }
            // A null field descriptor asks the visitor for the sub grid's whole collection value.
            Field subGridValue = visitor.getFieldVal(subDataSource, null);
            if (subGridValue instanceof CollectionField && !CollectionUtils.isEmpty(((CollectionField) subGridValue).getValue()) && "bottom".equals(subDataGrid.getSubGridDirection())) {
                DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
                //开始输出，需要恢复当前设计游标
                runner.beginOutput(subDataGrid);
                runner.execute(helper);
                // When the sub grid is not wider than the parent, parent cells with no bottom line
                // get the parent grid's bottom border. The colour comes from the next design row's
                // top, or from the last design row's bottom.
                if (!((VSubGridRunner) runner.runner).isSubGWGreaterThanParentGW((PWDataGrid) outputGrid, subDataGrid)) {
                    //底边框为空的单元格，使用表格底边框和设计行的边框颜色
                    int cellCount = outputRow.getCellCount();
                    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                        AbstractPWGridCell cell = outputRow.getCell(cellIndex);
                        Style gridStyle = outputGrid.getStyle();
                        Border borderTop = gridStyle.getBorder(Styles.Position.BOTTOM);
                        Style style = cell.getStyle();
                        LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
                        Color borderColor = style.getBorderColor(Styles.Position.BOTTOM);
                        if (borderLineStyle == LineStyle.NULL_LINE) {
                            int rowIndex = outputRow.getRowIndex();
                            //父表格非最后一行
                            if (rowIndex + 1 < outputGrid.getRowsCount()) {
                                AbstractPWGridRow designRow = outputGrid.getRow(rowIndex + 1);
                                AbstractPWGridCell designCell = designRow.getCell(cellIndex);
                                borderColor = designCell.getStyle().getBorderColor(Styles.Position.TOP);
                                //父表格的最后一行
                            } else if (rowIndex + 1 == outputGrid.getRowsCount()) {
                                AbstractPWGridRow designRow = outputGrid.getRow(rowIndex);
                                AbstractPWGridCell designCell = designRow.getCell(cellIndex);
                                borderColor = designCell.getStyle().getBorderColor(Styles.Position.BOTTOM);
                            }
                            StyleAttributes sa = style.getNewAttribute();
                            sa.setBorder(borderTop);
                            sa.setBorderColor(Styles.Position.BOTTOM, borderColor);
                            cell.setStyle(Styles.getStyle(sa));
                        }
                    }
                }

                //有剩余内容的行不执行子表格
                if (!row.isRemainContent()) {
                    ((VSubGridRunner) runner.runner).executeSubGrid((PWDataGrid) outputGrid, row, maxHeightToAdjust, (CollectionField) subGridValue, outputRow);
                }

                //子表格数据为null或者为空的情况下，要根据父表格行数量情况对部分边框执行隐藏
            } else if (subGridValue == null || subGridValue instanceof CollectionField
                    && CollectionUtils.isEmpty(((CollectionField) subGridValue).getValue()) &&
                    "bottom".equals(subDataGrid.getSubGridDirection())) {
                // Precedence makes a null sub value enter this branch in any direction, while an
                // empty collection enters only when the direction is bottom.
                SubGridUtils.dealBlankRow((PWDataGrid) outputGrid, outputRow);
            }
        }

        //父表格有横向子表格时按行执行子表格
        if (outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids())
                && "right".equals(getSubGrid((PWDataGrid) outputGrid).getSubGridDirection())) {
            PWDataGrid subDataGrid = getSubGrid((PWDataGrid) outputGrid);
            String subDataSource = subDataGrid.getDatasource();

            // Row types 1 and 3 run the right-hand sub grid without data, and type 3 passes its
            // remain flag on. A data row needs a collection value. Its data index is reset only on
            // a first pass, so a continued row resumes where the last page stopped.
            if (1 == row.getRowType() || 3 == row.getRowType()) {
                DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
                runner.beginOutput(subDataGrid);
                runner.execute(helper);
                if (3 == row.getRowType()) {
                    outputRow.setRemainContent(row.isRemainContent());
                }
                ((HSubGridRunner) runner.runner).executeSubGrid((PWDataGrid) outputGrid, outputRow, null);
            } else if (2 == row.getRowType()) {
                Field subGridValue = visitor.getFieldVal(subDataSource, null);
                if (subGridValue instanceof CollectionField) {
                    //开始输出，需要恢复当前设计游标
                    DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
                    runner.beginOutput(subDataGrid);
                    runner.execute(helper);

                    outputRow.setRemainContent(row.isRemainContent());
                    if (!remainContent) {
                        ((HSubGridRunner) runner.runner).resetDataIndex((CollectionField) subGridValue);
                    }
                    ((HSubGridRunner) runner.runner).executeSubGrid((PWDataGrid) outputGrid, outputRow, (CollectionField) subGridValue);
                }
            }
        }
    }

    private boolean isHaveSubGrid(AbstractPWGrid outputGrid) {
        // True only for a PWDataGrid with a non-empty sub grid list.
        return outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids());
    }

    protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid, AbstractPrintWidget outputCell, IWidgetExecuteHelper helper, GridDataVisitor visitor) {
        // Builds the expression input for detail rows and card grids. The items keep their order.
        // Each map item is the same object as in formulaData, so the value written into it also
        // lands in the caller's formula data. The outputGrid is cast to PWDataGrid to read its
        // data source.
        List<Object> newFormulaData = new ArrayList<>(10);
        String gridds = ((PWDataGrid) outputGrid).getDatasource();
        for (int i = 0; i < formulaData.size(); i++) {
            Object object = formulaData.get(i);
            if (object instanceof Map) {
                Map field = (Map) object;
                newFormulaData.add(object);
                String ds = (String) field.get("dataSource");
                String bf = (String) field.get("bindField");

                // System items follow the same rules as system cells. When the grid prints on
                // every page, they get no value.
                if (StringUtil.equals(ds, "$DsKey=[System]")) {

                    if (outputGrid.getPrintAtPage() != PrintAtPage.All) {
                        if (StringUtil.equals(bf, "=getRowNumber()")) {
                            field.put("value", new TextField(String.valueOf(detailRowNumber)));
                        } else {
                            outputCell.setPageIndex(outputGrid.getPageIndex());
                            Object formulaResult = runFormula(helper, outputCell, bf);
                            // A row number stores the TextField itself, while other system
                            // formulas store the TextField's getValue. A null formula result gives
                            // an empty string.
                            field.put("value", new TextField(formulaResult == null ? "" : formulaResult.toString()).getValue());
                        }
                    }
                } else {
                    CellValueField cellField = new CellValueField(bf);
                    Field fieldValue = null;
                    // A field from the grid's own data source is read for the current row through
                    // the visitor. Any other source goes through the data helper for that source.
                    if (StringUtil.equals(ds, gridds)) {
                        fieldValue = visitor.getFieldVal(ds, cellField);
                    } else {
                        //其他数据源
                        fieldValue = getDataHelper(helper, ds).getFieldValue(ds, bf);
                    }
                    field.put("value", fieldValue);
                }

            } else {
                newFormulaData.add(object);
            }

        }
        IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
        // The formula service turns the filled items into the cell's text.
        return formulaService.parseExp(newFormulaData);
    }

    /**
     * 判断标题行是否连续输出过多，过多时抛出异常
     *
     * @param outputGrid
     */
    protected void judgeTitleRowOut(PWDataGrid outputGrid) {
        // Counts a call only when the grid repeats title rows on every page and its last output
        // row has type 1. Other calls leave the counter as it is, and only endOutput or the throw
        // here resets it. At the limit, it throws a PrintException with a localized message.
        List outputRows = outputGrid.getOutputRows();
        if (outputGrid.isTitleRowEveryPage() && outputRows.size() > 0 && ((AbstractPWGridRow) outputRows.get(outputRows.size() - 1)).getRowType() == 1) {
            titleRowOut.set(titleRowOut.get() + 1);
            if (titleRowOut.get() >= MAX_TITLE_ROW_OUT) {
                //titleRowOut置0
                String msg = ResManager.loadKDString("每页打印标题行的内容过多，导致数据行内容无法输出，请调整模板后打印。", "TitleRowEveryPageRunner_0", "bos-print-core");
                titleRowOut.set(0);
                throw new PrintException("0", msg);
            }
        }
    }

    /**
     * 创建行级处理类
     *
     * @return
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        // A data grid whose first sub grid sits on the right gets a runner without whole-row
        // paging. Every other grid gets the default runner built on the output widget.
        T outputWidget = getOutputWidget();
        if (outputWidget instanceof PWDataGrid) {
            PWDataGrid grid = (PWDataGrid) outputWidget;
            //子表格 &&  横向子表格
            PWDataGrid subGrid;
            if (!CollectionUtils.isEmpty(grid.getSubDataGrids()) && (subGrid = grid.getSubDataGrids().get(0)) != null && "right".equals(subGrid.getSubGridDirection())) {
                return new NotSupportWholeRowPageRunner();
            }
        }
        return new DefaultWholeRowPageRunner(getOutputWidget());
    }

    @Override
    public final boolean isOpenWholeRowPage() {
        // The three checks below delegate to the helper built in execute. Before execute has run
        // they throw, since the helper is still null.
        return wholeRowPageRunner.isOpenWholeRowPage();
    }

    @Override
    public final boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        return wholeRowPageRunner.isRowDesignPagination(row, maxAdjustHeight);
    }

    @Override
    public final boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        return wholeRowPageRunner.isRowRuntimePagination(adjustInfo, pageHeight, row);
    }

    /**
     * Resolves a bound value for a data source. Callers pass a null field when they want a sub
     * grid's collection. Title rows use a lambda over the data helper.
     */
    @FunctionalInterface
    protected interface GridDataVisitor {

        /**
         * 获取字段值
         *
         * @param dataSource
         * @param cellField
         * @return
         */
        Field getFieldVal(String dataSource, CellValueField cellField);
    }
}
