/*
 * Runs the child widgets of one page in a fixed order: header and footer widgets first, then
 * widgets printed on every page, then the rest by design y. Each child gets its own runner, which
 * receives this runner's relative context. The usable container size and the height left below the
 * child are written into both the child and its context before the child executes with the shared
 * helper.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PrintAtPage;

public class PageRunner extends AbstractRunner<PWPage> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWPage outputWidget = getOutputWidget();
        executeChildren(outputWidget, outputWidget.getChildren());
    }

    /**
     * Sorts the page's own children rather than the passed list, and calls beginOutput, the size
     * setup and execute in that order, so each widget knows its limits when it runs.
     */
    @Override
    public void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> childs) {
        List<AbstractPrintWidget> children = getOutputWidget().getChildren();
        children = sort(container, children);
        for (AbstractPrintWidget widget : children) {
            IRunner runner = getRunner(widget);
            runner.beginOutput(widget);
            doBeforeExecuteChildren(widget);
            runner.execute(helper);
        }
    }

    /**
     * Footer-class widgets get -(height + 10), below every other value. Every-page widgets get y -
     * height, which lies between -height and 0 for y inside the page. Others keep y. With height
     * 1000, a footer gives -1010, an every-page widget at y 50 gives -950, and a body widget at y
     * 20 gives 20.
     */
    private double getSortNum(AbstractPrintWidget widget, double containerHeight) {
        if (widget instanceof PWFooter) {
            return -(containerHeight + 10);
        }
        if (widget.getPrintAtPage() == PrintAtPage.All) {
            return widget.getRectangle().getY() - containerHeight;
        }
        return widget.getRectangle().getY();
    }

    /**
     * Usable height is the page height minus the context's footer height, and maxHeightToAdjust is
     * what is left below the widget's top. Page 1000, footer 60 and widget y 200 give 940 and 740.
     */
    protected void doBeforeExecuteChildren(IPrintWidget output) {
        Rectangle rectangle = getOutputWidget().getRectangle();
        int containerHeight = rectangle.height - this.getRelativeContext().getFooterHeight(output.getId());
        int containerWidth = rectangle.width;
        int maxHeightToAdjust = containerHeight - output.getRectangle().y;

        output.getContext().setContainerWidth(containerWidth);
        output.getContext().setContainerHeight(containerHeight);
        output.getContext().setMaxHeightToAdjust(maxHeightToAdjust);

        output.setContainerHeight(containerHeight);
        output.setContainerWidth(containerWidth);
        output.setMaxHeightToAdjust(maxHeightToAdjust);
    }

    /**
     * Equal sort numbers compare as 0, and sorting an ordered stream is stable, so such widgets
     * keep their list order.
     */
    protected List<AbstractPrintWidget> sort(IPrintWidgetContainer container, List<AbstractPrintWidget> children) {
        double containerHeight = container.getRectangle().getHeight();
        return children
                .stream()
                .sorted((a, b) -> {
                    double aNum = getSortNum(a, containerHeight);
                    double bNum = getSortNum(b, containerHeight);
                    if (aNum > bNum) {
                        return 1;
                    }
                    if (aNum < bNum) {
                        return -1;
                    }
                    return 0;
                })
                .collect(Collectors.toList());
    }

    /**
     * Headers and footers share the PWFooter class and are told apart by type. Because the sort
     * runs them first, their heights reach setHeaderHeight or setFooterHeight before any body
     * widget runs.
     */
    protected IRunner getRunner(AbstractPrintWidget widget) {
        if (widget instanceof PWFooter) {
            String type = widget.getType();
            if ("Header".equals(type)) {
                setHeaderHeight(widget.getRectangle().height);
            } else {
                setFooterHeight(widget.getRectangle().height);
            }
        }
        IRunner runner = widget.getRunner();
        runner.setRelativeContext(getRelativeContext());
        widget.setCanvasWidget(Boolean.TRUE);
        return runner;
    }
}
