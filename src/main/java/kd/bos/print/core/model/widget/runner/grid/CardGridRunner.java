/*
 * Prints a card grid by rendering the whole row layout once for each record of the grid's data
 * collection, so every record becomes one card. execute resolves the collection through the grid's
 * data visitor and then picks page print or continuous print; with no datasource, no visitor or an
 * empty collection, it prints the rows once with no record data. Cell values and child widgets
 * look up fields on the shared iterator field, which always holds the record currently being
 * printed. In continuous print each card is stacked below the previous one, and the iterator can
 * be parked in a splice context and resumed there.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.service.IFormulaService;

public class CardGridRunner extends AbstractGridRunner<PWCardGrid> {
    /**
     * Shared by the printing loops and the field lookups; it starts as an empty iterator so
     * lookups made before data is bound return null instead of failing.
     */
    private PdIterator iterator = initPdIterator();

    /**
     * Placeholder iterator: it has no records, no current value and no fields, so any loop over it
     * ends at once.
     */
    private PdIterator initPdIterator(){
        return new PdIterator() {
            @Override
            public Field getField(String key) {
                return null;
            }

            @Override
            public Object current() {
                return null;
            }

            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public boolean hasNext(boolean flag) {
                return false;
            }

            @Override
            public int cursor() {
                return 0;
            }

            @Override
            public Object next() {
                return null;
            }
        };
    }

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // Reset first so a record left over from a previous run of this runner is never read.
        this.iterator = initPdIterator();
        super.execute(helper);
        PWCardGrid outputGrid = getOutputWidget();
        Optional<R1PDataVisitor> dataVisitorOptional = getDataVisitor();
        // A blank datasource or a missing visitor still prints the layout once, with title rows
        // only.
        if (!dataVisitorOptional.isPresent()) {
            executeEmptyRow(outputGrid);
            return;
        }

        String datasource = outputGrid.getDatasource();
        R1PDataVisitor dataVisitor = dataVisitorOptional.get();
        CollectionField entryField = dataVisitor.getCollectionField(datasource, outputGrid.getKey());
        // An empty collection is handled the same way, so the grid still shows its layout.
        if (entryField.size() == 0) {
            executeEmptyRow(outputGrid);
            return;
        }
        iterator = entryField.iterator();
        // Page print gives each record its own page; otherwise cards are stacked one after
        // another.
        boolean isPagePrint = outputGrid.isPagePrint();
        if (isPagePrint) {
            pagePrint(helper);
        }else {
            unPagePrint(helper);
        }
    }

    private void unPagePrint(IWidgetExecuteHelper helper) {

        PWCardGrid outputGrid = getOutputWidget();
        int rowsCount = outputGrid.getRowsCount();
        String datasource = outputGrid.getDatasource();
        //取出布局栅格间距
        int spacing = outputGrid.getSpacing().intValue() * 10;
        // When splicing, a saved iterator for this grid id replaces the new one, so printing
        // resumes at the card where it stopped.
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            PdIterator temp = (PdIterator) ((SpliceRelativeContext) getRelativeContext()).getGridDataMap().get(outputGrid.getId());
            if (temp != null) {
                iterator = temp;
            }
        }
        // The current record is rendered and cached before the iterator moves on, so the first
        // card uses the iterator's starting position.
        while (iterator.hasNext()) {
            executeCard(helper, outputGrid, rowsCount, datasource, iterator);
            int gridHeight = this.getGridHeight(outputGrid);
            cacheOutput(outputGrid);
            addSpacing(outputGrid, spacing, gridHeight);
            // The iterator is stored under the grid id and endOutput is skipped, so a later call
            // continues with the same record.
            if (getRelativeContext() instanceof SpliceRelativeContext && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                // 跳出所有栅格的循环
                ((SpliceRelativeContext) getRelativeContext()).setGridDataMap(outputGrid.getId(), iterator);
                return;
            }
            // Each card starts again from the first layout row.
            outputGrid.getContext().setRowCursor(0);
            iterator.next();
        }
        endOutput(outputGrid);
    }

    private void pagePrint(IWidgetExecuteHelper helper) {

        PWCardGrid outputGrid = getOutputWidget();
        int rowsCount = outputGrid.getRowsCount();
        String datasource = outputGrid.getDatasource();
        // Row heights stay fixed in page print, so every card has the same size.
        cancelAdjustHeight(outputGrid);
        // The grid's rectangle and height budget are saved here and restored before each card, so
        // every page starts from the same geometry.
        Rectangle rectangle = new Rectangle(outputGrid.getRectangle());
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        while (iterator.hasNext()) {
            outputGrid.getContext().setRowCursor(0);
            outputGrid.setRectangle(rectangle);
            outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
            executeCard(helper,outputGrid,rowsCount,datasource,iterator);
            cacheOutput(outputGrid);
            // The page index goes up only when another record follows, so the last card does not
            // open an empty page.
            if (iterator.hasNext(true)) {
                outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
            }
            iterator.next();
        }
        endOutput(outputGrid);
    }

    /**
     * Moves the grid below the card just printed. For example, with maxHeightToAdjust 300, spacing
     * 50 and a card 120 high, y grows by 170 and the budget drops to 250; with a budget of 40 the
     * budget is set to 0 and y stays unchanged.
     */
    private void addSpacing(PWLayoutGrid outputGrid, int spacing, int gridHeight) {
        Rectangle rectangle = outputGrid.getRectangle();
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();

        if (maxHeightToAdjust > spacing) {
            rectangle.y = rectangle.y + gridHeight + spacing;
            outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust - spacing);
        } else {
            //当前页输出
            outputGrid.getContext().setMaxHeightToAdjust(0);
        }
    }

    /**
     * The card's height is the sum of the heights of the rows produced for it.
     */
    private int getGridHeight(PWLayoutGrid outputGrid) {
        int gridHeight = 0;
        for (PWLayoutGridRow outputRow : outputGrid.getOutputRows()) {
            gridHeight += outputRow.getHeight();
        }
        return gridHeight;
    }

    private void cancelAdjustHeight(PWLayoutGrid outputGrid) {
        // 取消每行高度的改变
        int rowsCount = outputGrid.getRowsCount();
        for (int i = 0; i < rowsCount; i++) {
            PWLayoutGridRow row = (PWLayoutGridRow) outputGrid.getRow(i);
            row.setAdjustHeight(false);
        }
    }

    /**
     * Prints the remaining layout rows as title rows, with no record bound, then caches and ends
     * the output.
     */
    private void executeEmptyRow(PWCardGrid outputGrid) {
        int rowsCount = outputGrid.getRowsCount();

        while (outputGrid.getRowCursor() < rowsCount) {
            PWLayoutGridRow row = (PWLayoutGridRow) outputGrid.getRow(outputGrid.getRowCursor());
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }


    /**
     * Renders the layout rows from the current row cursor for one record; each cell value is
     * resolved against the current record of the iterator.
     */
    private void executeCard(IWidgetExecuteHelper helper, PWCardGrid outputGrid, int rowsCount, String datasource, PdIterator iterator) {
        while (outputGrid.getRowCursor() < rowsCount) {
            PWLayoutGridRow row = (PWLayoutGridRow) outputGrid.getRow(outputGrid.getRowCursor());
            executeRow(outputGrid, row, (ds, field) -> {
                return getFieldValue(helper, datasource, iterator, ds, field);
            });
            // On a splice skip the row cursor is not advanced, so the same row is printed again on
            // resume.
            if (getRelativeContext() instanceof SpliceRelativeContext && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                // 跳出所有栅格的循环
                break;
            }
            // A row with content left over, or under whole row paging a row marked for pagination,
            // keeps the cursor, so the loop prints that same row again.
            if ((this.isOpenWholeRowPage()) ? (row.isRemainContent() || outputGrid.getContext().isRowPagination()) : (row.isRemainContent())) {
                continue;
            }
            outputGrid.addRowCursor();
        }
    }



    /**
     * Rebuilds a cell's children as copies that carry resolved values; children that are not field
     * widgets are dropped from the cell.
     */
    @Override
    public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {

        List<IPrintWidget> printWidgetList = new ArrayList<>(10);

        for (IPrintWidget widget : children) {
            Field field=null;
            if (!(widget instanceof AbstractPrintWidgetField)) {
                continue;
            }
            AbstractPrintWidgetField widgetField = (AbstractPrintWidgetField) widget;

            String bindField = widgetField.getBindField();
            String widgetFieldDatasource = widgetField.getDatasource();

            String datasource = getOutputWidget().getDatasource();

            // The bind field itself is the default text when the widget has no datasource.
            field = getField(bindField, widgetFieldDatasource, datasource, bindField);

            if (widget instanceof PWText) {
                //普通文本，公式实时解析
                PWText pwText = (PWText) widget;
                List<Object> formulaData = pwText.getFormulaData();
                field = getFieldOrDefault(bindField, widgetFieldDatasource, datasource, formulaData, bindField);
            }

            // A barcode reads its own bind field; when that is blank, the barcode's sample text is
            // printed instead.
            if (widget instanceof PWBarcode) {
                PWBarcode barcode = (PWBarcode) widget;
                BarcodeObject barcodeObject = barcode.getBarcodeObject();
                bindField = barcodeObject.getBindField();

                //条码，如果是公式，取实际表达式的值，如果不是，取样本值
                List<Object> formulaData = barcode.getFormulaData();
                String defaultValue = bindField;
                if (StringUtils.isBlank(defaultValue)) {
                    defaultValue = barcodeObject.getSampleTxt();
                }
                field = getFieldOrDefault(bindField, widgetFieldDatasource, datasource, formulaData, defaultValue);
            }

            // A picture bound to text is given an image field made from that text value.
            if(widget instanceof PWPicture) {
                if(field instanceof TextField) {
                    field = new ImageField(((TextField)field).getValue());
                }
            }

            // A copy is filled so the template widget stays unchanged for the next card.
            AbstractPrintWidget copy = (AbstractPrintWidget) widgetField.copy();

            copy.setOutputValue(field);

            printWidgetList.add(copy);
        }

        // The cell's child list is replaced before the base class renders it.
        AbstractPWGridCell outputCell = (AbstractPWGridCell) cell;
        outputCell.getChildren().clear();
        outputCell.getChildren().addAll(printWidgetList);

        super.executeChildren(cell, printWidgetList);
    }

    /**
     * Formulas are always evaluated against the grid's datasource; the other arguments are not
     * used.
     */
    @Override
    protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid, AbstractPrintWidget outputCell, IWidgetExecuteHelper helper, GridDataVisitor visitor) {
        return tryGetFormulaData(formulaData, getOutputWidget().getDatasource()).get().getValue();
    }

    /**
     * A widget with its own datasource reads a field directly; otherwise its formula is evaluated,
     * with the default text used when there is no formula data.
     */
    private Field getFieldOrDefault(String bindField, String widgetFieldDatasource, String datasource, List<Object> formulaData, String defaultValue) {
        Field field;
        if(StringUtils.isNotBlank(widgetFieldDatasource)){
            field = getField(bindField, widgetFieldDatasource, datasource, defaultValue);
        }else {
            Optional<TextField> optional = tryGetFormulaData(formulaData, datasource);
            field = optional.orElseGet(()-> new TextField(defaultValue));
        }
        return field;
    }

    /**
     * The same datasource reads from the current record, a different non-blank one goes through
     * the data helper, and a blank one yields the default as text.
     */
    private Field getField(String bindField, String widgetFieldDatasource, String datasource, String defaultValue) {
        Field field;
        if(StringUtils.equals(widgetFieldDatasource,datasource)){
            field = iterator.getField(bindField);
        }else if(StringUtils.isNotBlank(widgetFieldDatasource)){
            //跨数据源
            field = helper.getDataHelper().getFieldValue(widgetFieldDatasource,bindField);
        }else {
            field = new TextField(defaultValue);
        }
        return field;
    }

    /**
     * Each map entry of the formula receives its resolved field under "value", or an empty string
     * when the field is null. The maps are changed in place before the formula service parses the
     * list.
     */
    private Optional<TextField> tryGetFormulaData(List<Object> formulaData, String datasource) {

        List<Object> newFormulaData = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(formulaData)){
            return Optional.empty();
        }
        for (Object formulaDatum : formulaData) {
            if (formulaDatum instanceof Map) {
                Map field = (Map) formulaDatum;
                newFormulaData.add(formulaDatum);
                String widgetFieldDataSource = (String) field.get("dataSource");
                String bindField = (String) field.get("bindField");
                Field fieldValue = null;
                if (StringUtil.equals(widgetFieldDataSource, datasource)) {
                    fieldValue = iterator.getField(bindField);
                } else {
                    //跨数据源
                    fieldValue =  getDataHelper(helper, widgetFieldDataSource).getFieldValue(widgetFieldDataSource, bindField);
                }
                field.put("value", fieldValue == null ? "" : fieldValue);
            } else {
                newFormulaData.add(formulaDatum);
            }
        }

        IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
        String res = formulaService.parseExp(newFormulaData);

        return Optional.of(new TextField(res));
    }

    /**
     * Cells of the grid's datasource read the current record. A foreign datasource with no value
     * field uses the last dotted segment as the key on the current record, so "a.b.c" reads "c".
     * Any other cell goes through the data helper.
     */
    private Field getFieldValue(IWidgetExecuteHelper helper, String datasource, PdIterator iterator, String cellDataSource, CellValueField cellValueField) {

        if (StringUtils.equals(datasource, cellDataSource)) {
            return iterator.getField(cellValueField.getField());
        }else if (!StringUtils.equals(datasource, cellDataSource) && cellValueField == null) {
            String[] keys = cellDataSource.split("\\.");
            String valueKey = "";
            if (keys.length > 0) {
                valueKey = keys[keys.length - 1];
            }
            return iterator.getField(valueKey);
        }
        return helper.getDataHelper().getFieldValue(cellDataSource, cellValueField.getField());
    }


    /**
     * Empty when the grid has no datasource or the data helper finds no visitor for it.
     */
    private Optional<R1PDataVisitor> getDataVisitor() {
        PWCardGrid outputWidget = getOutputWidget();
        String datasource = outputWidget.getDatasource();
        if (StringUtils.isBlank(datasource)) {
            return Optional.empty();
        }
        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        return Optional.ofNullable(dataHelper.getDataVisitor(datasource));
    }

    /**
     * Page print never uses whole row paging; otherwise the grid gets the default paging runner
     * unless the base class already refused it.
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        if (getOutputWidget().isPagePrint()) {
            return new NotSupportWholeRowPageRunner();
        }
        return new DefaultWholeRowPageRunner((AbstractPWGrid) getOutputWidget());
    }
}
