package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWCurrency;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.headfooter.PWHeadFooter;
import kd.bos.print.core.model.widget.runner.grid.CardGridRunner;
import kd.bos.print.core.model.widget.runner.grid.DataGridRunner;
import kd.bos.print.core.model.widget.runner.grid.LayoutGridRunner;

/**
 * Hands out a new runner for a widget, already bound to it (and to the widget's relative context
 * if it has one). Subclasses are tested before their
 * bases (currency before text, card grid before layout grid).
 */
public class RunnerFactory {

    /**
     * Only static use.
     */
    private RunnerFactory() {
    }

    /**
     * A widget of none of the listed types gets a FieldRunner, so a runner is always returned.
     */
    public static IRunner getRunner(AbstractPrintWidget widget) {
        IRunner runner;
        if (widget instanceof PWPage) {
            runner = new PageRunner();
        } else if (widget instanceof PWCurrency) {
            runner = new CurrencyRunner();
        } else if (widget instanceof PWText) {
            runner = new TextRunner();
        } else if (widget instanceof PWBarcode) {
            runner = new BarcodeRunner();
        } else if (widget instanceof PWDataGrid) {
            runner = new DataGridRunner();
        } else if (widget instanceof PWCardGrid) {
            runner = new CardGridRunner();
        } else if (widget instanceof PWLayoutGrid) {
            runner = new LayoutGridRunner();
        } else if (widget instanceof PWHeadFooter) {
            runner = new HeadFooterRunner();
        } else if (widget instanceof PWRichText) {
            runner = new RichTextRunner();
        } else {
            runner = new FieldRunner();
        }
        // The runner is bound before it is returned, so callers can execute it at once.
        runner.setWidget(widget);
        // a sub grid carries the relative context of its parent grid
        if (widget.getRelativeContext() != null) {
            runner.setRelativeContext(widget.getRelativeContext());
        }
        return runner;
    }

    /**
     * Header and footer: the children are laid out inside it, then it is output as one widget.
     */
    private static class HeadFooterRunner extends AbstractRunner<PWHeadFooter> {
        /**
         * Children run first, with this runner's relative context, so they are laid out before the
         * header or footer is cached; a null child list just outputs the widget.
         */
        @Override
        public void execute(IWidgetExecuteHelper helper) {
            this.helper = helper;
            PWHeadFooter output = getOutputWidget();
            List<AbstractPrintWidget> children = output.getChildren();
            if (children != null) {
                for (AbstractPrintWidget child : children) {
                    IRunner runner = child.getRunner();
                    // The parent's context replaces whatever context the child's runner had.
                    runner.setRelativeContext(getRelativeContext());
                    runner.execute(helper);
                }
            }
            cacheOutput(output);
            endOutput(output);
        }
    }

    /**
     * Picture and other field widgets: a value not yet set is read from the bound field; a widget
     * without data source shows its bind field (e.g. a linked picture's address) as is.
     */
    private static class FieldRunner extends AbstractRunner<AbstractPrintWidget> {
        @Override
        public void execute(IWidgetExecuteHelper helper) {
            this.helper = helper;
            AbstractPrintWidget output = getOutputWidget();
            // A picture whose value is already set keeps it; other field widgets are output
            // unchanged.
            if (output instanceof PWPicture && ((PWPicture) output).getOutputValue() == null) {
                PWPicture picture = (PWPicture) output;
                String ds = picture.getDatasource();
                if (StringUtils.isNotBlank(ds)) {
                    picture.setOutputValue(getDataHelper(helper, ds).getFieldValue(ds, picture.getBindField()));
                } else if (StringUtils.isNotBlank(picture.getBindField())) {
                    // When both data source and bind field are blank, the value stays null.
                    picture.setOutputValue(new TextField(picture.getBindField()));
                }
            }
            cacheOutput(output);
            endOutput(output);
        }
    }
}
