/*
 * Builds a BarcodeObject from a barcode control. The base reader fills the common properties,
 * fixed rendering defaults and the control's size are then set, and parseSpecial copies the
 * barcode-specific settings.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class BarcodeReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new BarcodeObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        BarcodeObject barcodeObj = (BarcodeObject)super.parseObject(dto);
        BaseControl control = (BaseControl)dto.getControl();
        
        // Fixed values that do not depend on the control: scale 0, label font size 14 and 300 dpi.
        barcodeObj.setScale(0);
        barcodeObj.setBarCodeFontSize(14);
        barcodeObj.setDpi(300);
        
        int width = parseToInt(control.getWidth());
        // A non-zero width sets module width 1; a width parsed as 0 leaves the object's default.
        if (width != 0) {
            barcodeObj.setModelWidth(1);
        }
        barcodeObj.setBarHeight(parseToInt(control.getHeight()));
        barcodeObj.setShowSample(false);
        
        parseSpecial(barcodeObj, control);
        return barcodeObj;
    }

    /**
     * Protected so subclasses can read other control types; in this version the control must be a
     * Barcode.
     */
    protected void parseSpecial(BarcodeObject barcodeObj, BaseControl control) {
        Barcode barcode = (Barcode)control;
        int rotate = barcode.getRotate();
        barcodeObj.setBarcodeType(barcode.getEncodeMode());
        barcodeObj.setShowText(barcode.isShowLabel());
        barcodeObj.setSampleTxt(barcode.getBindText().getLocaleValue());
        barcodeObj.setRotate(rotate);
        barcodeObj.setFormulaData(barcode.getFormulaData());
    }
}
