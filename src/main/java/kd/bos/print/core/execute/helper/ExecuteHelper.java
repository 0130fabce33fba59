package kd.bos.print.core.execute.helper;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.script.ScriptExecutor;

/**
 * What the runners of one runtime model use while they lay out a record: the record's data
 * through the model's data visitors, formulas and scripts, and the delayed variables.
 */
public class ExecuteHelper implements IWidgetExecuteHelper, IWidgetExecuteHelper.IDataHelper {

    private final RuntimeModel runtimeModel;

    /**
     * Each helper has its own script executor, shared by formulas and scripts.
     */
    private final ScriptExecutor scriptExecutor = new ScriptExecutor();

    /**
     * This must be set before any formula or page total mark can reach markOutputId.
     */
    private DelayVarProvider delayVarProvider;

    public ExecuteHelper(RuntimeModel runtimeModel) {
        this.runtimeModel = runtimeModel;
    }

    public RuntimeModel getRuntimeModel() {
        return runtimeModel;
    }

    public void setDelayVarProvider(DelayVarProvider delayVarProvider) {
        this.delayVarProvider = delayVarProvider;
    }

    @Override
    public DelayVarProvider getDelayVarProvider() {
        return delayVarProvider;
    }

    @Override
    public IDataHelper getDataHelper() {
        return this;
    }

    /**
     * Evaluates a formula such as "now()", "getPageNumber()" or
     * "\"Page \" + getPageNumber() + \"/\" + getPageTotal()" for the widget. A result still
     * holding a page total sign marks the widget, so the sign is filled once pages are counted.
     */
    @Override
    public Object runFormula(IPrintWidget widget, String formula) {
        String result = scriptExecutor.execute(formula, widget);
        // Only results that still hold a variable mark the widget. Plain results are returned
        // untouched.
        if (DelayVarProvider.isVar(result)) {
            markOutputId(widget);
        }
        return result;
    }

    /**
     * Runs the widget's script of the phase (1 before, 2 main, 3 after output); a text widget
     * shows the result.
     */
    @Override
    public void runScript(IPrintWidget widget, int phase) {
        AbstractPrintWidget printWidget = (AbstractPrintWidget) widget;
        // Any phase other than 1 or 2 runs the last script.
        String script = phase == 1 ? printWidget.getPreScript() : phase == 2 ? printWidget.getScript() : printWidget.getLastScript();
        // An empty script leaves the output text as it was.
        if (StringUtil.isEmptyString(script)) {
            return;
        }
        String result = scriptExecutor.execute(script, widget);
        // For widgets that are not text, the script runs and its result is discarded.
        if (widget instanceof AbstractPrintWidgetText) {
            ((AbstractPrintWidgetText) widget).setOutputText(result);
        }
    }

    /**
     * Records the widget so a page total sign in its text is filled once the pages are counted.
     */
    @Override
    public void markOutputId(IPrintWidget widget) {
        delayVarProvider.addWidget(widget);
    }

    /**
     * A field of the current record of ds; for an entry data source, of its first row; with a
     * null field, the rows of ds. NullField when there is no such data.
     */
    @Override
    public Field getFieldValue(String ds, String field) {
        R1PDataVisitor visitor = getDataVisitor(ds);
        if (visitor == null) {
            return NullField.get();
        }
        Field value;
        // A name equal to the visitor's own data source reads the current record. Any other name
        // is an entry under it, read from its first row.
        if (ds.equals(visitor.getDataSource().getDsName())) {
            value = field == null ? visitor.getCollectionField(ds, false) : visitor.getField(field);
        } else {
            CollectionField rows = visitor.getCollectionField(ds, false);
            if (field == null) {
                value = rows;
            } else {
                // An empty entry gives NullField instead of failing on get(0).
                DataRowSet first = rows.size() > 0 ? rows.getValue().get(0) : null;
                value = first == null ? null : first.getField(field);
            }
        }
        // The result is never null. Missing data is always NullField.
        return value == null ? NullField.get() : value;
    }

    @Override
    public R1PDataVisitor getDataVisitor(String ds) {
        // A null name has no visitor, so it reads as EOF and gives NullField.
        return ds == null ? null : runtimeModel.getDataVisitor(ds);
    }

    @Override
    public boolean isEOF(String ds) {
        R1PDataVisitor visitor = getDataVisitor(ds);
        if (visitor == null) {
            return true;
        }
        // The main data source is at its end when no further record follows. Other sources are at
        // their end only when they have no rows.
        if (visitor instanceof MainDataVisitor) {
            return !((MainDataVisitor) visitor).hasNext();
        }
        return visitor.getRowsCount() == 0;
    }

    /**
     * Values are read by data source name, not relative to a grid row.
     */
    @Override
    public boolean isContextRelative() {
        return false;
    }
}
