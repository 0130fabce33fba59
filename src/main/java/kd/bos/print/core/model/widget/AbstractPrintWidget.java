/*
 * Base print widget that keeps a widget's identity, bounds, fill and print flags, style and three
 * script texts, and supplies defaults that concrete widgets override. copy() builds a new instance
 * of the runtime class by reflection and carries every setting across. It shares the style,
 * execution context, helper, extension properties and canvas context by reference, and links the
 * copy back to its source through peer. In canvas mode the hooks beginOutput, cacheOutput and
 * endOutput hand the widget to the RelativeContext to record positions and bind relative
 * placement; outside canvas mode they do nothing. Script-facing calls such as getPageNumber,
 * setHide and getFieldValue map script requests onto this state.
 */
package kd.bos.print.core.model.widget;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.List;

import javax.swing.tree.TreePath;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IR1PrintScriptable;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.WidgetLayout;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.RunnerFactory;

/**
 * 抽象打印Widget，为一些通用的实现
 */
public abstract class AbstractPrintWidget implements IPrintWidget, IR1PrintScriptable, Serializable {
    private static final Log log = LogFactory.getLog(AbstractPrintWidget.class);

    private static final long serialVersionUID = 490314967638124024L;
    /**
     * Transient, so it is lost on serialization; getContext creates an empty one again when it is
     * null.
     */
    protected transient ExecuteContext _executeContext;
    private int pageIndex; // 当前页码
    private boolean canvasWidget;// 是否是画布报表模式下的控件

    private transient RelativeContext relativeContext;// 画布打印相对定位属性上下文内容
    private int containerHeight; // 处理容器类控件剩余空间高度 。
    private int containerWidth; // 处理容器类控件同级后续元素X坐标
    private int maxHeightToAdjust; // 保存进入后续调整高度元素最大的Y坐标
    private PrintAtPage printAtPage;// 指定控件第几页打印

    /**
     * Transient and possibly never set; getStyle then falls back to an empty style instead of
     * returning null.
     */
    private transient Style style;

    protected transient IWidgetExecuteHelper helper;
    /**
     * Set by copy() to the widget the copy came from, so a copy can reach its source through
     * getPeer.
     */
    private transient AbstractPrintWidget peer;
    private String type;
    private String id;
    private String key;
    /**
     * copy() gives the copy its own Rectangle, so moving one widget's bounds does not move the
     * other's.
     */
    private Rectangle rect;
    private boolean isHFillField;
    private boolean isVFillField;
    private boolean isPrintableField;
    private String preScript;
    private String script;
    private String lastScript;

    /**
     * Read by getFieldValue and runLastScript; it must be set before getFieldValue runs, because
     * getDataHelper calls a method on it without a null check.
     */
    protected transient IWidgetExecuteHelper _executeHelper;

    /**
     * Created lazily by getExtProps; a copy gets the same map object, not a duplicate.
     */
    private ExtPropertyMap extProperties;
    /**
     * Built from getStyle() on first use and then kept, so a later setStyle does not change a
     * StyleAccess that already exists.
     */
    private transient StyleAccess styleAccess;

    @Override
    public IRunner getRunner() {
        // Asks RunnerFactory on every call; nothing is cached in the widget.
        return RunnerFactory.getRunner(this);
    }

    public WidgetLayout getLayout() {
        // Widgets report no layout unless a subclass overrides this.
        return WidgetLayout.None;
    }

    @Override
    public int getContainerHeight() {
        return containerHeight;
    }

    @Override
    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @Override
    public int getMaxHeightToAdjust() {
        return maxHeightToAdjust;
    }

    @Override
    public void setMaxHeightToAdjust(int maxHeightToAdjust) {
        this.maxHeightToAdjust = maxHeightToAdjust;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean isCanvasWidget() {
        return canvasWidget;
    }

    @Override
    public void setCanvasWidget(boolean canvasWidget) {
        this.canvasWidget = canvasWidget;
    }

    @Override
    public RelativeContext getRelativeContext() {
        return relativeContext;
    }

    @Override
    public void setRelativeContext(RelativeContext relativeContext) {
        this.relativeContext = relativeContext;
    }

    public PrintAtPage getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(PrintAtPage printAtPage) {
        this.printAtPage = printAtPage;
    }

    @Override
    public void beginOutput() {
        // Whenever canvasWidget is true a RelativeContext must already be set, since it is used
        // here without a null check.
        if (isCanvasWidget()) {
            // 1：记录控件输出位置
            getRelativeContext().recordPosition(this);
            // 2：递归绑定控件的相对关系
            getRelativeContext().scanRelative(this);
        }

    }

    @Override
    public void cacheOutput() {
        if (isCanvasWidget()) {
            // Only canvas widgets are handed to the context's output cache; other widgets pass
            // through untouched.
            getRelativeContext().cacheOutPutWidget(this);
        }
    }

    @Override
    public void endOutput() {
        if (isCanvasWidget()) {
            // Records the position a second time after output, so the context holds where the
            // widget ended up, not only where it started.
            getRelativeContext().recordPosition(this);
        }

    }

    public ExtPropertyMap getExtProps() {
        if (extProperties == null) {
            extProperties = new ExtPropertyMap();
        }
        return extProperties;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setRectangle(Rectangle rect) {
        this.rect = rect;
    }

    @Override
    public Rectangle getRectangle() {
        return rect;
    }

    @Override
    public void setHFill(boolean isHorizontalFill) {
        this.isHFillField = isHorizontalFill;
    }

    @Override
    public boolean isHFill() {
        return isHFillField;
    }

    @Override
    public void setVFill(boolean isVerticalFill) {
        this.isVFillField = isVerticalFill;
    }

    @Override
    public boolean isVFill() {
        return isVFillField;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Style getStyle() {
        // The fallback is not stored in the field, so style stays null until setStyle is called.
        if (this.style == null) {
            StyleAttributes emptySA = Styles.getEmptySA();
            return Styles.getStyle(emptySA);
        }
        return this.style;
    }

    @Override
    public void setPrintable(boolean printable) {
        this.isPrintableField = printable;
    }

    @Override
    public boolean isPrintable() {
        return isPrintableField;
    }

    @Override
    public String getPreScript() {
        return preScript;
    }

    @Override
    public void setPreScript(String text) {
        this.preScript = text;
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(String text) {
        this.script = text;
    }

    @Override
    public String getLastScript() {
        return lastScript;
    }

    @Override
    public void setLastScript(String text) {
        this.lastScript = text;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPrintWidget output = null;
        try {
            // Needs an accessible no-argument constructor on the runtime class; reflection
            // failures are logged and then surface as the KDException below.
            output = getClass().newInstance();
        } catch (InstantiationException e) {
            log.error("", e);
        } catch (IllegalAccessException e) {
            log.error("", e);
        }
        if (output == null) {
            throw new KDException(ResManager.loadKDString("复制出错", "AbstractPrintWidget_0", "bos-print-core"));
        }
        output.setId(getId());
        output.setKey(getKey());
        output.setType(getType());
        if (getRectangle() != null) {
            // A null rectangle stays null on the copy; otherwise the copy gets its own Rectangle
            // with the same bounds.
            output.setRectangle(new Rectangle(getRectangle()));
        }
        output.setHFill(isHFill());
        output.setVFill(isVFill());
        // Uses getStyle(), so a widget without a style hands its copy the empty fallback style as
        // a real value.
        output.setStyle(getStyle());
        output.setPrintable(isPrintable());
        output.setPreScript(getPreScript());
        // lastScript is copied here too, so runLastScript on a copy runs the same after-script.
        output.setScript(getScript());
        output.setLastScript(getLastScript());

        // Runtime objects are shared by reference, so changes made through the copy's context,
        // helper, extension map or style access are also seen by the source.
        output._executeContext = this._executeContext;
        output._executeHelper = this._executeHelper;
        output.extProperties = this.extProperties;
        output.styleAccess = this.styleAccess;
        // Links the copy back to its source, readable through getPeer.
        output.peer = this;

        // 画布模式相关
        output.setRelativeContext(getRelativeContext());
        output.setPageIndex(getPageIndex());
        output.setContainerWidth(getContainerWidth());
        output.setContainerHeight(getContainerHeight());
        output.setMaxHeightToAdjust(getMaxHeightToAdjust());
        output.setCanvasWidget(isCanvasWidget());
        // 指定打印页
        output.setPrintAtPage(getPrintAtPage());
        return output;
    }

    @Override
    public ExecuteContext getContext() {
        // Lazily created, so this never returns null.
        if (this._executeContext == null) {
            this._executeContext = new ExecuteContext();
        }
        return this._executeContext;
    }

    @Override
    @Deprecated
    public void setMainDs(String ds) {
    }

    @Deprecated
    protected String getMainDs() {
        return null;
    }

    @Override
    public PWPage getOwnerOutputPage() {
        return null;
    }

    @Override
    @Deprecated
    public TreePath getOutputedParent() {
        return null;
    }

    protected Object getFieldValue(String ds, String field) {
        // In this implementation getDataHelper ignores ds, so every data source is read through
        // the same helper.
        IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(this._executeHelper, ds);
        // With no data source name and a helper that is not context-relative, the call returns a
        // bracketed text instead of a value, e.g. a widget with id txt1 returns "[txt1" followed
        // by the localized no-data-source message and "]".
        if (!dataHelper.isContextRelative() && StringUtil.isEmptyString(ds)) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(getId());
            sb.append(ResManager.loadKDString("未绑定数据源", "AbstractPrintWidget_1", "bos-print-core"));
            sb.append("]");
            return sb.toString();
        }
        Field fieldValue = dataHelper.getFieldValue(ds, field);
        // A field the helper cannot find gives null, not an error text.
        if (fieldValue != null) {
            return fieldValue.getValue();
        }
        return null;
    }

    @Override
    public StyleAccess getStyleAccess() {
        if (styleAccess == null) {
            styleAccess = new StyleAccess(getStyle());
        }
        return styleAccess;
    }

    @Override
    public void setProperty(String key, Object value) {
        // Properties live in the StyleAccess, so get and set here read and write style values
        // rather than fields of this class.
        getStyleAccess().set(key, value);
    }

    @Override
    public Object getProperty(String key) {
        return getStyleAccess().get(key);
    }

    @Override
    @Deprecated
    public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
        // The deprecated path returns the widget itself unchanged and runs nothing.
        return this;
    }

    @Deprecated
    protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {
    }

    @Deprecated
    protected void executChildren(List<IPrintWidget> childs) throws R1PrintException {
    }

    @Deprecated
    protected void doBeforeExecuteChildren(IPrintWidget output) {
    }

    /**
     * 获取控件对应的值
     */
    @Override
    public Object getValue() {
        return null;
    }

    /**
     * 设置控件对应的值
     */
    @Override
    public void setValue(Object value) {
    }

    @Override
    public boolean isHide() {
        // Hidden is only the inverse of printable; there is no separate hide flag, so
        // setHide(true) is the same as setPrintable(false).
        return !isPrintable();
    }

    @Override
    public void setHide(boolean isHide) {
        setPrintable(!isHide);
    }

    @Override
    public Object getPageNumber() {
        // Adds one to pageIndex, e.g. a widget with pageIndex 0 reports page 1 to scripts.
        return getPageIndex() + 1;
    }

    @Override
    public Object getPageTotal() {
        // Returns the DelayVarProvider marker for pageTotal rather than a number, leaving the real
        // value to whatever later replaces that marker.
        return DelayVarProvider.makeVarSign("pageTotal");
    }

    @Override
    public Object getFieldValue(String field) {
        // The one-argument form is not supported here; scripts get a bracketed text holding the
        // widget id and a localized not-supported message instead of a value.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(getId());
        sb.append(ResManager.loadKDString("不支持getFieldValue(String field)", "AbstractPrintWidget_2", "bos-print-core"));
        sb.append("]");

        return sb.toString();
    }

    public AbstractPrintWidget getPeer() {
        return peer;
    }

    public IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
        // The ds argument is not used here; subclasses may override this method to pick a helper
        // per data source.
        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        return dataHelper;
    }

    @Deprecated
    public void recursionChildrenFill(boolean isDealHorizontal, int deltaHorizontal, boolean isDealVertical, int deltaVertical) {
    }

    public Object getRowNumber() {
        // Boxed from rowNumber, which starts at 1 and has no setter in this class.
        return rowNumber;
    }

    @Override
    public void runLastScript() {
        String script = getLastScript();
        // Does nothing when no helper is attached or the after-script text is empty by
        // StringUtil's test; the text itself is not passed, only this widget and the code 3.
        if (_executeHelper != null && !StringUtil.isEmptyString(script)) {
            // 3：执行后置脚本
            _executeHelper.runScript(this, 3);
        }
    }

    /**
     * Declared last but initialised with the instance, so it is already 1 before any method runs.
     */
    private int rowNumber = 1;
}
