package kd.bos.print.core.execute.importer;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * Turns one kind of designer element into its print widget: the common geometry, style and
 * print settings here, the kind's own properties in importSpecial.
 */
public abstract class AR1PNode_D2W {

    private R1PrintD2WImporter importer;

    protected abstract IPrintWidget createWidget(IReportObject node);

    protected abstract void importSpecial(IReportObject design, IPrintWidget widget);

    public R1PrintD2WImporter getImporter() {
        return importer;
    }

    /**
     * Set by register, so getImporter is null until this node has been registered.
     */
    void setImporter(R1PrintD2WImporter importer) {
        this.importer = importer;
    }

    /**
     * The widget is created first. Common properties are copied only when the design is an
     * AbstractElement, and then the widget must be an AbstractPrintWidget. The kind's own
     * properties come last.
     */
    IPrintWidget translate(IReportObject design) {
        IPrintWidget widget = createWidget(design);
        if (design instanceof AbstractElement) {
            importElementCommon((AbstractElement) design, (AbstractPrintWidget) widget);
        }
        importSpecial(design, widget);
        return widget;
    }

    /**
     * Id, key, type, rectangle (in lom), style, printable flag and print pages (Nature unless
     * the element names others).
     */
    protected void importElementCommon(AbstractElement design, AbstractPrintWidget widget) {
        widget.setId(design.getId());
        widget.setKey(design.getKey());
        widget.setType(R1PrintD2WImporter.typeOf(design));
        widget.setRectangle(new Rectangle(design.getXLom(), design.getYLom(), design.getWidthLom(), design.getHeightLom()));
        if (design.getStyleAttribute() != null) {
            widget.setStyle(Styles.getStyle(design.getStyleAttribute()));
        }
        widget.setPrintable(design.isPrint());
        widget.setPrintAtPage(toPrintAtPage(design.getPrintAtPage()));
    }

    /**
     * Matches either the code or the constant name, ignoring case. A null or unknown code falls
     * through to Nature.
     */
    private static PrintAtPage toPrintAtPage(String code) {
        for (PrintAtPage atPage : PrintAtPage.values()) {
            if (atPage.getCode().equalsIgnoreCase(code) || atPage.name().equalsIgnoreCase(code)) {
                return atPage;
            }
        }
        return PrintAtPage.Nature;
    }

    /**
     * Translates the designer elements held by the container into the widget container.
     */
    protected void importChildren(IContainer design, IPrintWidgetContainer widget) {
        // Children that are not IReportObject are skipped. Each child goes back through the
        // importer, so it gets its own node importer and the main data source.
        for (AbstractElement child : design.getChildren()) {
            if (child instanceof IReportObject) {
                widget.addChild(getImporter().translate((IReportObject) child));
            }
        }
    }
}
