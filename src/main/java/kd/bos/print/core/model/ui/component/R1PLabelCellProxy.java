/*
 * Converts an R1PLabelCell to and from a jdom XML element for print template storage. A proxy is
 * made per cell through createInstance, and its inner translator reads that cell through the
 * enclosing instance when writing. The label text goes into a CDATA section, and divide settings,
 * currency column support and height adjustment become attributes. A divide line's style is not
 * inlined; it goes into a StyleCache shared through the Painter2Xml style map, and only its id is
 * written, which the reading side resolves through the Xml2Painter object named r1_divideStyle.
 */
package kd.bos.print.core.model.ui.component;

import java.util.Map;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate2;
import kd.bos.print.core.ctrl.reportone.r1.common.StyleCache;
import kd.bos.print.core.model.ui.io.Painter2Xml;
import kd.bos.print.core.model.ui.io.Xml2Painter;

import org.jdom.CDATA;
import org.jdom.Element;

public class R1PLabelCellProxy {

    /**
     * Set once by createInstance and read only by toXmlElement.
     */
    private R1PLabelCell r1PLabelCell;

    private R1PLabelCellProxy() {

    }

    /**
     * The constructor is private, so this is the only way to get a proxy bound to a cell.
     */
    public static R1PLabelCellProxy createInstance(R1PLabelCell r1PLabelCell) {
        R1PLabelCellProxy cell = new R1PLabelCellProxy();
        cell.r1PLabelCell = r1PLabelCell;
        return cell;
    }

    /**
     * Unlike BarCodeCellProxy, the registered translator is the same instance returned here, so it
     * stays bound to this proxy's cell.
     */
    public IXmlTranslate createXmlTrans() {
        IXmlTranslate xmlTranslate = new XmlTranslate();
        if (KDPrinter.getPainterXmlTranslate(xmlTranslate.getName()) == null) {
            KDPrinter.registerPainterXmlTranslate(xmlTranslate.getName(), xmlTranslate);
        }
        return xmlTranslate;
    }

    /**
     * Non-static inner class, so each translator reaches the cell of the proxy that made it.
     */
    private class XmlTranslate implements IXmlTranslate2 {

        private Painter2Xml painter2Xml;
        private Xml2Painter xml2Painter;

        public Element toXmlElement() {
            Element xml = new Element("R1PLabelCell");
            painter2Xml.makeCommon(R1PLabelCellProxy.this.r1PLabelCell, xml);

            String text = R1PLabelCellProxy.this.r1PLabelCell.getText();
            // CDATA keeps markup characters in the text readable without escaping; null text is
            // written as empty.
            if (text == null) text = "";
            xml.addContent(new CDATA(text));
            // -1 means the text is not divided, and then no divide attribute is written at all.
            if (R1PLabelCellProxy.this.r1PLabelCell.getDivideCharNums() != -1) {
                xml.setAttribute("divideCharNums", Integer.toString(R1PLabelCellProxy.this.r1PLabelCell.getDivideCharNums()));
                if (R1PLabelCellProxy.this.r1PLabelCell.getDivideModel().isShowLine()) {
                    // The style map is shared by every cell written through the same Painter2Xml,
                    // so the cache is created on first use and reused after.
                    Map styles = this.painter2Xml.getStyles();
                    StyleCache styleCache = ((StyleCache) styles.get("r1_divideStyle"));
                    if (styleCache == null) {
                        styleCache = new StyleCache();
                        styles.put("r1_divideStyle", styleCache);
                    }
                    xml.setAttribute("showDivideLine", Boolean.toString(R1PLabelCellProxy.this.r1PLabelCell.getDivideModel().isShowLine()));
                    // The cache returns an id for the line style, and only that id goes on the
                    // element.
                    String linesStyleId = styleCache.cacheStyle(R1PLabelCellProxy.this.r1PLabelCell.getDivideModel().getSSA());
                    xml.setAttribute("divideLineId", linesStyleId);
                }
            }

            // Both flags are written only when true, so a missing attribute means false.
            if (R1PLabelCellProxy.this.r1PLabelCell.isCurrencyColumnSupport()) {
                xml.setAttribute("isCurrencyColumnSupport", "true");
            }

            if (R1PLabelCellProxy.this.r1PLabelCell.isUseAdjustHeightRender()) {
                xml.setAttribute("isAdjustHeight", "true");
            }

            return xml;
        }

        /**
         * Builds a new label; every property without an attribute keeps R1PLabelCell's own
         * default.
         */
        public Object fromXmlElement(Element xml) {
            R1PLabelCell lbl = new R1PLabelCell();
            this.xml2Painter.parseCommon(lbl, xml);

            lbl.setText(xml.getText());
            String strDivideCharNums = xml.getAttributeValue("divideCharNums");
            // Integer.parseInt throws NumberFormatException if the attribute is not an integer.
            if (strDivideCharNums != null) {
                lbl.setDivideCharNums(Integer.parseInt(strDivideCharNums));
            }
            // A DivideModel is only built when showDivideLine has text, which toXmlElement writes
            // only for a visible line.
            if (!(StringUtil.isEmptyString(xml.getAttributeValue("showDivideLine")))) {
                DivideModel model = new DivideModel();
                model.setShowLine(Boolean.parseBoolean(xml.getAttributeValue("showDivideLine")));
                String lineId = xml.getAttributeValue("divideLineId");
                if (!StringUtil.isEmptyString(lineId)) {
                    // Expects the reader to hold the StyleCache registered as r1_divideStyle; the
                    // id from the element picks the line style.
                    StyleCache styleCache = ((StyleCache) this.xml2Painter.getObject("r1_divideStyle"));
                    StyleAttributes ssa = styleCache.getStyle(lineId);
                    model.upDataDivideLine(ssa);
                }
                lbl.setDivideModel(model);
            }
            String strCurrencyColumnSupport = xml.getAttributeValue("isCurrencyColumnSupport");
            // Presence alone turns these flags on; even a value of "false" sets them to true.
            if (strCurrencyColumnSupport != null) {
                lbl.setCurrencyColumnSupport(true);
            }
            String strAdjustHeight = xml.getAttributeValue("isAdjustHeight");
            if (strAdjustHeight != null) {
                lbl.setUseAdjustHeightRender(true);
            }
            return lbl;
        }

        /**
         * Registry key used by createXmlTrans.
         */
        public String getName() {
            return "R1PLabelCell";
        }

        public void setPainter2Xml(Painter2Xml handle) {
            this.painter2Xml = handle;
        }

        public void setXml2Painter(Xml2Painter handle) {
            this.xml2Painter = handle;
        }

    }
}
