package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * Lays out one widget: reads its data, sizes it, and hands the output copies to the page pool of
 * the relative context.
 */
public interface IRunner {

    void setWidget(IPrintWidget outputWidget);

    void setRelativeContext(RelativeContext relativeContext);

    void beginOutput(AbstractPrintWidget outputWidget);

    /**
     * Implementations end by calling cacheOutput and then endOutput; endOutput clears the runner's
     * widget.
     */
    void execute(IWidgetExecuteHelper helper);

    void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children);

    void cacheOutput(AbstractPrintWidget outputWidget);

    void endOutput(AbstractPrintWidget outputWidget);
}
