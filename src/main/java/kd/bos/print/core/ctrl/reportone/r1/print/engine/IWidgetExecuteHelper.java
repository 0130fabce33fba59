package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * What a widget runner needs from the engine while it executes: data, delayed variables,
 * formulas and scripts.
 */
public interface IWidgetExecuteHelper {

    /**
     * Source of field values for the record currently being printed.
     */
    IDataHelper getDataHelper();

    /**
     * Provider of variables that are filled in after the widgets holding them have been output.
     */
    DelayVarProvider getDelayVarProvider();

    /**
     * Evaluates a formula (without its leading '=' or '$') for the widget.
     */
    Object runFormula(IPrintWidget widget, String formula);

    /**
     * Runs a script phase of the widget; 3 is the script run after output.
     */
    void runScript(IPrintWidget widget, int phase);

    /**
     * Records a widget being output, so delayed variables in it can be filled in later.
     */
    void markOutputId(IPrintWidget widget);

    /**
     * Access to the data of the record being printed.
     */
    interface IDataHelper {

        /**
         * Value of a field of data source ds; never null.
         */
        Field getFieldValue(String ds, String field);

        /**
         * Visitor holding the rows of data source ds.
         */
        R1PDataVisitor getDataVisitor(String ds);

        /**
         * Whether data source ds has no current row left.
         */
        boolean isEOF(String ds);

        /**
         * Whether values are read relative to a context (e.g. the current grid row) rather than
         * by data source.
         */
        boolean isContextRelative();
    }
}
