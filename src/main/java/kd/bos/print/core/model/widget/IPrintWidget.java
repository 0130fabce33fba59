/*
 * Contract for a print widget, covering its identity, bounds, fill and print flags, style and the
 * pre, main and after script texts. It also covers copying, the execution context, canvas-layout
 * bookkeeping and output hooks. The deprecated members at the end belong to an older execute-based
 * flow, which AbstractPrintWidget answers with no-op or null results.
 */
package kd.bos.print.core.model.widget;

import java.awt.Rectangle;

import javax.swing.tree.TreePath;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RelativeContext;

/**
 * KDF打印控件接口
 */
public interface IPrintWidget {

    IRunner getRunner();

    void setType(String type);

    String getType();

    void setId(String id);

    String getId();

    void setKey(String key);

    String getKey();

    void setHFill(boolean isHorizontalFill);

    boolean isHFill();

    void setVFill(boolean isVerticalFill);

    boolean isVFill();

    void setRectangle(Rectangle rect);

    Rectangle getRectangle();

    void setStyle(Style style);

    Style getStyle();

    StyleAccess getStyleAccess();

    void setPrintable(boolean printable);

    boolean isPrintable();

    String getPreScript();

    void setPreScript(String text);

    String getLastScript();

    void setLastScript(String text);

    String getScript();

    void setScript(String text);

    /**
     * 复制控件
     * 
     * @return 复制的控件
     */
    IPrintWidget copy();

    /**
     * AbstractPrintWidget creates the context on the first call, so there it never returns null.
     */
    ExecuteContext getContext();

    PWPage getOwnerOutputPage();

    void runLastScript();

    int getContainerHeight();

    void setContainerHeight(int containerHeight);

    int getContainerWidth();

    void setContainerWidth(int containerWidth);

    int getMaxHeightToAdjust();

    void setMaxHeightToAdjust(int maxHeightToAdjust);

    int getPageIndex();

    void setPageIndex(int pageIndex);

    boolean isCanvasWidget();

    void setCanvasWidget(boolean canvasWidget);

    RelativeContext getRelativeContext();

    void setRelativeContext(RelativeContext relativeContext);

    /**
     * Called around a widget's output; AbstractPrintWidget acts only in canvas mode, where
     * beginOutput and endOutput record positions in the RelativeContext and cacheOutput hands the
     * widget to it.
     */
    void beginOutput();

    void cacheOutput();

    void endOutput();

    // -------------------------------↓以下为弃用接口-----------------------------------//

    /**
     * 执行控件
     */
    @Deprecated
    IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException;

    @Deprecated
    TreePath getOutputedParent();

    @Deprecated
    void setMainDs(String ds);
}
