package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.core.model.designer.BarcodeObject;

/**
 * Reads a QRCode control into a barcode object of type QR_CODE with the control's error
 * correction level; the code's text is not printed under it.
 */
public class QRCodeReader extends BarcodeReader {

    @Override
    protected void parseSpecial(BarcodeObject barcodeObj, BaseControl control) {
        QRCode qrCode = (QRCode) control;
        // Overrides the encoding with QR_CODE whatever the control holds, and hides the text
        // whatever the label setting.
        barcodeObj.setBarcodeType("QR_CODE");
        barcodeObj.setErrorCorrection(qrCode.getErrorCollect());
        barcodeObj.setShowText(false);
        LocaleValue<String> bindText = qrCode.getBindText();
        // A missing bind text is accepted here and gives a null sample text.
        barcodeObj.setSampleTxt(bindText == null ? null : bindText.getLocaleValue());
        barcodeObj.setFormulaData(qrCode.getFormulaData());
    }
}
