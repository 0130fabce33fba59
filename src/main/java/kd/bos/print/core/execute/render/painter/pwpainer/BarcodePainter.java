/*
 * Draws a Code 128 barcode with its text into the PDF template held by the paint context,
 * stretched to the widget rectangle. The output value must be a MapField whose map holds the text
 * under barcode.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

public class BarcodePainter extends BaseImagePainter<PWBarcode> {

    @Override
    public void paint(Graphics g) {
        PWBarcode pwBarcode = getPaintObj();
        PaintContext paintContext = getPaintContext();
        PdfTemplate pdftemplate = paintContext.getPdftemplate();

        MapField mapField = (MapField) pwBarcode.getOutputValue();
        Map config = (Map) mapField.getValue();
        String barText = (String) config.get("barcode");

        Rectangle rectangle = pwBarcode.getRectangle();

        /* 1D Code */
        Barcode128 barcode = new Barcode128();
        barcode.setCode(barText);
        barcode.setCodeType(9);
        // Bars and text are both black, and the image is built against the shared PdfTemplate.
        Image image = barcode.createImageWithBarcode(pdftemplate, Color.BLACK, Color.BLACK);

        int width = rectangle.width;
        int height = rectangle.height;

        // Rectangle values are in lom and are converted to points and offset by the margins inside
        // addImage.
        addImage(image, width, height, rectangle.x, rectangle.y);
    }
}
