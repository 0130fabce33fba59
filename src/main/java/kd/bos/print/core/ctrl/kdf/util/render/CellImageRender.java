/*
 * Draws an Image value into a cell's bounding box, shrinking it to fit while keeping its aspect
 * ratio, then placing it by the style's horizontal and vertical alignment. Any other value, or an
 * image whose size is not yet known, draws nothing. The component is passed as the image observer.
 * The flags ask the caller to clip, draw borders and fill the background, so only the image itself
 * is drawn here.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Draws an image value into a cell, scaled down to fit with its aspect ratio kept and aligned as
 * the style says. It is a component so it can also serve as the image observer.
 */
public class CellImageRender extends JComponent implements IExtBasicRender {

    private static final long serialVersionUID = 1L;

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        if (!(value instanceof Image)) {
            return;
        }
        Image image = (Image) value;
        Rectangle rect = cell.getBounds();
        // With this component as the observer, the width and height may still be -1 while the
        // image is loading, which the check below turns into drawing nothing.
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        if (w <= 0 || h <= 0) {
            return;
        }
        // The scale is the larger of the width and height ratios, floored at 1 so images are only
        // shrunk; a 200x100 image in a 100x100 cell gives rates 2 and 1, so it is drawn 100x50,
        // while a 50x20 image keeps its size.
        double rate = Math.max(Math.max((double) w / rect.width, (double) h / rect.height), 1d);
        w = (int) (w / rate);
        h = (int) (h / rate);
        int x = rect.x;
        int y = rect.y;
        if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
            // Centring splits the spare width; the 100x50 image in a 100x100 cell gets x offset 0
            // and, when middle aligned, y offset (100 - 50) / 2 = 25.
            x += (rect.width - w) / 2;
        } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
            x += rect.width - w;
        }
        if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
            y += (rect.height - h) / 2;
        } else if (style.getVerticalAlign() == Styles.VerticalAlignment.BOTTOM) {
            y += rect.height - h;
        }
        g.drawImage(image, x, y, w, h, this);
    }

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style, Object extra) {
        draw(g, cell, value, style);
    }

    @Override
    public boolean isClip() {
        return true;
    }

    @Override
    public boolean isDrawBorder() {
        return true;
    }

    /**
     * True, so the caller paints the background before this draw places the image on top of it.
     */
    @Override
    public boolean isFillBackground() {
        return true;
    }
}
