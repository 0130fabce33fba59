/*
 * Converts a bar code cell to and from a jdom XML element for print template storage.
 * createXmlTrans makes sure a translator is registered with KDPrinter under the name
 * "BarCodeCell", then returns a new translator bound to the given cell. On write, the common
 * painter fields come from Painter2Xml, and each bar code setting in the cell's config map is
 * written as a string attribute. On read, Xml2Painter restores the common fields and a new config
 * map is filled from the non-empty attributes, parsed back to their numeric or boolean types. Both
 * handles must be set through their setters before the matching conversion runs.
 */
package kd.bos.print.core.model.ui.component;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate2;
import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

import org.jdom.Element;

public class BarCodeCellProxy {
    /**
     * The instance put in the registry is a separate one with no export cell; only the returned
     * translator carries barCodeCell.
     */
    public IXmlTranslate createXmlTrans(BarCodeCell barCodeCell) {
        IXmlTranslate xmlTranslate = new XmlTranslate();
        if (KDPrinter.getPainterXmlTranslate(((XmlTranslate) xmlTranslate).getName()) == null) {
            KDPrinter.registerPainterXmlTranslate(((XmlTranslate) xmlTranslate).getName(), new XmlTranslate());
        }
        ((XmlTranslate) xmlTranslate).setExportCell(barCodeCell);
        return xmlTranslate;
    }

    /**
     * Static, so it holds no reference to the proxy; the cell to export travels in exportCell.
     */
    private static class XmlTranslate implements IXmlTranslate2 {
        private Painter2Xml painter2Xml;
        private Xml2Painter xml2Painter;
        /**
         * Read by toXmlElement; stays null until setExportCell is called.
         */
        BarCodeCell exportCell = null;

        private static final String BARCODE = "barcode";
        private static final String BARCODE_TYPE = "barcodeType";
        private static final String FONT_SIZE = "fontSize";
        private static final String HEIGHT = "height";
        private static final String WIDTH = "width";
        private static final String DPI = "dpi";
        private static final String MODEL_WIDTH = "modelWidth";
        private static final String BAR_HEIGHT = "barHeight";
        private static final String SHAPE = "shape";
        private static final String AUTO_MATCH = "autoMatch";
        private static final String SHOW_TEXT = "showText";
        private static final String ERROR_CORRECTION_LEVEL = "errorCorrectionLevel";
        private static final String ROTATE = "rotate";
        private static final String BARCODE_HEIGHT = "barcodeHeight";
        private static final String BARCODE_WIDTH = "barcodeWidth";

        public BarCodeCell getExportCell() {
            return exportCell;
        }

        public void setExportCell(BarCodeCell exportCell) {
            this.exportCell = exportCell;
        }

        @Override
        public Element toXmlElement() {
            Element xml = new Element("BarCodeCell");
            // Common fields are written first, so an element for a cell with no config still
            // carries them.
            painter2Xml.makeCommon(exportCell, xml);
            Map config = exportCell.getConfig();
            if (config == null) {
                return xml;
            }
            // Each cast expects one exact type per key, so a config value of another type, such as
            // a Long under fontSize, throws ClassCastException.
            String barcode = (String)config.get("barcode");
            String barcodeType = (String) config.get("barcodeType");
            Integer fontSize = (Integer) config.get("fontSize");
            Double height = (Double) config.get("height");
            Double width = (Double) config.get("width");
            Integer dpi = (Integer) config.get("dpi");
            Double modelWidth = (Double) config.get("modelWidth");
            Double barHeight = (Double) config.get("barHeight");
            String shape = (String) config.get("shape");
            Boolean autoMatch = (Boolean) config.get("autoMatch");
            Boolean showText = (Boolean) config.get("showText");
            // These two are kept as Object because only their toString form is written.
            Object errorCorrectLevel = config.get("errorCorrectionLevel");
            Object rotate = config.get("rotate");
            // Absent settings become empty attributes through convertToString, which
            // fromXmlElement then skips.
            xml.setAttribute(BARCODE, convertToString(barcode));
            xml.setAttribute(BARCODE_TYPE, convertToString(barcodeType));
            xml.setAttribute(FONT_SIZE, convertToString(fontSize));
            // The config keys height and width are stored under barcodeHeight and barcodeWidth in
            // the XML, and fromXmlElement maps them back.
            xml.setAttribute(BARCODE_HEIGHT, convertToString(height));
            xml.setAttribute(BARCODE_WIDTH, convertToString(width));
            xml.setAttribute(DPI, convertToString(dpi));
            xml.setAttribute(MODEL_WIDTH, convertToString(modelWidth));
            xml.setAttribute(BAR_HEIGHT, convertToString(barHeight));
            xml.setAttribute(SHAPE, convertToString(shape));
            xml.setAttribute(AUTO_MATCH, convertToString(autoMatch));
            xml.setAttribute(SHOW_TEXT, convertToString(showText));
            xml.setAttribute(ERROR_CORRECTION_LEVEL, convertToString(errorCorrectLevel));
            xml.setAttribute(ROTATE, convertToString(rotate));
            return xml;
        }

        /**
         * Maps null to an empty string so every attribute is present on the element.
         */
        private String convertToString(Object obj) {
            if (obj == null) {
                return "";
            }
            return obj.toString();
        }

        @Override
        public Object fromXmlElement(Element xml) {
            BarCodeCell barcodeCell = new BarCodeCell();
            xml2Painter.parseCommon(barcodeCell, xml);
            String barcode = xml.getAttributeValue(BARCODE);
            String barcodeType = xml.getAttributeValue(BARCODE_TYPE);
            String fontSize = xml.getAttributeValue(FONT_SIZE);
            String height = xml.getAttributeValue(BARCODE_HEIGHT);
            String width = xml.getAttributeValue(BARCODE_WIDTH);
            String dpi = xml.getAttributeValue(DPI);
            String modelWidth = xml.getAttributeValue(MODEL_WIDTH);
            String barHeight = xml.getAttributeValue(BAR_HEIGHT);
            String shape = xml.getAttributeValue(SHAPE);
            String autoMatch = xml.getAttributeValue(AUTO_MATCH);
            String showText = xml.getAttributeValue(SHOW_TEXT);
            String errorCorrectLevel = xml.getAttributeValue(ERROR_CORRECTION_LEVEL);
            String rotate = xml.getAttributeValue(ROTATE);

            // Only attributes with text are put in the map, so a setting that was absent or empty
            // on write stays absent after reading.
            Map config = new HashMap();
            if(!isNullOrEmpty(barcode)) {
                config.put(BARCODE,barcode);
            }
            if(!isNullOrEmpty(barcodeType)) {
                config.put(BARCODE_TYPE,barcodeType);
            }
            if(!isNullOrEmpty(fontSize)) {
                // Integer.parseInt throws NumberFormatException on non-integer text, for example
                // "12.0".
                config.put(FONT_SIZE,Integer.parseInt(fontSize));
            }
            if(!isNullOrEmpty(height)) {
                // Stored under height, the key toXmlElement reads, so a written and re-read cell
                // keeps the same config key.
                config.put(HEIGHT,Double.parseDouble(height));
            }
            if(!isNullOrEmpty(width)) {
                config.put(WIDTH,Double.parseDouble(width));
            }
            if(!isNullOrEmpty(dpi)) {
                config.put(DPI,Integer.parseInt(dpi));
            }
            if(!isNullOrEmpty(modelWidth)) {
                config.put(MODEL_WIDTH,Double.parseDouble(modelWidth));
            }
            if(!isNullOrEmpty(barHeight)) {
                config.put(BAR_HEIGHT,Double.parseDouble(barHeight));
            }
            if(!isNullOrEmpty(shape)) {
                config.put(SHAPE,shape);
            }
            if(!isNullOrEmpty(autoMatch)) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text becomes false.
                config.put(AUTO_MATCH,Boolean.parseBoolean(autoMatch));
            }
            if(!isNullOrEmpty(showText)) {
                config.put(SHOW_TEXT,Boolean.parseBoolean(showText));
            }
            if(!isNullOrEmpty(rotate)) {
                config.put(ROTATE,Integer.parseInt(rotate));
            }
            // Put without an emptiness check, so the key is always present, holding null when the
            // attribute is missing or the empty string when it was written empty.
            config.put(ERROR_CORRECTION_LEVEL,errorCorrectLevel);
            barcodeCell.setConfig(config);
            return barcodeCell;
        }

        private boolean isNullOrEmpty(String str) {
            return str == null || str.isEmpty();
        }

        @Override
        public String getName() {
            return "BarCodeCell";
        }

        public void setPainter2Xml(Painter2Xml handle) {
            this.painter2Xml = handle;
        }

        public void setXml2Painter(Xml2Painter handle) {
            this.xml2Painter = handle;
        }
    }
}
