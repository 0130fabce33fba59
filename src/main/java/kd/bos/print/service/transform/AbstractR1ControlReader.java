package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Base of the readers that turn a template control into a designer object: id, key, position and
 * size (metadata millimetres to lom, 0.1 mm), print flag, print-at-page code, style, and the data
 * source binding. A control without data source (and not a formula) shows its label, so its label
 * text becomes the bind field.
 */
public abstract class AbstractR1ControlReader implements IR1ControlReader<IReportObject, ControlDto> {

    /**
     * One style cache per thread, shared by all readers of a template read (the readers are
     * separate instances, see ReaderFactroy).
     */
    private static final ThreadLocal<StyleCache> STYLE_CACHE = ThreadLocal.withInitial(StyleCache::new);

    /**
     * Called once per parseObject, and the result is filled in place, so each call has to return a
     * new object.
     */
    @Override
    public abstract IReportObject createObject();

    @Override
    public IReportObject parseObject(ControlDto dto) {
        IReportObject obj = createObject();
        Control control = dto.getControl();
        // Only AbstractElement targets get id, position, print flags and style.
        if (obj instanceof AbstractElement) {
            readElement((AbstractElement) obj, control);
        }
        // Binding needs both sides: a target that accepts a bind field and a control that carries
        // a data source.
        if (obj instanceof IBindFieldSupport && control instanceof BaseDsControl) {
            bind((IBindFieldSupport) obj, (BaseDsControl) control);
        }
        return obj;
    }

    /**
     * Copies id, key, position, size, print flags and the cached style of the control.
     */
    protected void readElement(AbstractElement element, Control control) {
        element.setId(control.getId());
        element.setKey(control.getKey());
        // A control that is not a BaseControl leaves the element's default position, size and
        // print flags.
        if (control instanceof BaseControl) {
            BaseControl base = (BaseControl) control;
            element.setXLom(parseToInt(base.getX()));
            element.setYLom(parseToInt(base.getY()));
            element.setWidthLom(parseToInt(base.getWidth()));
            element.setHeightLom(parseToInt(base.getHeight()));
            // A hidden control stays in the tree but is marked not to print.
            element.setPrint(!base.isHidden());
            element.setPrintAtPage(base.getPrintAtPage());
        }
        // Looked up by control id in this thread's cache; a control with no cached style keeps the
        // element's default.
        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        if (sa != null) {
            element.setStyleAttribute(sa);
        }
    }

    /**
     * Copies the data source and bind field; an unbound, non-formula control binds its label.
     */
    protected static void bind(IBindFieldSupport target, BaseDsControl control) {
        String ds = control.getDataSource();
        target.setDatasource(ds);
        String bindField = control.getBindField();
        // The label is used only when both data source and bind field are blank; a formula control
        // or a null label leaves the bind field as read.
        if (StringUtils.isBlank(ds) && StringUtils.isBlank(bindField) && !"Formula".equals(control.getDsType())
                && control.getBindText() != null) {
            bindField = control.getBindText().getLocaleValue();
        }
        target.setBindField(bindField);
    }

    /**
     * Reads each child with the reader of its control type and adds it to the container.
     */
    @Override
    public void parseChildren(IContainer container, List<ControlDto> children) {
        for (ControlDto child : children) {
            // The reader is chosen by control type for each child; children must be non-null, and
            // each reader's object must be an AbstractElement or the cast fails.
            IReportObject obj = getReader(child.getControl().getType()).parseObject(child);
            container.addChild((AbstractElement) obj);
        }
    }

    protected AbstractR1ControlReader getReader(String type) {
        return ReaderFactroy.getReader(type);
    }

    protected StyleCache getStyleCache() {
        // Every call on this thread returns the same cache, whichever reader instance asks.
        return STYLE_CACHE.get();
    }

    /**
     * A size or position in millimetres (a number, or a per-language value) in lom, rounded:
     * 12.34 gives 123. Missing or unreadable values give 0.
     */
    protected int parseToInt(Object value) {
        if (value instanceof LocaleValue) {
            // Only one level is unwrapped; the inner value then goes through the same number and
            // string checks.
            value = ((LocaleValue<?>) value).getLocaleValue();
        }
        if (value instanceof Number) {
            // Halves round up, so -1.25 gives -12; values too large for an int clamp to
            // Integer.MAX_VALUE.
            return Math.round(((Number) value).floatValue() * 10);
        }
        if (value instanceof String && StringUtils.isNotBlank(value)) {
            try {
                // Surrounding spaces are trimmed, so " 5 " gives 50; "5mm" fails to parse and
                // gives 0.
                return Math.round(Float.parseFloat(((String) value).trim()) * 10);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
