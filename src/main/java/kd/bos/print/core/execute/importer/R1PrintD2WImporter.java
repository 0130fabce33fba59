/*
 * Builds a registry from designer element classes to node importers and gives each node a back
 * reference to this importer, so a container node can send its children through translate again.
 * translate finds the node for an element, lets it copy the common element settings and then its
 * own properties, and finally stamps the main data source. The common import asks typeOf for the
 * widget type. Page and footer nodes recurse into their children, while rich text and barcode
 * nodes copy their data binding.
 */
package kd.bos.print.core.execute.importer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.importer.impl.R1PCardGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PLayoutGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PPicture_D2W;
import kd.bos.print.core.execute.importer.impl.R1PText_D2W;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.FooterObject;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Turns a designer page and the elements on it into print widgets, choosing the node importer
 * by the element's class (or the nearest superclass that has one).
 */
public class R1PrintD2WImporter {

    /**
     * Keyed by exact class. Because translate checks the element's own class before its
     * superclasses, an entry for a subclass wins over its superclass's entry.
     */
    private final Map<Class<?>, AR1PNode_D2W> nodeImporters = new HashMap<>(16);

    private final String mainDs;

    /**
     * @param mainDs main data source given to every widget made, or null for none
     * @param importers node importers added to, or replacing, the built-in ones; may be null
     */
    public R1PrintD2WImporter(String mainDs, Map<Class<?>, AR1PNode_D2W> importers) {
        this.mainDs = mainDs;
        register(R1PrintPage.class, new PageNode());
        register(FooterObject.class, new FooterNode());
        register(TextObject.class, new R1PText_D2W());
        register(RichTextObject.class, new RichTextNode());
        register(BarcodeObject.class, new BarcodeNode());
        register(PictureObject.class, new R1PPicture_D2W());
        register(DataGrid.class, new R1PDataGrid_D2W());
        register(LayoutGrid.class, new R1PLayoutGrid_D2W());
        register(CardGrid.class, new R1PCardGrid_D2W());
        // Caller importers are registered after the built-in ones, so a caller entry for the same
        // class replaces the built-in node through HashMap.put.
        if (importers != null) {
            importers.forEach(this::register);
        }
    }

    /**
     * Setting the back reference is what lets importChildren reach getImporter().translate. A node
     * without it would have a null importer as soon as it had children. The last importer to
     * register a node owns it.
     */
    private void register(Class<?> designClass, AR1PNode_D2W node) {
        node.setImporter(this);
        nodeImporters.put(designClass, node);
    }

    public IPrintWidget translate(IReportObject design) {
        AR1PNode_D2W node = null;
        // Only the superclass chain is searched, not interfaces. For example, a subclass of
        // TextObject with no entry of its own resolves to R1PText_D2W.
        for (Class<?> c = design.getClass(); c != null && node == null; c = c.getSuperclass()) {
            node = nodeImporters.get(c);
        }
        // Reached when no class in the chain, up to Object, has an entry.
        if (node == null) {
            throw new PrintException("0", "No print widget for designer element " + design.getClass().getName());
        }
        IPrintWidget widget = node.translate(design);
        // Applied after node.translate, so it overrides any main data source the node set.
        // Children translated inside importChildren pass through here too and get the same value.
        if (mainDs != null) {
            widget.setMainDs(mainDs);
        }
        return widget;
    }

    /**
     * Widget type of a designer element: "Header"/"Footer" for header and footer bands, the
     * grid kind for grids, else the class name without "Object" (e.g. "Text", "Picture").
     */
    static String typeOf(Object design) {
        // These four kinds report their own type string. Every other class falls through to the
        // name rule: BarcodeObject gives "Barcode", RichTextObject gives "RichText", and
        // R1PrintPage, which contains no "Object", stays "R1PrintPage".
        if (design instanceof FooterObject) {
            return ((FooterObject) design).getType();
        }
        if (design instanceof CardGrid) {
            return ((CardGrid) design).getType();
        }
        if (design instanceof LayoutGrid) {
            return ((LayoutGrid) design).getType();
        }
        if (design instanceof DataGrid) {
            return ((DataGrid) design).getType();
        }
        return design.getClass().getSimpleName().replace("Object", "");
    }

    /**
     * Translates a page into PWPage, then recurses through its children. Any child that is not an
     * IReportObject is skipped.
     */
    private static class PageNode extends AR1PNode_D2W {
        @Override
        protected IPrintWidget createWidget(IReportObject node) {
            return new PWPage();
        }

        @Override
        protected void importSpecial(IReportObject design, IPrintWidget widget) {
            importChildren((R1PrintPage) design, (PWPage) widget);
        }
    }

    private static class FooterNode extends AR1PNode_D2W {
        @Override
        protected IPrintWidget createWidget(IReportObject node) {
            return new PWFooter();
        }

        @Override
        protected void importSpecial(IReportObject design, IPrintWidget widget) {
            importChildren((FooterObject) design, (PWFooter) widget);
        }
    }

    private static class RichTextNode extends AR1PNode_D2W {
        @Override
        protected IPrintWidget createWidget(IReportObject node) {
            return new PWRichText();
        }

        @Override
        protected void importSpecial(IReportObject design, IPrintWidget widget) {
            RichTextObject node = (RichTextObject) design;
            PWRichText richText = (PWRichText) widget;
            richText.setDatasource(node.getDatasource());
            richText.setBindField(node.getBindField());
        }
    }

    /**
     * Keeps the designer object itself on the widget and also copies its data source, bound field
     * and formula data.
     */
    private static class BarcodeNode extends AR1PNode_D2W {
        @Override
        protected IPrintWidget createWidget(IReportObject node) {
            return new PWBarcode();
        }

        @Override
        protected void importSpecial(IReportObject design, IPrintWidget widget) {
            BarcodeObject node = (BarcodeObject) design;
            PWBarcode barcode = (PWBarcode) widget;
            barcode.setBarcodeObject(node);
            barcode.setDatasource(node.getDatasource());
            barcode.setBindField(node.getBindField());
            barcode.setFormulaData(node.getFormulaData());
        }
    }
}
